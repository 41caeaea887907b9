package br.com.wellaren.cluberlibrary.prestador.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resposta de uma requisição feita pelo VolleyController, entregue na main thread.
 */
public interface VolleyCallback {

    /** Resposta 2xx da web API (corpo vazio chega como objeto vazio). */
    void onSuccess(JSONObject result) throws JSONException;

    /** Falha de rede (código 0) ou resposta de erro da web API. */
    void onError(ErrorMessage errorMessage);
}
