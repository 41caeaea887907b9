/*
 * Shows the ratings the provider received, each with its score and comment, in a simple list.
 * onCreate sets up the list and calls listarAvaliacoes, which shows the progress bar and GETs the
 * history. avaliacaoVolleyCallback then does one of three things: fills the list, shows an empty
 * message, or shows an error view whose retry repeats the same call.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.AvaliacaoComentarioAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.AvaliacaoHistorico;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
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

import tr.xip.errorview.ErrorView;

/**
 * Avaliações recebidas pelo prestador: a nota de cada uma e o comentário.
 */
public class AvaliacaoHistoricoActivity extends BaseActivity {

    private static final String TAG = AvaliacaoHistoricoActivity.class.getSimpleName();

    private Activity activity;
    /**
     * Kept so that each listing reads the current USUARIO_ID instead of one fixed at startup.
     */
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private VolleyCallback avaliacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // The reply holds one object under the class's simple name, "AvaliacaoHistorico". The
            // rows come from its list of comments with scores.
            AvaliacaoHistorico objAvaliacaoHistorico = new Gson().fromJson(
                    result.getString(AvaliacaoHistorico.class.getSimpleName()), AvaliacaoHistorico.class);

            // A null object, a null list and an empty list all lead to the empty view, so none of
            // them reaches the adapter.
            if (objAvaliacaoHistorico != null && objAvaliacaoHistorico.getLstComentarioNota() != null
                    && !objAvaliacaoHistorico.getLstComentarioNota().isEmpty()) {
                recyclerView.setAdapter(new AvaliacaoComentarioAdapter(activity, objAvaliacaoHistorico.getLstComentarioNota()));
            } else {
                showEmptyView(getString(R.string.msg_avaliacao_historico_listar_vazio));
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "avaliacaoVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            // The error view covers the data view set up in onCreate. Retrying hides it again
            // inside listarAvaliacoes.
            showErrorView(errorMessage, getString(R.string.msg_avaliacao_historico_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarAvaliacoes();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_simples);
        setDisplayHomeAsUpEnabled(true, true);
        // Must come before any listing, because both callbacks show or hide the views registered
        // here.
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.lista_simples_progress);
        recyclerView = findViewById(R.id.lista_simples_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity,
                LinearLayoutManager.VERTICAL, 16, 16));

        listarAvaliacoes();
    }

    private void listarAvaliacoes() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "AvaliacaoHistorico";
        Map<String, String> map = new HashMap<>();
        // The id is sent in a parameter map, not in the URL; a missing USUARIO_ID gives "0".
        map.put("prestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // Clearing the adapter removes rows from an earlier load, so a retry shows only the
        // progress bar until the reply arrives.
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                avaliacaoVolleyCallback, TAG, "AVALIACAO_HISTORICO_LISTAR");
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels a pending history request by the tag it was sent with.
        VolleyController.getInstance(activity).cancelRequest(TAG, "AVALIACAO_HISTORICO_LISTAR");
    }
}
