/*
 * Fetches the logged-in provider's main data from the server and then either forces a logout or
 * refreshes local state. enqueueWork queues the job, and onHandleWork runs on a worker thread,
 * makes a synchronous GET and decodes the Prestador. It reports the outcome only through local
 * broadcasts, so listeners must be registered with LocalBroadcastManager in the same process. A
 * failed request or a bad JSON payload ends the job with no broadcast at all.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks that the logged-in provider is still valid. A session opened on another device logs out
 * (local broadcast ACTION_LOGOUT with EXTRA_MESSAGE); otherwise the stored data is refreshed and
 * announced with ACTION_PRESTADOR_STATUS and ACTION_PRESTADOR_ATIVO, as the main screen does.
 */
public class VerificarUsuarioService extends JobIntentService {

    private static final String TAG = VerificarUsuarioService.class.getSimpleName();

    private static final int JOB_ID = 1103;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, VerificarUsuarioService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/DadosPrincipais";
        // USUARIO_ID defaults to 0 when no provider is stored, and the request is still sent with
        // id=0.
        url += "?id=" + sharedPreferences.getLong("USUARIO_ID", 0);

        // Synchronous: onHandleWork runs on a worker thread. Null means the request failed.
        JSONObject result = VolleyController.getInstance(context)
                .synchronousRequest(Request.Method.GET, url, new HashMap<String, String>(), TAG, "USUARIO_VERIFICAR");

        if (result == null)
            return;

        try {
            Prestador objPrestador = Prestador.decodeJson(result.getString("Prestador"));
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

            // The session check comes before any write, so data from a session that is no longer
            // valid is never written to the preferences.
            if (!objPrestador.isSessaoValida(context)) {
                Intent logoutIntent = new Intent("ACTION_LOGOUT");
                logoutIntent.putExtra("EXTRA_MESSAGE", getString(R.string.msg_usuario_conectou_outro_dispositivo));
                broadcastManager.sendBroadcast(logoutIntent);
                return;
            }

            // This is called before the broadcasts, so whatever it does is finished by the time
            // they are sent.
            objPrestador.atualizarDadosSharedPreferences(context, sharedPreferences);

            Intent statusIntent = new Intent("ACTION_PRESTADOR_STATUS");
            statusIntent.putExtra(Prestador.EXTRA_KEY, objPrestador);
            broadcastManager.sendBroadcast(statusIntent);
            broadcastManager.sendBroadcast(new Intent("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO"));
        } catch (JSONException e) {
            LogUtil.e(TAG, "onHandleWork: " + e.getMessage());
        }
    }
}
