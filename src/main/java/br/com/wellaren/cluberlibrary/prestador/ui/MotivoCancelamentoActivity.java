/*
 * Lets a provider choose a cancellation reason for a service request and record it on the server.
 * On creation the screen loads the reasons with a GET and shows them in a RecyclerView, or shows
 * an empty view or an error view with retry. Clicking OK reads the selection from the adapter and
 * POSTs the request, reason and provider IDs as query parameters. On success the screen closes; on
 * failure an alert appears. Both request tags are cancelled in onPause_onDestroy.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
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
import br.com.wellaren.cluberlibrary.prestador.adapter.MotivoCancelamentoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.MotivoCancelamento;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;

import com.android.volley.Request;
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

public class MotivoCancelamentoActivity extends BaseActivity
{
    private static final String TAG = MotivoCancelamentoActivity.class.getSimpleName();

    private Activity activity;

    /**
     * Arrives under SolicitacaoPrestador.EXTRA_KEY and supplies the solicitacaoID and prestadorID
     * sent to the server.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;
    /**
     * Set from the adapter's selection on each OK click and then read by AlterarSolicitacaoHist.
     */
    private MotivoCancelamento objMotivoCancelamento;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Stays null until a non-empty list has loaded; the OK listener checks for that.
     */
    private MotivoCancelamentoAdapter adapter;

    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motivo_cancelamento);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;

        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);

        progressBar = findViewById(R.id.motivo_cancelamento_progress);
        recyclerView = findViewById(R.id.motivo_cancelamento_recyclerView);

        btnOk = findViewById(R.id.motivo_cancelamento_btn_ok);
        btnOk.setOnClickListener(btnOkClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity, LinearLayoutManager.VERTICAL, 16, 16));

        // Starts the first load as soon as the views and layout manager are ready.
        listarMotivos();

    }
    @Override
    protected void onPause_onDestroy() {
        // Cancels both tags this screen uses, the list load and the reason submit, so neither
        // callback runs after the screen goes away.
        VolleyController.getInstance(activity).cancelRequest(TAG,
                "MOTIVO_CANCELAMENTO",
                "MOTIVO_CANCELAMENTO_INCLUIR");
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private View.OnClickListener btnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no adapter yet, for example while loading or when the list came back empty, the
            // selection is treated as null and the user gets the "not selected" toast.
            objMotivoCancelamento = (adapter != null ? adapter.getSelectedItem() : null);

            if(objMotivoCancelamento == null){
                Toast.makeText(activity, getString(R.string.msg_motivo_cancelamento_nao_selecionado), Toast.LENGTH_LONG).show();
            } else {
                AlterarSolicitacaoHist();
            }
        }
    };
    // LISTAR *******************************************************************
    private VolleyCallback motivosVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {

            // Hides the spinner before parsing so it is gone even if getJSONArray throws on a
            // missing "MotivosCancelamento" field.
            progressBar.setVisibility(View.GONE);
            JSONArray jsonArray = result.getJSONArray("MotivosCancelamento");

            // A TypeToken keeps the element type MotivoCancelamento, which ArrayList.class alone
            // would lose to type erasure.
            Type collectionType = new TypeToken<ArrayList<MotivoCancelamento>>(){}.getType();
            Gson gson = new Gson();
            final List<MotivoCancelamento> listMotivosCancelamento = gson.fromJson(jsonArray.toString(), collectionType);

            if (activity == null || listMotivosCancelamento == null){
                return;
            }

            // The adapter is created only for a non-empty list; otherwise the empty view shows
            // instead.
            if(!listMotivosCancelamento.isEmpty()){
                adapter = new MotivoCancelamentoAdapter(activity, listMotivosCancelamento);
                recyclerView.setAdapter(adapter);
            } else {
                showEmptyView(getString(R.string.msg_motivo_cancelamento_listar_vazio));
            }
        }
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "valoresVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            // The retry button re-runs listarMotivos, which hides this error view and shows the
            // spinner again.
            showErrorView(errorMessage, getString(R.string.msg_motivo_cancelamento_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarMotivos();
                }
            });
        }
    };
    /**
     * Clears any error view, shows the spinner and detaches the current adapter so an old list is
     * not visible during the reload.
     */
    private void listarMotivos(){

        hideErrorView();

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "MotivoCancelamento" + "/GetMotivosCancelamento";

        Map<String, String> params = new HashMap<>();

        // The constant 2 matches the DeTipoEntidadeID that MensagemChatTemplateActivity sends.
        params.put("tipoEntidadeID", String.valueOf(2));
        // solicitacaoID is sent only when a request came in the intent.
        if(objSolicitacaoPrestador != null) {
            params.put("solicitacaoID", String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()));
        }

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET,
                url,
                params,
                motivosVolleyCallback,
                TAG,
                "MOTIVO_CANCELAMENTO");
    }
    // ALTERAR ******************************************************************
    private VolleyCallback alterarVolleyCallback = new VolleyCallback() {
        // Closes the screen without calling setResult.
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();
            finish();
        }
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "alterarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            if (activity == null){
                return;
            }

            String mensagemErro = errorMessage.getMessageOrDefault(getString(R.string.msg_motivo_cancelamento_erro_default));
            AppUtil.showAlertDialogOK(activity, mensagemErro);
        }
    };
    /**
     * Builds the IDs into the query string and sends an empty body. For example, request 10,
     * reason 3 and provider 7 give "...?solicitacaoID=10&motivoCancelamentoID=3&prestadorID=7".
     */
    private void AlterarSolicitacaoHist() {

        String url = AppConfig.Defaults.getServerUrlWebservices() + "MotivoCancelamento" + "/AlterarSolicitacaoHist";

        url += "?solicitacaoID=" +  String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
        url += "&motivoCancelamentoID=" + String.valueOf(objMotivoCancelamento.getMotivoCancelamentoID());
        url += "&prestadorID=" + String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getPrestadorID());

        HashMap<String, String> params = new HashMap<>();

        // Opens the progress dialog just before sending; both callbacks close it.
        showProgressDialog(activity, "", getString(R.string.msg_motivo_cancelamento_processando), true);

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST,
                url,
                params,
                alterarVolleyCallback,
                TAG,
                "MOTIVO_CANCELAMENTO_INCLUIR");
    }
    // **************************************************************************
}
