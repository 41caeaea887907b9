/*
 * Lists the provider's vehicles, with a "new vehicle" row at the end. listarVeiculos sends a GET
 * with the user id read once in onCreate. The callback decodes the Veiculo array, appends a button
 * item from GenericObject and hands both to VeiculoAdapter. A tap opens VeiculoActivity, with the
 * vehicle as an extra when the row holds one, and a RESULT_OK back reloads the whole list. Errors
 * show a view whose retry calls listarVeiculos again.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.VeiculoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Veiculo;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Os veículos do prestador, com o botão de cadastrar um novo no fim da lista. Tocar um veículo ou
 * o botão abre a VeiculoActivity; ao voltar com um veículo salvo, a lista é recarregada.
 */
public class VeiculoListaActivity extends BaseActivity {

    private static final String TAG = VeiculoListaActivity.class.getSimpleName();

    /**
     * Identifies VeiculoActivity launches when their result comes back in onActivityResult.
     */
    private static final int REQUEST_VEICULO = 1001;

    private Activity activity;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Read once in onCreate; a missing id is sent as 0.
     */
    private long usuarioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veiculo_lista);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        usuarioId = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).getLong("USUARIO_ID", 0);

        progressBar = findViewById(R.id.veiculo_lista_progress);
        recyclerView = findViewById(R.id.veiculo_lista_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity, LinearLayoutManager.VERTICAL, 16, 16));

        listarVeiculos();
    }

    private void listarVeiculos() {
        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        // Removes the previous rows so they do not show under the progress bar during a reload.
        recyclerView.setAdapter(null);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Veiculo";
        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, veiculosVolleyCallback, TAG, "VEICULO_LISTAR");
    }

    /**
     * Typed as Object because the list mixes Veiculo items with the button item.
     */
    private RecyclerViewListenerHack.OnClickListener<Object> listClickListener = new RecyclerViewListenerHack.OnClickListener<Object>() {
        @Override
        public void onClickListener(View view, int position, Object object) {
            Intent it = new Intent(activity, VeiculoActivity.class);
            // A linha do botão abre o cadastro de um veículo novo.
            if (object instanceof Veiculo) {
                it.putExtra(Veiculo.EXTRA_KEY, (Veiculo) object);
            }
            // Editing and creating share REQUEST_VEICULO, so any save reloads the full list.
            startActivityForResult(it, REQUEST_VEICULO);
        }
    };

    private VolleyCallback veiculosVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            progressBar.setVisibility(View.GONE);

            Type type = new TypeToken<ArrayList<Veiculo>>(){}.getType();
            // getJSONArray throws JSONException if Veiculo is missing or not an array.
            List<Veiculo> veiculos = new Gson().fromJson(response.getJSONArray("Veiculo").toString(), type);

            // Copied into a List<Object> so the button item can be appended. With no vehicles the
            // list holds only the button, so the new-vehicle row is always there.
            List<Object> lista = new ArrayList<Object>(veiculos);
            lista.add(GenericObject.createButtonNew(getString(R.string.lbl_veiculo_lista_novo)));

            recyclerView.setAdapter(new VeiculoAdapter(activity, lista, listClickListener, null));
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "veiculosVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);
            // Retry calls listarVeiculos, which hides the error view and shows the progress bar
            // again.
            showErrorView(errorMessage, getString(R.string.msg_veiculo_lista_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarVeiculos();
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_VEICULO && resultCode == RESULT_OK) {
            // A cancelled edit leaves the current list as it is.
            listarVeiculos();
        }
    }

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "VEICULO_LISTAR");
    }
}
