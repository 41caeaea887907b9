package br.com.wellaren.cluberlibrary.prestador.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Serviço para comunicar que foi recebida uma mensagem de CHAT.
 *
 */
public class RecebeuMensagemChatService extends IntentService {

    private static final String TAG = RecebeuMensagemChatService.class.getSimpleName();

    /**
     * Set for each intent, then used immediately on the same worker thread.
     */
    private MensagemChat objMensagemChat;
    private SharedPreferences sharedPreferences;
    private long usuarioId;

    public RecebeuMensagemChatService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        //region RECEBER A MENSAGEM CHAT
        objMensagemChat = (MensagemChat) intent.getSerializableExtra(MensagemChat.EXTRA_KEY);
        //endregion

        //region RECUPERAR SHARED PREFERENCES
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        //endregion

        //region COMUNICAR QUE A MENSAGEM FOI RECEBIDA
        recebeuMensagem();
        //endregion
    }

    private void recebeuMensagem() {

        //region POST (SEM PARAMS NO CONTENT, POIS VAI NA URL)
        String urlApi = AppConfig.Defaults.getServerUrlWebservices();
        String url = urlApi + "MensagemChat/RecebeuMensagem";
        // The ID goes in the query string, and the form body is left empty.
        url += "?mensagemChatID=" + String.valueOf(objMensagemChat.getMensagemChatID());
        Map<String, String> params = new HashMap<>();
        // The call is synchronous, so it blocks the worker thread until the request completes.
        VolleyController.getInstance(getApplicationContext())
                .synchronousRequest(Request.Method.POST, url, params, TAG, "MENSAGEM_CHAT_RECEBEU");
        //endregion
    }
}
