/*
 * Prepares nullable values for JSON: a text form where null stays null and the parameter is left
 * out, and a JSONObject value where null becomes an explicit JSON null.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import org.json.JSONObject;

public class JsonUtil {

    /** null continua null (o parâmetro não é enviado); outro valor vira texto. */
    public static String getStringFromNullable(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** Para JSONObject.put: null vira JSONObject.NULL, para a chave ir como null no JSON. */
    public static Object getObjectFromNullable(Object value) {
        return value == null ? JSONObject.NULL : value;
    }
}
