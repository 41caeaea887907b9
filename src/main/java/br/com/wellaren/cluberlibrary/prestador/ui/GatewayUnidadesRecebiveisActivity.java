/*
 * Shows the logged-in provider's receivables for a date range taken from two date fields, which
 * default to yesterday through 30 days ahead. onCreate wires the views and reads the user id from
 * shared preferences. On a fresh start, carregarTela fills the dates and loads; after recreation,
 * onRestoreInstanceState triggers the load instead. listarGatewayUnidadeRecebivel validates the
 * range, clears the list and sends one GET tagged so it can be cancelled. The callback then fills
 * the adapter or shows the empty or error view. mTasking blocks overlapping loads and is cleared
 * by the callback, by a failed validation and by a date change.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.GatewayUnidadeRecebivelAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Recebiveis;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class GatewayUnidadesRecebiveisActivity extends BaseActivity {
    private static final String TAG = GatewayUnidadesRecebiveisActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * True from the moment a request is sent until its callback runs or validation fails. While it
     * is set, listarGatewayUnidadeRecebivel does nothing.
     */
    private boolean mTasking = false;
    /**
     * Once set, stays true for the life of this activity instance, so the server's message dialog
     * appears at most once even across reloads caused by date changes.
     */
    private boolean exibiuMensagem = false;

    /**
     * Falls back to 0 when the preference is absent, and is still sent as prestadorID.
     */
    private long usuarioId;

    private DateEditText editFiltroDataInicio;
    private DateEditText editFiltroDataFim;

    /**
     * Both date fields share this listener, so changing either one reloads the whole list, also
     * while an earlier load is still running.
     */
    private DateEditText.OnDateSelectedListener editFiltroDateSelectedListener = new DateEditText.OnDateSelectedListener() {
        @Override
        public void onDateSelectedListener(View view, Date date) {
            // Clearing the guard first forces a new request. The call then cancels the earlier
            // request by its tag before sending the new one.
            mTasking = false;
            listarGatewayUnidadeRecebivel();
        }
    };

    private GatewayUnidadeRecebivelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gateway_unidades_recebiveis);
        setDisplayHomeAsUpEnabled(true, true);

        setupErrorView(R.id.error_view, R.id.view_data);

        activity = GatewayUnidadesRecebiveisActivity.this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        progressBar = findViewById(R.id.gateway_unidades_recebiveis_progress);
        recyclerView = findViewById(R.id.gateway_unidades_recebiveis_recyclerView);
        editFiltroDataInicio = findViewById(R.id.gateway_unidades_recebiveis_edit_filtro_data_inicio);
        editFiltroDataFim = findViewById(R.id.gateway_unidades_recebiveis_edit_filtro_data_fim);

        editFiltroDataInicio.setOnDateSelectedListener(editFiltroDateSelectedListener);
        editFiltroDataFim.setOnDateSelectedListener(editFiltroDateSelectedListener);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        carregarTela(savedInstanceState);
    }

    /**
     * Only a fresh start sets the defaults: start is today minus one day and end is today plus 30
     * days. For example, day 10 of a 31-day month gives day 9 through day 9 of the next month.
     * When a saved state exists nothing is loaded here, because onRestoreInstanceState does it.
     */
    private void carregarTela(Bundle savedInstanceState) {
        mTasking = false;

        if(savedInstanceState == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -1);
            Date dataInicio = cal.getTime();

            cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, 30);
            Date dataFim = cal.getTime();

            editFiltroDataInicio.setText(AppUtil.formatDate(dataInicio));
            editFiltroDataFim.setText(AppUtil.formatDate(dataFim));

            listarGatewayUnidadeRecebivel();
        }
    }

    private void listarGatewayUnidadeRecebivel() {
        if(!mTasking) {
            mTasking = true;

            VolleyController.getInstance(activity).cancelRequest(TAG, "GATEWAY_UNIDADE_RECEBIVEL");
            hideErrorView();

            // The list is cleared before validation, so an invalid range leaves an empty list
            // behind the message view.
            adapter = null;
            recyclerView.setAdapter(adapter);

            if(!validar()) {
                // Releasing the guard lets the next date change try again.
                mTasking = false;
                return;
            }

            progressBar.setVisibility(View.VISIBLE);

            // The texts are parsed again and reformatted with formatDateWeb for the server;
            // validar has already checked that both parse.
            String dataInicio = AppUtil.formatDateWeb(AppUtil.parseDate(editFiltroDataInicio.getText().toString()));
            String dataFim = AppUtil.formatDateWeb(AppUtil.parseDate(editFiltroDataFim.getText().toString()));

            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/UnidadesRecebiveis";

            Map<String, String> params = new HashMap<String, String>();
            params.put("prestadorID", String.valueOf(usuarioId));
            params.put("dataInicio", dataInicio);
            params.put("dataFim", dataFim);

            // The tag pair TAG plus "GATEWAY_UNIDADE_RECEBIVEL" matches both cancelRequest calls,
            // so pause, destroy and a newer load can all cancel this request.
            VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, gatewayUnidadeRecebivelVolleyCallback, TAG, "GATEWAY_UNIDADE_RECEBIVEL");
        }
    }

    /**
     * A range is valid when both fields parse and the start is not after the end; equal dates
     * pass. message is only set on failure, so the empty view appears exactly when false is
     * returned.
     */
    private boolean validar() {
        String message = null;
        boolean retorno = false;
        Date dataInicio = AppUtil.parseDate(editFiltroDataInicio.getText().toString());
        Date dataFim = AppUtil.parseDate(editFiltroDataFim.getText().toString());

        if(dataInicio != null && dataFim != null && !dataInicio.after(dataFim)) {
            retorno = true;
        } else {
            message = getString(R.string.msg_gateway_unidades_recebiveis_periodo_invalido);
        }

        if(!TextUtils.isEmpty(message)) {
            showEmptyView(message);
        }

        return retorno;
    }

    @Override
    protected void onPause_onDestroy() {
        // Drops any pending list request when the screen pauses or is destroyed.
        VolleyController.getInstance(activity).cancelRequest(TAG, "GATEWAY_UNIDADE_RECEBIVEL");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate skips loading when state is restored, so the list is reloaded here;
        // carregarTela has already cleared mTasking.
        listarGatewayUnidadeRecebivel();
    }

    private VolleyCallback gatewayUnidadeRecebivelVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);
            mTasking = false;

            Recebiveis recebiveis = Recebiveis.decodeJson(result.getString("Recebiveis"));

            if(activity != null) {
                // A null result or a null list shows the empty message and leaves no adapter set.
                if(recebiveis == null || recebiveis.getLstGatewayUnidadeRecebivel() == null) {
                    showEmptyView(getString(R.string.msg_gateway_unidades_recebiveis_listar_vazio));
                } else {
                    // The adapter is nulled before every request, so this normally builds a new
                    // one; the else branch only appends when an adapter with a list already
                    // exists.
                    if(adapter == null || adapter.getList() == null) {
                        adapter = new GatewayUnidadeRecebivelAdapter(activity, recebiveis.getLstGatewayUnidadeRecebivel());
                        recyclerView.setAdapter(adapter);

                        if (recebiveis.getLstGatewayUnidadeRecebivel().isEmpty()) {
                            showEmptyView(getString(R.string.msg_gateway_unidades_recebiveis_listar_vazio));
                        }
                    } else {
                        if (!recebiveis.getLstGatewayUnidadeRecebivel().isEmpty()) {
                            adapter.addAll(recebiveis.getLstGatewayUnidadeRecebivel());
                        }
                    }

                    // Requires the flag to be unset, the server to ask for the message, and the
                    // text to be non-empty. The dialog's button only closes it.
                    if (!exibiuMensagem && recebiveis.isExibeMensagem() && !recebiveis.getMensagem().isEmpty()) {
                        exibiuMensagem = true;

                        new AlertDialog.Builder(activity)
                                .setMessage(recebiveis.getMensagem())
                                .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "saldoHistoricoVolleyCallback: onError: " + errorMessage);

            progressBar.setVisibility(View.GONE);
            mTasking = false;

            showErrorView(errorMessage, getString(R.string.msg_gateway_unidades_recebiveis_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listarGatewayUnidadeRecebivel();
                }
            });
        }
    };
}
