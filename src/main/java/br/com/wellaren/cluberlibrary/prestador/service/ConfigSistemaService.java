/*
 * Downloads the system configuration from the web service, saves it, and tells local listeners
 * whether it worked. onHandleIntent loads the app preferences, resets the attempt counter and
 * reads the maintenance flag from the intent, then consultarConfigSistema builds and sends a GET
 * request. configSistemaVolleyCallback handles the reply: success decodes and saves the
 * ConfigSistema JSON field, while errors resend the request up to the attempt cap. Either outcome
 * ends in an ACTION_CONFIG_SISTEMA local broadcast carrying EXTRA_OK true or false.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.ConfigSistema;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSistemaService extends IntentService {

    private static final String TAG = ConfigSistemaService.class.getSimpleName();

    private static final int TENTATIVAS_QTDE = 10;

    public static final String EXTRA_OK = "EXTRA_OK";
    /**
     * Intent extra that, when true, makes the request use the base URL from
     * getServerUrlWebservicesSemManutencao instead of the usual one.
     */
    public static final String EXTRA_MANUTENCAO_OK = "EXTRA_MANUTENCAO_OK";

    /**
     * Assigned in onHandleIntent before the first request, and consultarConfigSistema reads it, so
     * that method must not run earlier.
     */
    private SharedPreferences preferences;

    private int mTentativa = 1;

    private boolean mManutencaoOK = false;

    public ConfigSistemaService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.preferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        mTentativa = 1;
        mManutencaoOK = intent.getBooleanExtra(EXTRA_MANUTENCAO_OK, false);
        consultarConfigSistema();
    }

    private void consultarConfigSistema() {
        final VolleyController volleyController = VolleyController.getInstance(getApplicationContext());

        // A stored WEBAPI_URL overrides the default base URL. The check runs on every attempt, so
        // a value saved between retries takes effect on the next one.
        String serverUrlWebservices = preferences.getString("WEBAPI_URL", AppConfig.Defaults.getServerUrlWebservices());
        if (!TextUtils.isEmpty(serverUrlWebservices) && !serverUrlWebservices.equals(AppConfig.Defaults.getServerUrlWebservices())) {
            AppConfig.Defaults.setServerUrlWebservices(serverUrlWebservices);
        }

        String url = (mManutencaoOK ? AppConfig.Defaults.getServerUrlWebservicesSemManutencao() : AppConfig.Defaults.getServerUrlWebservices())
                + "ConfigSistema/ConfigApp";

        Map<String, String> params = new HashMap<>();
        params.put("tipoEntidadeID", String.valueOf(2));

        volleyController.makeRequest(Request.Method.GET, url, params, configSistemaVolleyCallback, TAG, "CONFIG_SISTEMA_CONSULTAR");

    }

    private VolleyCallback configSistemaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObectResult) throws JSONException {
            ConfigSistema configSistema = ConfigSistema.decodeJson(jsonObectResult.getString("ConfigSistema"));
            configSistema.saveConfig(getApplicationContext(), true);

            Intent intent = new Intent("ACTION_CONFIG_SISTEMA");
            intent.putExtra(EXTRA_OK, true);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "configSistemaVolleyCallback: onError: " + error);
            mTentativa++;
            // At most 10 requests go out: the tenth failure makes mTentativa 11, and the failure
            // broadcast is sent instead of another request.
            if (mTentativa <= TENTATIVAS_QTDE) {
                consultarConfigSistema();
            } else {
                Intent intent = new Intent("ACTION_CONFIG_SISTEMA");
                intent.putExtra(EXTRA_OK, false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    };

}
