/*
 * Holds one suspension record that decodeJson reads from JSON: when it was created, the reason,
 * and the period it covers. It has only getters, so the values are fixed once decoded.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * A suspension of the provider (e.g. for refusing too many requests). A null DataHoraFim means
 * it has no set end.
 */
public class SuspensaoHist implements Serializable {

    private Date DataHoraCriacao;
    private String Motivo;
    private Date DataHoraInicio;
    private Date DataHoraFim;

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public String getMotivo() {
        return Motivo;
    }

    public Date getDataHoraInicio() {
        return DataHoraInicio;
    }

    public Date getDataHoraFim() {
        return DataHoraFim;
    }

    /**
     * A JSON "null" (no suspension) gives null.
     */
    public static SuspensaoHist decodeJson(String json) {
        // Uses the same pattern as the other decoders, so the creation, start and end times are
        // read with no zone in the text.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, SuspensaoHist.class);
    }
}
