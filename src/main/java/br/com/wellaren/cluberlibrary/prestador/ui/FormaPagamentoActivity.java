/*
 * Loads the payment methods the provider accepts for one service item and returns the tapped one
 * with RESULT_OK under FormaPagamento.EXTRA_KEY. The query uses USUARIO_ID from preferences plus
 * the EXTRA_SOLICITACAO and EXTRA_SERVICO_ITEM_ID extras. An empty answer shows the empty view,
 * while a failure shows the error view whose retry calls listar again.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.FormaPagamentoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Escolher a forma de pagamento de uma corrida (MacanetaActivity): as formas que o prestador
 * aceita para o serviço (EXTRA_SERVICO_ITEM_ID). Devolve RESULT_OK com a FormaPagamento
 * escolhida em FormaPagamento.EXTRA_KEY.
 */
public class FormaPagamentoActivity extends BaseActivity {

    private static final String TAG = FormaPagamentoActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * From EXTRA_SOLICITACAO, default false, sent as the solicitacao query value.
     */
    private boolean solicitacao;
    /**
     * From EXTRA_SERVICO_ITEM_ID, 0 when the extra is missing, sent as servicoItemID.
     */
    private long servicoItemId;

    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<Object>() {
        @Override
        public void onClickListener(View view, int position, Object object) {
            // Only FormaPagamento items end the screen; taps on any other object are ignored.
            if (object instanceof FormaPagamento) {
                setResult(RESULT_OK, new Intent().putExtra(FormaPagamento.EXTRA_KEY, (FormaPagamento) object));
                finish();
            }
        }
    };

    private VolleyCallback listarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);

            List<Object> list = new ArrayList<>();
            List<FormaPagamento> lstFormaPagamento = new Gson().fromJson(result.getString(FormaPagamento.class.getSimpleName()),
                    new TypeToken<ArrayList<FormaPagamento>>() {
                    }.getType());
            // Gson yields null for a JSON null, and this check leaves the list empty instead of
            // failing in addAll.
            if (lstFormaPagamento != null) {
                list.addAll(lstFormaPagamento);
            }

            // An empty list shows the empty message and no adapter, so the list cleared in listar
            // stays blank.
            if (!list.isEmpty()) {
                recyclerView.setAdapter(new FormaPagamentoAdapter(activity, list, listClickListener, null));
            } else {
                showEmptyView(getString(R.string.msg_forma_pagamento_listar_vazio));
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "listarVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            showErrorView(errorMessage, getString(R.string.msg_forma_pagamento_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listar();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_simples);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        solicitacao = getIntent().getBooleanExtra("EXTRA_SOLICITACAO", false);
        servicoItemId = getIntent().getLongExtra("EXTRA_SERVICO_ITEM_ID", 0);

        progressBar = findViewById(R.id.lista_simples_progress);
        recyclerView = findViewById(R.id.lista_simples_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity,
                LinearLayoutManager.VERTICAL, 16, 16));

        listar();
    }

    private void listar() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "PrestadorTipoPagamento/ListaFormaPagamento";
        Map<String, String> map = new HashMap<>();
        // The provider id is read from preferences on every request, 0 when absent.
        map.put("prestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));
        map.put("servicoItemID", String.valueOf(servicoItemId));
        map.put("solicitacao", String.valueOf(solicitacao));

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // Clearing the adapter hides an old list while loading or retrying.
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                listarVolleyCallback, TAG, "FORMA_PAGAMENTO_LISTAR");
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the pending list request by tag when the screen pauses or is destroyed.
        VolleyController.getInstance(activity).cancelRequest(TAG, "FORMA_PAGAMENTO_LISTAR");
    }
}
