/*
 * Shows a paged referral history for the logged-in user within a date range that defaults to the
 * last 7 days through now. Pages of up to LIMIT_ITENS items are requested by the id of the last
 * item already loaded. The scroll listener asks for the next page once the last row is fully
 * visible. ultimoId of 0 means a fresh load: the list is reset, the range validated and the
 * progress bar shown. Any other value appends a page. mTasking and mAllItemsLoaded, set by the
 * callbacks, keep the scroll listener from overlapping requests or asking past the end.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.IndicacaoHistoricoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.IndicacaoHistorico;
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

public class IndicacaoHistoricoActivity extends BaseActivity {
    private static final String TAG = IndicacaoHistoricoActivity.class.getSimpleName();

    /**
     * Page size, sent as qtdRetorno.
     */
    private final static int LIMIT_ITENS = 50;

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private boolean mTasking = false;
    /**
     * Set when a page comes back with zero items, which stops scrolling from requesting more; a
     * fresh load clears it.
     */
    private boolean mAllItemsLoaded = false;

    private long usuarioId;
    /**
     * Id of the last item loaded, sent as ultimoID; 0 asks for the first page.
     */
    private long ultimoId;
    private DateEditText editFiltroDataInicio;
    private DateEditText editFiltroDataFim;

    private DateEditText.OnDateSelectedListener editFiltroDateSelectedListener = new DateEditText.OnDateSelectedListener() {
        @Override
        public void onDateSelectedListener(View view, Date date) {
            // Resetting to 0 makes the next call a fresh load. That load runs even while a page is
            // in flight and cancels the pending page.
            ultimoId = 0;
            listarIndicacaoHistorico();
        }
    };

    private IndicacaoHistoricoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_indicacao_historico);
        setDisplayHomeAsUpEnabled(true, true);

        setupErrorView(R.id.error_view, R.id.view_data);

        activity = IndicacaoHistoricoActivity.this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.indicacao_historico_progress);
        recyclerView = findViewById(R.id.indicacao_historico_recyclerView);
        editFiltroDataInicio = findViewById(R.id.indicacao_historico_edit_filtro_data_inicio);
        editFiltroDataFim = findViewById(R.id.indicacao_historico_edit_filtro_data_fim);

        editFiltroDataInicio.setOnDateSelectedListener(editFiltroDateSelectedListener);
        editFiltroDataFim.setOnDateSelectedListener(editFiltroDateSelectedListener);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(scrollListener);

        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        carregarTela(savedInstanceState);
    }

    /**
     * A fresh start sets the range from today minus 7 days to the current moment and loads the
     * first page. After recreation, onRestoreInstanceState loads instead.
     */
    private void carregarTela(Bundle savedInstanceState) {
        mTasking = false;

        if(savedInstanceState == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -7);

            Date dataInicio = cal.getTime();
            Date dataFim = new Date();

            editFiltroDataInicio.setText(AppUtil.formatDate(dataInicio));
            editFiltroDataFim.setText(AppUtil.formatDate(dataFim));

            listarIndicacaoHistorico();
        }
    }

    private void listarIndicacaoHistorico() {
        // The call goes ahead when idle, or for a fresh load even when busy. A next-page call
        // while busy is dropped.
        if(!mTasking || ultimoId == 0) {
            mTasking = true;

            VolleyController.getInstance(activity).cancelRequest(TAG, "INDICACAO_HISTORICO");
            hideErrorView();

            // Only the first page clears the list, validates and shows the progress bar. Later
            // pages append without a spinner.
            if(ultimoId == 0) {
                mAllItemsLoaded = false;

                adapter = null;
                recyclerView.setAdapter(adapter);

                if(!validar()) {
                    // Releasing the guard lets a later date change try again.
                    mTasking = false;
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);
            }

            String dataInicio = AppUtil.formatDateWeb(AppUtil.parseDate(editFiltroDataInicio.getText().toString()));
            String dataFim = AppUtil.formatDateWeb(AppUtil.parseDate(editFiltroDataFim.getText().toString()));

            String url = AppConfig.Defaults.getServerUrlWebservices() + "IndicacaoHistorico";

            Map<String, String> params = new HashMap<String, String>();
            params.put("tipoEntidadeID", String.valueOf(2));
            params.put("usuarioID", String.valueOf(usuarioId));
            params.put("dataInicio", dataInicio);
            params.put("dataFim", dataFim);
            params.put("qtdRetorno", String.valueOf(LIMIT_ITENS));
            // Sends ultimoID as the paging cursor; 0 asks for the first page.
            params.put("ultimoID", String.valueOf(ultimoId));

            VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, indicacaoHistoricoVolleyCallback, TAG, "INDICACAO_HISTORICO");
        }
    }

    /**
     * A range is valid when both fields parse and the start is not after the end; equal dates
     * pass. On failure it shows the empty view with a message and returns false.
     */
    private boolean validar() {
        String message = null;
        boolean retorno = false;
        Date dataInicio = AppUtil.parseDate(editFiltroDataInicio.getText().toString());
        Date dataFim = AppUtil.parseDate(editFiltroDataFim.getText().toString());

        if(dataInicio != null && dataFim != null && !dataInicio.after(dataFim)) {
            retorno = true;
        } else {
            message = getString(R.string.msg_indicacao_historico_periodo_invalido);
        }

        if(!TextUtils.isEmpty(message)) {
            showEmptyView(message);
        }

        return retorno;
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels any pending history request when the screen pauses or is destroyed.
        VolleyController.getInstance(activity).cancelRequest(TAG, "INDICACAO_HISTORICO");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate skips loading when state is restored, so loading starts here with the current
        // ultimoId.
        listarIndicacaoHistorico();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Fires on every scroll. For example, with 50 loaded items, the next page is requested
            // when position 49 is fully visible, because 49 + 1 equals 50.
            super.onScrolled(recyclerView, dx, dy);

            if(adapter != null) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                final List<IndicacaoHistorico> list = adapter.getList();
                if (list != null) {
                    if (list.size() == linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1) {
                        // Checking mTasking stops repeated scroll events from sending duplicate
                        // page requests while one is pending.
                        if (!mTasking && !mAllItemsLoaded) {
                            // The cursor becomes the id of the last loaded item, so the server
                            // returns the items after it.
                            ultimoId = list.get(list.size() - 1).getIndicacaoHistoricoID();
                            listarIndicacaoHistorico();
                        }
                    }
                }
            }
        }
    };

    private VolleyCallback indicacaoHistoricoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);
            mTasking = false;

            List<IndicacaoHistorico> list = IndicacaoHistorico.decodeJsonList(result.getString("IndicacaoHistorico"));

            if(activity != null && list != null) {
                // Only an empty page marks the end. After a final partial page, one more request
                // is sent, returns zero items and sets the flag.
                mAllItemsLoaded = list.size() == 0;

                // The adapter is null for a first page, since a fresh load clears it, so the page
                // becomes a new adapter. Later pages go to addAll.
                if(adapter == null || adapter.getList() == null) {
                    adapter = new IndicacaoHistoricoAdapter(activity, list);
                    recyclerView.setAdapter(adapter);

                    if (list.isEmpty()) {
                        showEmptyView(getString(R.string.msg_indicacao_historico_listar_vazio));
                    }
                } else {
                    if(!list.isEmpty()) {
                        adapter.addAll(list);
                    }
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "indicacaoHistoricoVolleyCallback: onError: " + errorMessage);

            progressBar.setVisibility(View.GONE);
            mTasking = false;

            showErrorView(errorMessage, getString(R.string.msg_indicacao_historico_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarIndicacaoHistorico();
                }
            });
        }
    };
}
