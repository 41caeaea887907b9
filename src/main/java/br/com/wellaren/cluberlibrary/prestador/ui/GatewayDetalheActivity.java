/*
 * Shows the provider's available and pending gateway balances, taken from the dashboard response.
 * onCreate wires the receivables button and calls carregarDados(), which shows a progress dialog
 * and sends the GET. dashboardVolleyCallback then fills the two text views or shows the error
 * view, whose retry calls carregarDados() again. The button works whatever the load's outcome.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Dashboard;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * O saldo do prestador no gateway de pagamento (disponível e a liberar), aberto pelo bloco do
 * gateway no dashboard, com o acesso às unidades recebíveis.
 */
public class GatewayDetalheActivity extends BaseActivity {

    private static final String TAG = GatewayDetalheActivity.class.getSimpleName();

    private Activity activity;
    private TextView textSaldoDisponivel;
    private TextView textSaldoLiberar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_detalhe);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;

        textSaldoDisponivel = findViewById(R.id.gateway_detalhe_text_saldo_disponivel);
        textSaldoLiberar = findViewById(R.id.gateway_detalhe_text_saldo_liberar);

        // Opens the receivables screen with no extras. That screen does not depend on this load
        // having succeeded.
        findViewById(R.id.gateway_detalhe_btn_recebiveis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, GatewayUnidadesRecebiveisActivity.class));
            }
        });

        carregarDados();
    }

    /**
     * Os saldos do gateway vêm no dashboard do prestador.
     */
    private void carregarDados() {
        // Clears a previous error first, so a retry starts from the data view.
        hideErrorView();
        showProgressDialog(activity, "", getString(R.string.msg_gateway_detalhe_processando), true);

        // Read on every call, and 0 when no USUARIO_ID is stored. It goes in the query string, so
        // the parameter map sent is empty.
        long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).getLong("USUARIO_ID", 0);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Dashboard?prestadorID=" + usuarioId;

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, new HashMap<String, String>(),
                dashboardVolleyCallback, TAG, "DASHBOARD");
    }

    private VolleyCallback dashboardVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // Only the two gateway balances are used from the decoded dashboard. A missing
            // Dashboard key throws JSONException after the dialog is already dismissed.
            Dashboard objDashboard = Dashboard.decodeJson(result.getString("Dashboard"));

            // Both values go through the same valor format resource with the currency string as
            // its first argument, so the two texts are laid out alike.
            textSaldoDisponivel.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getSaldoGateway()));
            textSaldoLiberar.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getSaldoLiberarGateway()));
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "dashboardVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // The retry repeats the full load, including the progress dialog.
            showErrorView(errorMessage, getString(R.string.msg_gateway_detalhe_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels the dashboard request by its tag.
        VolleyController.getInstance(activity).cancelRequest(TAG, "DASHBOARD");
    }
}
