/*
 * Asks the web API's ConfigMapsApi/Directions endpoint for a route from one origin through one or
 * more stops, and turns the reply into one of three callback outcomes. The request is a form POST
 * sent through the shared VolleyController, so the callback runs on the main thread. The reply is
 * parsed by Directions.fromDevBase. A parse exception becomes onError, a null result or an HTTP
 * 404 becomes notFound, and any other failure becomes onError carrying the ErrorMessage text. The
 * caller's callbackParams map is handed back in every outcome.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import android.app.Activity;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rota pelo servidor, sob o tag da tela e o nome DIRECTIONS_API: as telas a cancelam com
 * VolleyController.cancelRequest(tag, "DIRECTIONS_API").
 */
public class DirectionsRequest {

    /**
     * Single-destination form: wraps the point in a one-element list, so Destinos carries just
     * that coordinate pair.
     */
    public static void getDirections(Activity activity, String tag, LatLng from, LatLng to, DirectionsCallback callback, Map<String, Object> callbackParams, int tipoDirections) {
        getDirections(activity, tag, from, Collections.singletonList(to), callback, callbackParams, tipoDirections);
    }

    /**
     * Passa pelas paradas na ordem; a ultima e o destino final.
     */
    public static void getDirections(Activity activity, String tag, LatLng from, List<LatLng> to, final DirectionsCallback callback, Map<String, Object> callbackParams, int tipoDirections) {
        // A null map is replaced by a new empty one, so every callback receives a non-null map. A
        // map the caller did pass goes back as the same instance.
        final Map<String, Object> callbackParamsFinal = callbackParams == null ? new HashMap<String, Object>() : callbackParams;
        String serverUrl = AppConfig.Defaults.getServerUrlWebservices() + "ConfigMapsApi/Directions";
        // Falls back to 0 when no user id is stored in the app preferences.
        long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext()).getLong("USUARIO_ID", 0);

        // Joins the stops as lat,lng pairs separated by '|'. For example, stops (-23.5,-46.6) and
        // (-22.9,-43.2) give "-23.5,-46.6|-22.9,-43.2". An empty list sends an empty string.
        String destinos = "";
        for (LatLng latLng : to) {
            destinos += (destinos.isEmpty() ? "" : "|") + latLng.latitude + "," + latLng.longitude;
        }

        Map<String, String> params = new HashMap<>();
        params.put("TipoEntidadeID", String.valueOf(2));
        params.put("UsuarioID", String.valueOf(usuarioId));
        params.put("TipoDirections", String.valueOf(tipoDirections));
        params.put("Origem", from.latitude + "," + from.longitude);
        params.put("Destinos", destinos);

        // Uses the default overload: authenticated, with no retry queue and no caching. A request
        // that gets no response therefore reaches onError with code 0 and is reported through
        // callback.onError.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, serverUrl, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                Directions directions;
                // Parsing failures of any kind are reported here through onError instead of
                // escaping to VolleyController's JSONException handling.
                try {
                    directions = Directions.fromDevBase(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e, callbackParamsFinal);
                    return;
                }
                if (directions == null) {
                    callback.notFound(callbackParamsFinal);
                } else {
                    callback.onSuccess(directions, callbackParamsFinal);
                }
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                // A 404 from the server counts as "no route", not as a failure; every other code,
                // including 0 for no response, is an error.
                if (errorMessage.getCode() == 404) {
                    callback.notFound(callbackParamsFinal);
                } else {
                    callback.onError(new Exception(errorMessage.toString()), callbackParamsFinal);
                }
            }
        }, tag, "DIRECTIONS_API");
    }

    /**
     * For each request that completes, exactly one of these methods is called, always with the
     * same callbackParams map.
     */
    public interface DirectionsCallback {
        void onSuccess(Directions directions, Map<String, Object> callbackParams);

        void onError(Exception e, Map<String, Object> callbackParams);

        void notFound(Map<String, Object> callbackParams);
    }
}
