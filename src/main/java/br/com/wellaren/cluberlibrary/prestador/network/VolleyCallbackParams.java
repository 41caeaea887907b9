/*
 * Used by the VolleyController overload that takes a callbackParams map. The same map is returned
 * in both outcomes, and a JSONException thrown from onSuccess turns into onError with code 200.
 */
package br.com.wellaren.cluberlibrary.prestador.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Como o VolleyCallback, devolvendo junto os parâmetros que o chamador passou ao fazer a
 * requisição.
 */
public interface VolleyCallbackParams {

    void onSuccess(JSONObject result, Map<String, Object> callbackParams) throws JSONException;

    void onError(ErrorMessage errorMessage, Map<String, Object> callbackParams);
}
