/*
 * Decodes the referral campaign answer with a plain Gson, mapping the JSON keys to the field names
 * as written.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.gson.Gson;

import java.io.Serializable;

/** The referral code generated for the provider in a referral campaign. */
public class IndicacaoDE implements Serializable {

    private long CampanhaIndicacaoID;
    private String Codigo;

    /**
     * A JSON "null" gives null, so callers handle a missing code.
     */
    public static IndicacaoDE decodeJson(String json) {
        return new Gson().fromJson(json, IndicacaoDE.class);
    }

    public long getCampanhaIndicacaoID() {
        return CampanhaIndicacaoID;
    }

    public String getCodigo() {
        return Codigo;
    }
}
