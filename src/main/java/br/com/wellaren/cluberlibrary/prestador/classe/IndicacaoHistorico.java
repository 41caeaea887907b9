/*
 * Decodes the provider's referral history from a JSON array into a list of entries, each with an
 * ID, a creation time and a text.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** An entry of the provider's referral history. */
public class IndicacaoHistorico implements Serializable {

    private long IndicacaoHistoricoID;
    private Date DataHoraCriacao;
    private String Descricao;

    /**
     * Each call builds its own Gson. Dates use the pattern with no zone, so they are read in the
     * device's default time zone. The anonymous TypeToken keeps the element type, so Gson builds
     * IndicacaoHistorico objects rather than maps.
     */
    public static List<IndicacaoHistorico> decodeJsonList(String json) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                .fromJson(json, new TypeToken<ArrayList<IndicacaoHistorico>>() {}.getType());
    }

    public long getIndicacaoHistoricoID() {
        return IndicacaoHistoricoID;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public String getDescricao() {
        return Descricao;
    }
}
