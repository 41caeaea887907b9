/*
 * Fetches the maps API configuration for the signed-in user from the web service and stores it
 * locally, retrying failed requests. onHandleIntent reads the user id from the app preferences and
 * resets the attempt counter, then consultarConfigMapsApi sends a GET request whose reply lands in
 * configMapsApiVolleyCallback. Success decodes the ConfigMapsApi JSON field and saves it. An error
 * sends the same request again until the attempt cap is reached, and no result is reported back to
 * whoever started the service.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.ConfigMapsApi;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMapsApiService extends IntentService {

    private static final String TAG = ConfigMapsApiService.class.getSimpleName();

    /**
     * Cap on total requests per intent: mTentativa starts at 1, so errors 1 to 9 each trigger a
     * retry and the tenth error stops, which means at most 10 requests go out.
     */
    private static final int TENTATIVAS_QTDE = 10;

    public static final String EXTRA_OK = "EXTRA_OK";

    private int mTentativa = 1;

    /**
     * Read once per intent; if the USUARIO_ID preference is missing it stays 0, and that 0 is
     * still sent as usuarioID.
     */
    private long usuarioId = 0;

    public ConfigMapsApiService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences preferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        usuarioId = preferences.getLong("USUARIO_ID", 0);

        // The counter is reset for each new intent so an earlier run's failures don't shrink this
        // run's retry budget.
        mTentativa = 1;
        consultarConfigMapsApi();
    }

    private void consultarConfigMapsApi() {
        final VolleyController volleyController = VolleyController.getInstance(getApplicationContext());
        final String url = AppConfig.Defaults.getServerUrlWebservices() + "ConfigMapsApi/ConfigApp";

        Map<String, String> params = new HashMap<>();
        params.put("usuarioID", String.valueOf(usuarioId));
        params.put("tipoEntidadeID", String.valueOf(2));

        volleyController.makeRequest(Request.Method.GET, url, params, configMapsApiVolleyCallback, TAG, "CONFIG_MAPS_API_CONSULTAR");
    }

    private VolleyCallback configMapsApiVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObectResult) throws JSONException {
            final ConfigMapsApi configMapsApi = ConfigMapsApi.decodeJson(jsonObectResult.getString("ConfigMapsApi"));
            configMapsApi.saveConfig(getApplicationContext());
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "configMapsApiVolleyCallback: onError: " + error);
            // Retries reuse the usuarioId read in onHandleIntent rather than reading the
            // preferences again.
            mTentativa++;
            if (mTentativa <= TENTATIVAS_QTDE) {
                consultarConfigMapsApi();
            }
        }
    };

}
