/*
 * Shows the reward campaigns for the stored user as a vertical list. onCreate reads USUARIO_ID,
 * and listarCampanhasPremiacao sends it as prestadorID in a tagged GET request. The callback fills
 * the adapter, shows an empty view for an empty list, or shows an error view whose retry repeats
 * the request. onPause_onDestroy cancels the pending request by its tag.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.CampanhaPremiacaoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.CampanhaPremiacao;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class CampanhaPremiacaoActivity extends BaseActivity {

    private static final String TAG = "CampanhaPremiacaoActivity";

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private CampanhaPremiacaoAdapter adapter;

    private long usuarioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campanha_premiacao);

        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.campanha_premiacao_progress);

        recyclerView = findViewById(R.id.campanha_premiacao_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        // Holds 0 when no USUARIO_ID is stored, and it is sent to the server unchanged.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        listarCampanhasPremiacao();
    }

    /**
     * The error view is hidden, the spinner shown and the adapter detached before the request. A
     * retry therefore starts from a blank list with the spinner visible.
     */
    private void listarCampanhasPremiacao() {
        hideErrorView();

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "CampanhaPremiacao/CampanhasPremiacao";

        Map<String, String> query = new HashMap<>();
        query.put("prestadorID", String.valueOf(usuarioId));

        // The tag given here must match the one in onPause_onDestroy for cancellation to reach
        // this request.
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, query,
                campanhasPremiacaoVolleyCallback, TAG, "CAMPANHA_PREMIACAO_LISTAR");
    }

    private VolleyCallback campanhasPremiacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // getString throws JSONException if the key is absent. A null list leaves only the
            // hidden spinner, with no empty view shown.
            List<CampanhaPremiacao> list = CampanhaPremiacao.decodeJsonList(jsonObject.getString("CampanhaPremiacao"));

            if (activity != null && list != null) {
                if (!list.isEmpty()) {
                    // Unlike the referral screen, the decoded list is passed to the adapter as it
                    // is, without section entries.
                    adapter = new CampanhaPremiacaoAdapter(activity, list);
                    recyclerView.setAdapter(adapter);
                } else {
                    showEmptyView(getString(R.string.msg_campanha_premiacao_listar_vazio));
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "campanhasPremiacaoVolleyCallback: onError: " + errorMessage);

            progressBar.setVisibility(View.GONE);

            // The retry calls listarCampanhasPremiacao again, which resets the screen and resends
            // the same query.
            showErrorView(errorMessage, getString(R.string.msg_campanha_premiacao_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarCampanhasPremiacao();
                }
            });
        }
    };

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(TAG, "CAMPANHA_PREMIACAO_LISTAR");
    }
}
