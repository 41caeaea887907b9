/*
 * Turns the maintenance part of a server answer into an object only when a notice exists. Its
 * message falls back to a resource text.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

import br.com.wellaren.cluberlibrary.prestador.R;

/** The web API's maintenance notice: null when the system is up. */
public class Manutencao implements Serializable {

    private String Mensagem;

    /** The notice in the answer's "Manutencao" value; null when there is none (no maintenance). */
    public static Manutencao decodeJson(String json) {
        // Checked before Gson, so an empty value and the literal "null" both return null without
        // parsing.
        if (TextUtils.isEmpty(json) || json.equals("null"))
            return null;
        return new Gson().fromJson(json, Manutencao.class);
    }

    public String getMsg(Context context) {
        // A notice with an empty or null Mensagem still shows the default manutencao_msg text.
        return TextUtils.isEmpty(Mensagem) ? context.getString(R.string.manutencao_msg) : Mensagem;
    }
}
