/*
 * Shows a provider's balance history between two dates, fetched from a web service in pages.
 * onCreate wires the views, the two date listeners and the scroll listener, then carregarTela
 * fills a default last-seven-days range and asks for the first page. Paging is keyed by ultimoId:
 * 0 starts a fresh list (adapter cleared, dates validated), and any other value is the id of the
 * last row shown, which the server uses to return the next page of up to 50 rows. The request
 * method, the response callback and the scroll listener share mTasking and mAllItemsLoaded, which
 * block overlapping requests and requests past the end. Changing either date restarts from the
 * first page, and pausing or leaving the screen cancels the pending request.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.SaldoHistoricoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.SaldoHistorico;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.DateEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class SaldoHistoricoActivity extends BaseActivity {

    private static final String TAG = SaldoHistoricoActivity.class.getSimpleName();
    /**
     * Page size, sent to the service as qtdRetorno.
     */
    private static final int LIMIT_ITENS = 50;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView labelItemValor;
    private TextView labelItemSaldo;
    private DateEditText editFiltroDataInicio;
    private DateEditText editFiltroDataFim;

    private SaldoHistoricoAdapter adapter;

    private long usuarioId;

    /**
     * Paging cursor sent as ultimoID: 0 means the next request rebuilds the list from scratch,
     * otherwise it holds the id of the last row already shown.
     */
    private long ultimoId;
    /**
     * True while a request is pending; it is cleared in both callbacks and when validation rejects
     * a fresh load.
     */
    private boolean mTasking = false;
    /**
     * Set once a page comes back empty, so the scroll listener stops asking for more; a fresh load
     * resets it.
     */
    private boolean mAllItemsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_historico);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.saldo_historico_progress);
        recyclerView = findViewById(R.id.saldo_historico_recyclerView);
        labelItemValor = findViewById(R.id.saldo_historico_text_valor_label);
        labelItemSaldo = findViewById(R.id.saldo_historico_text_saldo_label);
        editFiltroDataInicio = findViewById(R.id.saldo_historico_edit_filtro_data_inicio);
        editFiltroDataFim = findViewById(R.id.saldo_historico_edit_filtro_data_fim);

        editFiltroDataInicio.setOnDateSelectedListener(editFiltroDateSelectedListener);
        editFiltroDataFim.setOnDateSelectedListener(editFiltroDateSelectedListener);

        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        // Falls back to 0 when no id is stored, and that value is still sent as prestadorID.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        carregarTela(savedInstanceState);
    }

    private void carregarTela(Bundle savedInstanceState) {
        labelItemValor.setText(getString(R.string.saldo_historico_item_valor, getString(R.string.moeda)));
        labelItemSaldo.setText(getString(R.string.saldo_historico_item_saldo, getString(R.string.moeda)));

        mTasking = false;
        // On recreation the dates are not reset here; onRestoreInstanceState makes the request
        // after the saved state is restored.
        if(savedInstanceState == null) {
            final Calendar cal = Calendar.getInstance();
            // The default range runs from seven days before now up to now.
            cal.add(Calendar.DATE, -7);
            final Date dataInicio = cal.getTime();
            final Date dataFim = new Date();
            editFiltroDataInicio.setText(AppUtil.formatDate(dataInicio));
            editFiltroDataFim.setText(AppUtil.formatDate(dataFim));

            listarSaldoHistorico();
        }
    }

    /**
     * The first page is requested when ultimoId is 0 and later pages otherwise; a later page is
     * not requested while another request is in flight.
     */
    private void listarSaldoHistorico() {
        if (!mTasking || ultimoId == 0) {
            mTasking = true;

            final VolleyController volleyControllerInstance = VolleyController.getInstance(activity);
            // Any pending request under the same tags is cancelled before the new one is sent.
            volleyControllerInstance.cancelRequest(TAG, "SALDO_HISTORICO");

            hideErrorView();
            if (ultimoId == 0) {
                mAllItemsLoaded = false;
                // Dropping the adapter makes the success callback build a new list instead of
                // appending to the old one.
                adapter = null;
                recyclerView.setAdapter(null);

                // Only a fresh load is validated; later pages come from a range that was already
                // accepted, since a date change resets ultimoId to 0.
                if (!validar()) {
                    mTasking = false;
                    return;
                }

                // The progress bar is shown only for the first page; later pages load quietly
                // below the list.
                progressBar.setVisibility(View.VISIBLE);
            }

            // The dates are parsed again from the fields for every page, so each page uses the
            // filter currently on screen.
            final Date diaInicio = AppUtil.parseDate(editFiltroDataInicio.getText().toString());
            final String dataInicio = AppUtil.formatDateWeb(diaInicio);

            final Date diaFim = AppUtil.parseDate(editFiltroDataFim.getText().toString());
            final String dataFim = AppUtil.formatDateWeb(diaFim);

            final String url = AppConfig.Defaults.getServerUrlWebservices() + "SaldoPrestadorHistorico";

            Map<String, String> params = new HashMap<>();
            params.put("prestadorID", String.valueOf(usuarioId));
            params.put("dataInicio", dataInicio);
            params.put("dataFim", dataFim);
            params.put("qtdRetorno", String.valueOf(LIMIT_ITENS));
            params.put("ultimoID", String.valueOf(ultimoId));

            volleyControllerInstance.makeRequest(
                    Request.Method.GET, url, params, saldoHistoricoVolleyCallback,
                    TAG, "SALDO_HISTORICO"
            );
        }
    }

    private boolean validar() {
        boolean valid = true;

        final Date diaInicio = AppUtil.parseDate(editFiltroDataInicio.getText().toString());
        final Date diaFim = AppUtil.parseDate(editFiltroDataFim.getText().toString());

        String message = null;
        // Rejects a field that does not parse (parseDate gives null) or a start after the end;
        // equal start and end dates are accepted.
        if (diaInicio == null || diaFim == null || diaInicio.after(diaFim)) {
            message = getString(R.string.msg_saldo_historico_periodo_invalido);
            valid = false;
        }

        if (!TextUtils.isEmpty(message)) {
            showEmptyView(message);
        }

        return valid;
    }


    private VolleyCallback saldoHistoricoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);
            mTasking = false;

            // getString throws JSONException when the key is missing, and that exception leaves
            // onSuccess.
            final List<SaldoHistorico> saldoHistoricoList = SaldoHistorico.decodeJsonList(result.getString("SaldoHistorico"));
            if (activity != null && saldoHistoricoList != null) {
                // Only an empty page marks the end: with 120 rows, pages of 50, 50 and 20 arrive,
                // and the next scroll to the bottom fetches an empty page that sets this flag.
                mAllItemsLoaded = saldoHistoricoList.size() == 0;

                // Having no adapter means this response is a first page.
                if (adapter == null || adapter.getList() == null) {
                    adapter = new SaldoHistoricoAdapter(activity, saldoHistoricoList);
                    recyclerView.setAdapter(adapter);

                    if (saldoHistoricoList.isEmpty()) {
                        showEmptyView(getString(R.string.msg_saldo_historico_listar_vazio));
                    }
                } else {
                    if (!saldoHistoricoList.isEmpty()) {
                        adapter.addAll(saldoHistoricoList);
                    }
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "saldoHistoricoVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);
            mTasking = false;

            showErrorView(errorMessage, getString(R.string.msg_saldo_historico_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarSaldoHistorico();
                }
            });
        }
    };

    private DateEditText.OnDateSelectedListener editFiltroDateSelectedListener = new DateEditText.OnDateSelectedListener() {
        @Override
        public void onDateSelectedListener(View view, Date date) {
            // Any date change restarts paging from the first page.
            ultimoId = 0;
            listarSaldoHistorico();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (adapter != null) {
                final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                final List<SaldoHistorico> list = adapter.getList();

                // Fires when the last row is fully visible: with 50 rows loaded, a last completely
                // visible position of 49 gives 49 + 1 == 50.
                if (list != null && list.size() == (llm.findLastCompletelyVisibleItemPosition() + 1)) {
                    if (!mTasking && !mAllItemsLoaded) {
                        // The id of the last loaded row becomes the cursor for the next page.
                        ultimoId = list.get(list.size() - 1).getSaldoHistoricoID();
                        listarSaldoHistorico();
                    }
                }
            }
        }
    };

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(TAG, "SALDO_HISTORICO");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated activity starts with ultimoId at 0, so this call loads the first page from
        // the restored dates.
        listarSaldoHistorico();
    }
}
