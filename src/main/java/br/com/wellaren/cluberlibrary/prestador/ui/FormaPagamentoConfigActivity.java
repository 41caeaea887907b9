/*
 * Loads the provider's payment types from the server, lets the user toggle them in a list, and
 * posts the whole list back on save. listar() resets the screen and issues the GET, and
 * listarVolleyCallback builds a fresh adapter from the response. The save button stays hidden
 * until a non-empty list has loaded, so btnSalvarClickListener never runs with a null adapter. The
 * save response carries the list in the same shape, so salvarVolleyCallback hands it to
 * listarVolleyCallback, and the screen then shows the server's version. Both requests share TAG
 * and are cancelled together by their tags when the screen goes away.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.FormaPagamentoConfigAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoConfig;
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
 * Formas de pagamento que o prestador aceita: o toque liga ou desliga cada uma (o adapter só
 * deixa mudar as que o prestador pode desabilitar) e Salvar envia a lista inteira.
 */
public class FormaPagamentoConfigActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the group tag that onPause_onDestroy passes to
     * cancelRequest.
     */
    private static final String TAG = FormaPagamentoConfigActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Button btnSalvar;

    private FormaPagamentoConfigAdapter adapter;

    /**
     * Read once in onCreate, and 0 when no USUARIO_ID is stored. The list request sends it as a
     * parameter and the save request puts it in the URL.
     */
    private long usuarioId;

    /**
     * Sends every item the adapter holds, not only the ones the user toggled.
     */
    private View.OnClickListener btnSalvarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressDialog(activity, "", getString(R.string.msg_forma_pagamento_config_processando), true);

            String url = AppConfig.Defaults.getServerUrlWebservices() + "PrestadorTipoPagamento/Alterar?prestadorID=" + usuarioId;
            Map<String, String> params = new HashMap<>();
            // Gson turns the adapter's list into one JSON array string, which travels as a single
            // form field.
            params.put("PrestadorTipoPagamento", new Gson().toJson(adapter.getList()));

            VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                    salvarVolleyCallback, TAG, "FORMA_PAGAMENTO_CONFIG_ALTERAR");
        }
    };

    /**
     * Shared by the initial load, retries and a successful save, because all three responses hold
     * the list under the same key.
     */
    private VolleyCallback listarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // A missing key makes getString throw JSONException, which leaves onSuccess before any
            // view is changed.
            List<FormaPagamentoConfig> list = new Gson().fromJson(result.getString("PrestadorTipoPagamento"),
                    new TypeToken<ArrayList<FormaPagamentoConfig>>() {
                    }.getType());

            // Each success replaces the adapter, so toggles made before a save are swapped for the
            // items the server returned.
            if (list != null && !list.isEmpty()) {
                adapter = new FormaPagamentoConfigAdapter(activity, list);
                recyclerView.setAdapter(adapter);
                btnSalvar.setVisibility(View.VISIBLE);
            } else {
                // The save button stays hidden, since listar() hid it and only a non-empty list
                // shows it again.
                showEmptyView(getString(R.string.msg_forma_pagamento_config_listar_vazio));
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "listarVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            // A retry goes through listar(), which hides this error view and shows the progress
            // bar again.
            showErrorView(errorMessage, getString(R.string.msg_forma_pagamento_config_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listar();
                }
            });
        }
    };

    /**
     * A resposta de salvar traz a lista como ficou, que é mostrada de novo.
     */
    private VolleyCallback salvarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // The progress dialog is dismissed first so it does not stay up if rebuilding the list
            // throws.
            dismissProgressDialog();
            // Rebuilds the adapter from the returned list. If that list is empty, the empty view
            // replaces it.
            listarVolleyCallback.onSuccess(result);
            // The toast comes after the rebuild, so a response missing the list key shows no
            // confirmation.
            Toast.makeText(activity, R.string.msg_forma_pagamento_config_ok, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "salvarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The adapter and its toggles are left as they were, so the user can press save again
            // without reloading.
            showErrorToast(activity, errorMessage, getString(R.string.msg_forma_pagamento_config_erro_default));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forma_pagamento_config);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        // 0 when the key is absent, and that value is sent to the server as is.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        progressBar = findViewById(R.id.forma_pagamento_config_progress);
        recyclerView = findViewById(R.id.forma_pagamento_config_recyclerView);
        btnSalvar = findViewById(R.id.forma_pagamento_config_btn_salvar);

        btnSalvar.setOnClickListener(btnSalvarClickListener);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity,
                LinearLayoutManager.VERTICAL, 16, 16));

        // The first load runs only after the views and the layout manager are set, because
        // listar() touches them.
        listar();
    }

    /**
     * Clears any previous error, shows progress, hides save and detaches the old adapter before
     * the request. This way a retry never shows stale items or allows a save mid-load.
     */
    private void listar() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "PrestadorTipoPagamento/PrestadorTipoPagamentoCompleta";
        Map<String, String> map = new HashMap<>();
        map.put("prestadorID", String.valueOf(usuarioId));

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        btnSalvar.setVisibility(View.GONE);
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                listarVolleyCallback, TAG, "FORMA_PAGAMENTO_CONFIG_LISTAR");
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels whichever of the list or save requests is still pending, by its tag.
        VolleyController.getInstance(activity).cancelRequest(TAG, "FORMA_PAGAMENTO_CONFIG_LISTAR", "FORMA_PAGAMENTO_CONFIG_ALTERAR");
    }
}
