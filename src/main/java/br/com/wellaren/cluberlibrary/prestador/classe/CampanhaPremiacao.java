/*
 * Decodes reward campaigns from a JSON array with Gson, using a date pattern without a zone. It
 * exposes each campaign's title, description and start and end dates read-only.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A reward campaign open to the provider (CampanhaPremiacaoActivity). */
public class CampanhaPremiacao implements Serializable {

    private String Titulo;
    private String Descricao;
    private Date DataHoraInicio;
    private Date DataHoraFim;

    public static List<CampanhaPremiacao> decodeJsonList(String json) {
        // Each call builds its own Gson; the TypeToken subclass keeps the element type, so the
        // items come back as CampanhaPremiacao objects.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                .fromJson(json, new TypeToken<ArrayList<CampanhaPremiacao>>() {}.getType());
    }

    public String getTitulo() {
        return Titulo;
    }

    public String getDescricao() {
        return Descricao;
    }

    public Date getDataHoraInicio() {
        return DataHoraInicio;
    }

    public Date getDataHoraFim() {
        return DataHoraFim;
    }
}
