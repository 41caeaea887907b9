/*
 * Error value handed to VolleyController's callbacks. Besides the HTTP status or 0, code is also
 * 200 when a success body made the callback throw JSONException; message is then null and obj
 * holds the body.
 */
package br.com.wellaren.cluberlibrary.prestador.network;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Erro de uma requisição à web API.
 * code: status HTTP da resposta, ou 0 quando não houve resposta (sem conexão, tempo esgotado).
 * message: a chave "Message" do corpo de erro, quando o corpo é um objeto JSON que a tem.
 * obj: o corpo de erro inteiro, como veio (pode trazer outros dados, ex. "Dashboard").
 */
public class ErrorMessage implements Serializable {

    private int code;
    private String message;
    private String obj;

    public ErrorMessage(int code, String message, String obj) {
        this.code = code;
        this.message = message;
        this.obj = obj;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getObj() {
        return obj;
    }

    /**
     * Both a null and an empty message count as absent, so the default is used in either case.
     */
    public String getMessageOrDefault(String defaultMessage) {
        return TextUtils.isEmpty(message) ? defaultMessage : message;
    }

    @Override
    public String toString() {
        // DirectionsRequest uses this text as its exception message, so all three fields appear in
        // those errors.
        return "ErrorMessage{code=" + code + ", message=" + message + ", obj=" + obj + "}";
    }
}
