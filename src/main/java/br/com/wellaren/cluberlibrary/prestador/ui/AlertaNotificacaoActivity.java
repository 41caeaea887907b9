/*
 * Lists the provider's alerts, lets a tap mark an unread one as read, and keeps a shared unread
 * counter in step. onCreate sets up the list and calls listarAlertas, whose GET lands in
 * alertaVolleyCallback. That callback builds the adapter, wired to listClickListener, and counts
 * the unread items. A tap updates the item locally and then POSTs to MarcarLido, whose reply in
 * lidoVolleyCallback carries the server's remaining count. Both paths end in atualizarIndicador,
 * the only writer of the counter pref in this class.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.AlertaNotificacaoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.AlertaNotificacao;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Alertas e avisos do prestador (o sino da NavigationActivity). Um alerta não lido mostra só o
 * título; ao tocar, ele é marcado como lido e o texto aparece. O número de não lidos vai para a
 * pref ALERTA_NOTIFICACAO_INDICADOR, avisando o sino com ACTION_ALERTA_NOTIFICACAO_INDICADOR.
 */
public class AlertaNotificacaoActivity extends BaseActivity {

    private static final String TAG = AlertaNotificacaoActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AlertaNotificacaoAdapter adapter;

    /**
     * Read once in onCreate; it is 0 when no provider id is stored.
     */
    private long usuarioId;

    /**
     * Ao clicar em um alerta ainda não lido.
     */
    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<AlertaNotificacao>() {
        @Override
        public void onClickListener(View view, int position, AlertaNotificacao object) {
            // Taps on read alerts are ignored, so each alert is POSTed at most once per loaded
            // list.
            if (!object.isLido()) {
                // The flag flips and the row redraws before the request, so the text shows at
                // once. A failed request is only logged, and the row stays shown as read.
                object.setLido(true);
                adapter.notifyItemChanged(position);

                String url = AppConfig.Defaults.getServerUrlWebservices() + "AlertaNotificacao/MarcarLido";
                url += "?alertaNotificacaoID=" + object.getAlertaNotificacaoID();
                url += "&prestadorID=" + usuarioId;

                VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(),
                        lidoVolleyCallback, TAG, "ALERTA_NOTIFICACAO_LIDO");
            }
        }
    };

    /**
     * Listar os alertas.
     */
    private VolleyCallback alertaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // The JSON key is the class's simple name, "AlertaNotificacao", so renaming the class
            // changes the key that is read. Dates are parsed with the given pattern.
            List<AlertaNotificacao> lista = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                    .fromJson(result.getString(AlertaNotificacao.class.getSimpleName()), new TypeToken<ArrayList<AlertaNotificacao>>() {
                    }.getType());

            // A null or empty list shows the empty view. The adapter is created only when there is
            // something to show, so taps only happen on a loaded list.
            if (lista != null && !lista.isEmpty()) {
                adapter = new AlertaNotificacaoAdapter(activity, lista, listClickListener, null);
                recyclerView.setAdapter(adapter);
            } else {
                showEmptyView(getString(R.string.msg_alerta_notificacao_listar_vazio));
            }

            // Example: five alerts of which two are unread give naoLidos = 2. A null list gives 0,
            // which clears the counter.
            int naoLidos = 0;
            if (lista != null) {
                for (AlertaNotificacao alerta : lista) {
                    if (!alerta.isLido()) {
                        naoLidos++;
                    }
                }
            }
            atualizarIndicador(naoLidos);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "alertaVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            // Retry reruns listarAlertas, which hides this error view again before the new
            // request.
            showErrorView(errorMessage, getString(R.string.msg_alerta_notificacao_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarAlertas();
                }
            });
        }
    };

    /**
     * Marcar como lido: a resposta traz o número de alertas que ainda faltam ler.
     */
    private VolleyCallback lidoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // The server's count is stored as is, instead of decrementing the local one. A missing
            // Indicador key makes getInt throw JSONException.
            atualizarIndicador(result.getInt("Indicador"));
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "lidoVolleyCallback: onError: " + errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_simples);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        // Assigned here, before any request starts, because the callbacks and the click listener
        // read it.
        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        progressBar = findViewById(R.id.lista_simples_progress);
        recyclerView = findViewById(R.id.lista_simples_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity,
                LinearLayoutManager.VERTICAL, 16, 16));

        listarAlertas();
    }

    private void listarAlertas() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "AlertaNotificacao";
        Map<String, String> map = new HashMap<>();
        map.put("prestadorID", String.valueOf(usuarioId));

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // Clearing the adapter drops the previous rows, so a retry starts from an empty list
        // behind the progress bar.
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                alertaVolleyCallback, TAG, "ALERTA_NOTIFICACAO_LISTAR");
    }

    /**
     * Stores the unread count and notifies with an empty local broadcast. The intent carries no
     * value, so receivers must read ALERTA_NOTIFICACAO_INDICADOR from the preferences.
     */
    private void atualizarIndicador(int indicador) {
        // apply() updates the in-memory preferences at once, so a receiver that reads them on the
        // broadcast already sees the new count.
        sharedPreferences.edit().putInt("ALERTA_NOTIFICACAO_INDICADOR", indicador).apply();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_ALERTA_NOTIFICACAO_INDICADOR"));
    }

    @Override
    protected void onPause_onDestroy() {
        // Only the listing request is cancelled by tag. The mark-read request, tagged
        // ALERTA_NOTIFICACAO_LIDO, is left to complete.
        VolleyController.getInstance(activity).cancelRequest(TAG, "ALERTA_NOTIFICACAO_LISTAR");
    }
}
