/*
 * Singleton that posts a CEP to ConfigMapsApi/Cep with the stored user ID. The callback gets
 * either a CepWebApi parsed by Gson together with the caller's extra map, or notFound. The
 * screen's tag and the name CEP_CONSULTAR are passed to VolleyController with each request.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import android.content.Context;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consulta de CEP pelo servidor, sob o tag da tela e o nome CEP_CONSULTAR (as telas a cancelam
 * por esse nome). Qualquer falha chega como notFound.
 */
public class CepWebApiRequest {

    private static final String TAG = CepWebApiRequest.class.getSimpleName();

    private static CepWebApiRequest mInstance;

    private Context mContext;

    private CepWebApiRequest(Context context) {
        mContext = context;
    }

    public static synchronized CepWebApiRequest getInstance(Context context) {
        if (mInstance == null) {
            // The application context is used, so the singleton never keeps an activity alive.
            mInstance = new CepWebApiRequest(context.getApplicationContext());
        }
        return mInstance;
    }

    public void requestEndereco(String tag, String cep, final CepWebApiCallback callback, Map<String, Object> callbackParams) {
        // A null map becomes an empty one, so onSuccess always receives a non-null callbackParams.
        final Map<String, Object> callbackParamsFinal = callbackParams == null ? new HashMap<String, Object>() : callbackParams;
        String serverUrl = AppConfig.Defaults.getServerUrlWebservices() + "ConfigMapsApi/Cep";
        // Falls back to 0 when no user ID is stored, and that value is still sent.
        long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(mContext).getLong("USUARIO_ID", 0);

        Map<String, String> params = new HashMap<>();
        params.put("TipoEntidadeID", String.valueOf(2));
        params.put("UsuarioID", String.valueOf(usuarioId));
        params.put("CEP", cep);

        VolleyController.getInstance(mContext).makeRequest(Request.Method.POST, serverUrl, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                // isNull is true both for a missing key and for an explicit JSON null, so both
                // cases go to notFound.
                if (result.isNull("Cep")) {
                    callback.notFound();
                } else {
                    // Gson fills the fields by name from the Cep object; keys the class lacks are
                    // ignored.
                    callback.onSuccess(new Gson().fromJson(result.getJSONObject("Cep").toString(), CepWebApi.class), callbackParamsFinal);
                }
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                LogUtil.d(TAG, "requestEndereco: onError: " + errorMessage);
                // Network and server errors end in the same notFound as an unknown CEP, so the
                // caller cannot tell them apart.
                callback.notFound();
            }
        }, tag, "CEP_CONSULTAR");
    }

    public interface CepWebApiCallback {
        void onSuccess(CepWebApi cepWebApi, Map<String, Object> callbackParams);

        void notFound();
    }
}
