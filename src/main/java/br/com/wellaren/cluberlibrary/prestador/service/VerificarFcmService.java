/*
 * Sends the stored push token to the server only when it differs from the last token the server
 * accepted, then records it as sent. Work is queued through enqueueWork, and JobIntentService runs
 * onHandleWork off the main thread, one job at a time. The network call is made synchronously
 * there, and success is judged only by a non-null response.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the push token (pref FCM_ID, the one login sends) registered for the provider: when it
 * differs from the last one the server accepted (pref FCM_ID_ENVIADO), it is sent again.
 */
public class VerificarFcmService extends JobIntentService {

    private static final String TAG = VerificarFcmService.class.getSimpleName();

    /**
     * Job id for JobIntentService. It must stay the same for this class and differ from the ids of
     * other services, such as 1103 in VerificarUsuarioService.
     */
    private static final int JOB_ID = 1102;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, VerificarFcmService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        String fcmId = sharedPreferences.getString("FCM_ID", "");

        // Example: when FCM_ID and FCM_ID_ENVIADO hold the same token, nothing is sent. An empty
        // FCM_ID is never sent.
        if (TextUtils.isEmpty(fcmId) || fcmId.equals(sharedPreferences.getString("FCM_ID_ENVIADO", "")))
            return;

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AtualizarFcm";
        url += "?prestadorID=" + sharedPreferences.getLong("USUARIO_ID", 0);

        Map<String, String> params = new HashMap<>();
        params.put("fcmId", fcmId);
        params.put("plataforma", "A");

        // Synchronous: onHandleWork runs on a worker thread. On failure FCM_ID_ENVIADO stays old,
        // so the next check sends the token again.
        JSONObject result = VolleyController.getInstance(getApplicationContext())
                .synchronousRequest(Request.Method.POST, url, params, TAG, "FCM_VERIFICAR");

        if (result != null) {
            sharedPreferences.edit().putString("FCM_ID_ENVIADO", fcmId).apply();
        }
    }
}
