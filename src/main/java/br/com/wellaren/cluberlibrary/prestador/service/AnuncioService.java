/*
 * Looks up an ad on a worker thread. enqueueWorkMode packs the screen type and the ride ID into an
 * intent. onHandleWork adds the provider ID and the last stored coordinates to a GET URL, waits
 * for the reply, decodes any ad with Gson and broadcasts it to whichever screen is listening. The
 * ad travels as an intent extra, so ModelAnuncios has to be a type that putExtra accepts.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fetches the ad for a screen (tipoTela 1: the main screen) near the provider's last position
 * (prefs LATITUDE/LONGITUDE) and hands it out with the local broadcast ACTION_ANUNCIO_GET
 * (extra ModelAnuncios.EXTRA_KEY). Nothing is sent when there is no ad.
 */
public class AnuncioService extends JobIntentService {

    private static final String TAG = AnuncioService.class.getSimpleName();

    private static final int JOB_ID = 1104;

    /**
     * These extra keys are private to this class, and callers go through enqueueWorkMode, which
     * always sets both.
     */
    private static final String EXTRA_TIPO_TELA = "EXTRA_TIPO_TELA";
    private static final String EXTRA_SOLICITACAO_ID = "EXTRA_SOLICITACAO_ID";

    /**
     * @param solicitacaoID the ride the screen is about, 0 for none.
     */
    public static void enqueueWorkMode(Context context, int tipoTela, long solicitacaoID) {
        Intent intent = new Intent(context, AnuncioService.class);
        intent.putExtra(EXTRA_TIPO_TELA, tipoTela);
        intent.putExtra(EXTRA_SOLICITACAO_ID, solicitacaoID);
        enqueueWork(context, AnuncioService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Anuncio/Consultar";
        url += "?prestadorID=" + sharedPreferences.getLong("USUARIO_ID", 0);
        // An intent without the extras falls back to tipoTela 1 (the main screen) and
        // solicitacaoID 0 (no ride), matching the contract of enqueueWorkMode.
        url += "&tipoTela=" + intent.getIntExtra(EXTRA_TIPO_TELA, 1);
        url += "&solicitacaoID=" + intent.getLongExtra(EXTRA_SOLICITACAO_ID, 0);
        // LATITUDE and LONGITUDE are stored as strings and pasted into the URL unchanged. Without
        // them, the AppConfig defaults are turned into text with String.valueOf.
        url += "&latitude=" + sharedPreferences.getString("LATITUDE", String.valueOf(AppConfig.Defaults.LATITUDE));
        url += "&longitude=" + sharedPreferences.getString("LONGITUDE", String.valueOf(AppConfig.Defaults.LONGITUDE));

        // Synchronous: onHandleWork runs on a worker thread. Null means the request failed.
        JSONObject result = VolleyController.getInstance(getApplicationContext())
                .synchronousRequest(Request.Method.GET, url, new HashMap<String, String>(), TAG, "ANUNCIO_CONSULTAR");

        // isNull is true both for a missing key and for a JSON null, so a reply without an ad
        // stops here with no broadcast, and receivers keep whatever ad they already show.
        if (result == null || result.isNull("Anuncio"))
            return;

        // optString turns the nested "Anuncio" object back into JSON text, which Gson then maps
        // onto ModelAnuncios.
        ModelAnuncios objModelAnuncios = new Gson().fromJson(result.optString("Anuncio"), ModelAnuncios.class);

        Intent anuncioIntent = new Intent("ACTION_ANUNCIO_GET");
        anuncioIntent.putExtra(ModelAnuncios.EXTRA_KEY, objModelAnuncios);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(anuncioIntent);
    }
}
