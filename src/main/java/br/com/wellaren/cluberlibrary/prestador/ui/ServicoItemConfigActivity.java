/*
 * Loads the provider's service items, lets the user work through them in a list and saves the
 * whole list back. onCreate sets up the views and calls verificarDados, which sends a GET with the
 * stored user id; the list callback turns the JSON array into ServicoItemConfig objects with Gson
 * and shows them or an empty message. The Save button counts the items whose isHabilitadoPrestador
 * is true. When none are, it asks for confirmation before posting; otherwise it posts straight
 * away. The update response is fed back through the list callback to redraw the list, and pending
 * requests are cancelled on pause or destroy.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.ServicoItemConfigAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.ServicoItemConfig;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class ServicoItemConfigActivity extends BaseActivity {

    public static final String TAG = ServicoItemConfigActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Button btnOk;

    private ServicoItemConfigAdapter adapter;

    private long usuarioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servico_item_config);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.servico_item_config_progress);
        recyclerView = findViewById(R.id.servico_item_config_recyclerView);
        btnOk = findViewById(R.id.servico_item_config_btn_salvar);

        btnOk.setOnClickListener(btnOkClickListener);

        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity, LinearLayoutManager.VERTICAL, 16, 16));

        verificarDados();
    }

    private void verificarDados() {
        listarServicoItem();
    }

    private void listarServicoItem() {
        // The user id is read again on every load; it is 0 when none is stored.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        final String url = AppConfig.Defaults.getServerUrlWebservices() + "PrestadorServicoItem/PrestadorServicoItemCompleta";
        // The id goes in the query string, so the params map stays empty for this GET.
        final String urlConcat = url + "?prestadorID=" + usuarioId;
        final Map<String, String> params = new HashMap<>();

        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // The old list is cleared while the request is pending.
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET, urlConcat, params, ServicoItemVolleyCallback,
                TAG, "SERVICO_ITEM_CONFIG_LISTAR"
        );
    }

    private VolleyCallback ServicoItemVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // getJSONArray throws JSONException when the key is missing; Gson turns the array text
            // into a typed list through the TypeToken.
            final JSONArray jsonArray = result.getJSONArray("PrestadorServicoItem");
            final Type type = new TypeToken<ArrayList<ServicoItemConfig>>() {}.getType();
            final List<ServicoItemConfig> list = new Gson().fromJson(jsonArray.toString(), type);

            if (activity != null) {
                // A null or empty result shows the empty message instead of a list.
                if (list != null && !list.isEmpty()) {
                    adapter = new ServicoItemConfigAdapter(activity, list);
                    recyclerView.setAdapter(adapter);
                } else {
                    showEmptyView(getString(R.string.msg_servico_item_listar_vazio));
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "ServicoItemVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            showErrorView(errorMessage, getString(R.string.msg_servico_item_config_load_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    verificarDados();
                }
            });
        }
    };

    private View.OnClickListener btnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validarServicoItemConfig();
        }
    };

    /**
     * Reads the adapter's list, so Save only works after a non-empty list has loaded; before that
     * adapter is null and Save does nothing.
     */
    private void validarServicoItemConfig() {
        if (adapter == null) {
            return;
        }
        final List<ServicoItemConfig> list = adapter.getList();
        int countAprovados = 0;

        // Counts the items whose isHabilitadoPrestador is true in the adapter's list.
        for (ServicoItemConfig servicoItenConfig: list) {
            if (servicoItenConfig.isHabilitadoPrestador()) {
                countAprovados++;
            }
        }

        // With none enabled, saving waits for the dialog: confirm calls salvarServicoItemConfig
        // and cancel does nothing. With one or more, the save runs at once.
        boolean save = true;
        if (countAprovados == 0) {
            save = false;
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_servico_item_config_aprovados_vazio)
                    .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            salvarServicoItemConfig(list);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }

        if (save) {
            salvarServicoItemConfig(list);
        }
    }

    private void salvarServicoItemConfig(List<ServicoItemConfig> listServicoItemConfig) {
        showProgressDialog(activity, "", getString(R.string.msg_servico_item_config_processando), true);

        final String url = AppConfig.Defaults.getServerUrlWebservices() + "PrestadorServicoItem/Alterar";

        final Map<String, String> params = new HashMap<>();
        // The whole list is sent as a single JSON string in one form parameter.
        params.put("PrestadorServicoItem", new Gson().toJson(listServicoItemConfig));

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST, url, params, ServicoItemConfigUpdVolleyCallback,
                TAG, "SERVICO_ITEM_CONFIG_HABILITARPRESTADOR"
        );
    }

    private VolleyCallback ServicoItemConfigUpdVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();
            // The update response goes through the list callback, so it must carry a
            // PrestadorServicoItem array; if it does not, JSONException is thrown before the toast
            // is shown.
            ServicoItemVolleyCallback.onSuccess(result);
            Toast.makeText(activity, R.string.msg_servico_item_config_ok, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "ServicoItemConfigUpdVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // On failure only a toast is shown, and the list on screen stays as it was.
            showErrorToast(activity, errorMessage, getString(R.string.msg_servico_item_config_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels both the list request and the save request.
        VolleyController.getInstance(activity).cancelRequest(
                TAG, "SERVICO_ITEM_CONFIG_LISTAR", "SERVICO_ITEM_CONFIG_HABILITARPRESTADOR"
        );
    }
}
