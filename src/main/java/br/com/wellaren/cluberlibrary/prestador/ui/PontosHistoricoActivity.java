/*
 * Lists the provider's points history. listar() clears the screen and requests the entries.
 * pontosVolleyCallback parses them into PontosHistorico objects with a fixed date pattern and sets
 * a fresh adapter, or shows the empty or error view. The error view's retry calls listar() again,
 * and leaving the screen cancels the request by its tag.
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
import br.com.wellaren.cluberlibrary.prestador.adapter.PontosHistoricoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.PontosHistorico;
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
 * Histórico de pontos do prestador: cada mudança e o saldo depois dela.
 */
public class PontosHistoricoActivity extends BaseActivity {

    private static final String TAG = PontosHistoricoActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private VolleyCallback pontosVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // The progress bar is hidden before parsing, so it never stays visible when parsing
            // throws.
            progressBar.setVisibility(View.GONE);

            // Dates must match the pattern with no time zone part, and Gson reads them in the
            // device's default zone. The list sits under the key "PontosHistorico", the class's
            // simple name.
            List<PontosHistorico> lista = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
                    .fromJson(result.getString(PontosHistorico.class.getSimpleName()), new TypeToken<ArrayList<PontosHistorico>>() {
                    }.getType());

            // A null or empty list both lead to the empty view rather than an empty adapter.
            if (lista != null && !lista.isEmpty()) {
                recyclerView.setAdapter(new PontosHistoricoAdapter(activity, lista));
            } else {
                showEmptyView(getString(R.string.msg_pontos_historico_listar_vazio));
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "pontosVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            // A retry goes through listar(), which hides this error view before requesting again.
            showErrorView(errorMessage, getString(R.string.msg_pontos_historico_listar_erro_default), new ErrorView.RetryListener() {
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
        // Uses the shared simple-list layout, so the progress and list ids below come from it.
        setContentView(R.layout.activity_lista_simples);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.lista_simples_progress);
        recyclerView = findViewById(R.id.lista_simples_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity,
                LinearLayoutManager.VERTICAL, 16, 16));

        // Runs after the layout manager is set, since the callback attaches an adapter to this
        // view.
        listar();
    }

    private void listar() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "PontosHistorico";
        Map<String, String> map = new HashMap<>();
        // 0 when no USUARIO_ID is stored, and sent as is.
        map.put("prestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // Detaches the previous list so a retry does not show old entries under the progress bar.
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                pontosVolleyCallback, TAG, "PONTOS_HISTORICO_LISTAR");
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the history request by its tag.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PONTOS_HISTORICO_LISTAR");
    }
}
