/*
 * Lists the Pix charges for the user ID stored in shared preferences and opens each one in
 * PixActivity. listarPix clears the list, shows the progress bar and sends a GET with a fixed
 * entity type and that user ID. Its callback fills a new PixAdapter, shows an empty view, or shows
 * an error view whose retry repeats the request. Items open in refresh mode and for result, and a
 * RESULT_OK coming back reloads the whole list.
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
import br.com.wellaren.cluberlibrary.prestador.adapter.PixAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Histórico de Pix's.
 */
public class PixHistoricoActivity extends BaseActivity {

    private static final String TAG = PixHistoricoActivity.class.getSimpleName();

    /**
     * Request code that ties the startActivityForResult call in listClickListener to the check in
     * onActivityResult.
     */
    private static final int REQUEST_REFRESH = 1001;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private PixAdapter adapter;

    private long usuarioId;

    /**
     * Ao clicar em um item da lista.
     */
    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<Pix>() {
        @Override
        public void onClickListener(View view, int position, Pix object) {
            // With EXTRA_REFRESH set to true, PixActivity fetches the status on open and returns
            // RESULT_OK if the Pix is no longer pending.
            startActivityForResult(new Intent(activity, PixActivity.class)
                    .putExtra(Pix.EXTRA_KEY, object)
                    .putExtra(PixActivity.EXTRA_REFRESH, true), REQUEST_REFRESH);
        }
    };

    /**
     * Listar os Pix's.
     */
    private VolleyCallback pixVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // The list is decoded from the string under the key "Pix".
            List<Pix> pixList = Pix.decodeJsonList(result.getString(Pix.class.getSimpleName()));

            // A null list, or a cleared activity reference, leaves the screen with only the
            // progress bar hidden: no rows, no empty view and no error.
            if (activity != null && pixList != null) {
                if (!pixList.isEmpty()) {
                    // Listar o histórico
                    adapter = new PixAdapter(activity, pixList, listClickListener, null);
                    recyclerView.setAdapter(adapter);
                } else {
                    showEmptyView(getString(R.string.msg_pix_historico_listar_vazio));
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "pixVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            showErrorView(errorMessage, getString(R.string.msg_pix_historico_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarPix();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pix_historico);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.pix_historico_progress);
        recyclerView = findViewById(R.id.pix_historico_recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity,
                LinearLayoutManager.VERTICAL, 16, 16));

        // Defaults to 0 when no ID is stored, in which case the request is sent with usuarioID=0.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        listarPix();
    }

    /**
     * Listar os Pix's.
     */
    private void listarPix() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Pix";
        Map<String, String> map = new HashMap<>();
        // Both parameters are sent as strings; the entity type is always "2" on this screen.
        map.put("tipoEntidadeID", String.valueOf(2));
        map.put("usuarioID", String.valueOf(usuarioId));

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // Removes the old rows while reloading, for example after PixActivity returns RESULT_OK,
        // so stale entries are not shown during the request.
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                pixVolleyCallback, TAG, "PIX_LISTAR");
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels a list request that is still pending, using the same tag it was sent with in
        // listarPix.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PIX_LISTAR");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                // Any other result, such as leaving PixActivity with no status change, keeps the
                // current list without a new request.
                if (resultCode == RESULT_OK) {
                    // Atualizar a lista
                    listarPix();
                }
                break;
        }
    }
}
