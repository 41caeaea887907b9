/*
 * Refreshes the count of unread alerts off the UI thread. enqueueWork hands the intent to the job
 * queue, and onHandleWork builds a GET URL from the stored user ID and waits for the reply. On
 * success it writes the count and fires the broadcast that the listeners wait for. FcmService uses
 * the same pref and broadcast name for an ALERTA push, so both paths leave the app in the same
 * state.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches how many alerts the provider has not read yet, stores it in the pref
 * ALERTA_NOTIFICACAO_INDICADOR and announces it with the local broadcast
 * ACTION_ALERTA_NOTIFICACAO_INDICADOR (the toolbar bell re-reads the pref).
 */
public class AlertaNotificacaoIndicadorService extends JobIntentService {

    private static final String TAG = AlertaNotificacaoIndicadorService.class.getSimpleName();

    /**
     * JobIntentService expects one fixed job ID per service class; this one differs from
     * AnuncioService's 1104.
     */
    private static final int JOB_ID = 1101;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, AlertaNotificacaoIndicadorService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        String url = AppConfig.Defaults.getServerUrlWebservices() + "AlertaNotificacao/Indicador";
        // When USUARIO_ID is missing, the request is sent as prestadorID=0.
        url += "?prestadorID=" + sharedPreferences.getLong("USUARIO_ID", 0);

        // Synchronous: onHandleWork runs on a worker thread. Null means the request failed, and
        // the stored count is left as it was.
        JSONObject result = VolleyController.getInstance(getApplicationContext())
                .synchronousRequest(Request.Method.GET, url, new HashMap<String, String>(), TAG, "ALERTA_NOTIFICACAO_INDICADOR");

        if (result != null) {
            // The pref is written before the broadcast, so receivers that re-read it see the new
            // value, because apply() updates the in-memory copy at once. A reply without
            // "Indicador" stores 0, which clears the badge.
            sharedPreferences.edit().putInt("ALERTA_NOTIFICACAO_INDICADOR", result.optInt("Indicador", 0)).apply();
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_ALERTA_NOTIFICACAO_INDICADOR"));
        }
    }
}
