/*
 * Lists the referral campaigns for the stored user, lets the user generate a referral code for one
 * campaign and share it as a link, and opens the referral history from the menu. onCreate reads
 * USUARIO_ID from shared preferences and starts the list request. Its callback builds an adapter
 * whose items mix campaigns with section entries, and the row click listener routes the generate
 * and share buttons. The generate callback writes the returned code into the matching row, or
 * reloads the whole list when no row matches. Both requests carry tags that onPause_onDestroy
 * cancels together.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.CampanhaIndicacaoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.CampanhaIndicacao;
import br.com.wellaren.cluberlibrary.prestador.classe.IndicacaoDE;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class CampanhaIndicacaoActivity extends BaseActivity {

    private static final String TAG = "CampanhaIndicacaoActivity";

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private CampanhaIndicacaoAdapter adapter;

    /**
     * Holds 0 when no USUARIO_ID is stored, and that 0 is still sent to the server by both the
     * list and the generate requests.
     */
    private long usuarioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campanha_indicacao);

        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.campanha_indicacao_progress);

        recyclerView = findViewById(R.id.campanha_indicacao_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        listarCampanhaIndicacao();
    }

    /**
     * Resets the screen before each request: the error view is hidden, the spinner is shown and
     * the adapter is detached. A retry from the error view therefore starts from a blank list.
     * tipoEntidadeID is fixed at 2. The request tag must match the one cancelled in
     * onPause_onDestroy.
     */
    private void listarCampanhaIndicacao() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "CampanhaIndicacao";

        Map<String, String> query = new HashMap<>();
        query.put("tipoEntidadeID", String.valueOf(2));
        query.put("usuarioID", String.valueOf(usuarioId));

        hideErrorView();

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, query,
                campanhaIndicacaoVolleyCallback, TAG, "CAMPANHA_INDICACAO_LISTAR");
    }

    /**
     * All three query values are appended to the URL, so the params map stays empty. The blocking
     * progress dialog shown here is dismissed by both outcomes of gerarIndicacaoVolleyCallback.
     */
    private void gerarIndicacao(@NonNull CampanhaIndicacao objCampanhaIndicacao) {
        showProgressDialog(activity, "", getString(R.string.msg_campanha_indicacao_gerar_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "CampanhaIndicacao/GerarIndicacao";
        url += "?campanhaIndicacaoID=" + objCampanhaIndicacao.getCampanhaIndicacaoID();
        url += "&tipoEntidadeID=2";
        url += "&usuarioID=" + usuarioId;

        HashMap<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                gerarIndicacaoVolleyCallback, TAG, "CAMPANHA_INDICACAO_CODIGO_GERAR");
    }

    /**
     * Builds the shared link as the admin URL, then "/1" or "/2" for target entity type 1 or 2,
     * then "/" and the code. Any other type adds no segment. For example, type 2 with code ABC
     * gives linkAdmin + "/2/ABC", and the same code and link are formatted into the share text.
     */
    private void compartilharCodigo(@NonNull CampanhaIndicacao objCampanhaIndicacao) {
        String linkAdmin = AppUtil.urlAdmin(activity, sharedPreferences, R.string.url_compartilhamento_app);
        String tipoUsuario = "";
        if (objCampanhaIndicacao.getPARA_TipoEntidadeID() == 1L)
            tipoUsuario = "/1";
        else if (objCampanhaIndicacao.getPARA_TipoEntidadeID() == 2L)
            tipoUsuario = "/2";
        String link = linkAdmin + tipoUsuario + "/" + objCampanhaIndicacao.getCodigo();

        String txtTitle = getString(R.string.msg_campanha_indicacao_share_title);
        String txtText = getString(R.string.msg_campanha_indicacao_share_text, objCampanhaIndicacao.getCodigo(), link);

        AppUtil.shareText(activity, txtTitle, txtText);
    }

    /**
     * The item is cast to CampanhaIndicacao before the view id is checked, so every click the
     * adapter forwards must carry a campaign, never a section entry.
     */
    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<Object>() {
        @Override
        public void onClickListener(View view, int position, Object item) {
            int id = view.getId();
            CampanhaIndicacao objCampanhaIndicacao = (CampanhaIndicacao) item;

            if (id == R.id.item_campanha_indicacao_btn_gerar) {
                gerarIndicacao(objCampanhaIndicacao);
            } else if (id == R.id.item_campanha_indicacao_btn_share) {
                compartilharCodigo(objCampanhaIndicacao);
            }
        }
    };

    private VolleyCallback campanhaIndicacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // getString throws JSONException when the key is absent, and onSuccess declares that
            // exception. When decodeJsonList returns null, the spinner is hidden but neither a
            // list nor the empty view is shown.
            List<CampanhaIndicacao> list = CampanhaIndicacao.decodeJsonList(jsonObject.getString("CampanhaIndicacao"));

            if (activity != null && list != null) {
                if (!list.isEmpty()) {
                    // Section entries are inserted among the campaigns, so adapter positions
                    // differ from positions in the decoded list. gerarIndicacaoVolleyCallback
                    // therefore searches the adapter's own list.
                    List<Object> items = CampanhaIndicacao.addSectionsToList(getResources(), list);
                    adapter = new CampanhaIndicacaoAdapter(activity, items, listClickListener, null);
                    recyclerView.setAdapter(adapter);
                } else {
                    showEmptyView(getString(R.string.msg_campanha_indicacao_load_vazio));
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "campanhaIndicacaoVolleyCallback: onError: " + errorMessage);

            progressBar.setVisibility(View.GONE);

            // The retry re-runs the whole list request, which hides this error view again before
            // loading.
            showErrorView(errorMessage, getString(R.string.msg_campanha_indicacao_load_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarCampanhaIndicacao();
                }
            });
        }
    };

    private VolleyCallback gerarIndicacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            // The dialog is dismissed first, so it closes even if decoding the response throws.
            dismissProgressDialog();

            IndicacaoDE objIndicacaoDE = IndicacaoDE.decodeJson(jsonObject.getString("IndicacaoDE"));

            // A value of -1 means no row matched. The scan skips section entries and compares
            // campaign IDs, and the first match wins.
            int position = -1;

            // Find the campaign the generated code belongs to; reload the list if it is not shown
            if (objIndicacaoDE != null) {
                CampanhaIndicacao objCampanhaIndicacao;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    Object objItem = adapter.getList().get(i);
                    if (objItem instanceof CampanhaIndicacao) {
                        objCampanhaIndicacao = (CampanhaIndicacao) objItem;
                        if (objIndicacaoDE.getCampanhaIndicacaoID() == objCampanhaIndicacao.getCampanhaIndicacaoID()) {
                            position = i;
                            break;
                        }
                    }
                }
            }

            // For example, with adapter items [section, campaign 5, campaign 7] and a returned
            // campaign ID of 7, position is 2. The code is set on campaign 7, and changeItem
            // refreshes only that row. A null decode or no match reloads the whole list.
            if (position > -1) {
                CampanhaIndicacao objCampanhaIndicacao = (CampanhaIndicacao) adapter.getList().get(position);
                objCampanhaIndicacao.setCodigo(objIndicacaoDE.getCodigo());
                adapter.changeItem(position, objCampanhaIndicacao);
            } else {
                listarCampanhaIndicacao();
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "gerarIndicacaoVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            // A failed generation only shows a toast, so the list on screen stays as it was.
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_campanha_indicacao_gerar_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Both tags are the ones passed to makeRequest in this activity, so a pending list or
        // generate request is cancelled under the shared TAG.
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG,
                "CAMPANHA_INDICACAO_LISTAR", "CAMPANHA_INDICACAO_CODIGO_GERAR");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_campanha_indicacao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the referral history screen. Every other menu item falls through to the base
        // class.
        if (id == R.id.menu_campanha_indicacao_historico) {
            startActivity(new Intent(activity, IndicacaoHistoricoActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
