/*
 * Shows a dashboard for the user id kept in shared preferences: earnings for the day, week and
 * month, a balance, accepted-job percentage, points, suspensions, referral exemptions, gateway
 * balances and a settlement-type panel. onCreateView binds the views, reads the feature flags and
 * the id, and calls carregarDados, which sends a GET request. dashboardVolleyCallback decodes the
 * reply into objDashboard and exibirDados renders it. The withdraw and settlement buttons then act
 * on that same object. The fragment reloads when a settlement screen returns RESULT_OK or when a
 * local "ACTION_ATUALIZAR_USUARIO" broadcast carries EXTRA_REFRESH true; that receiver is
 * registered only after the first successful load.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Dashboard;
import br.com.wellaren.cluberlibrary.prestador.classe.PedidoSaque;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.ui.DashboardDetalheTabActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.GatewayDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.PixHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.PontosHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.PrePagoPeriodoAdicionarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SaldoAcertoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SaldoAdicionarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SaldoHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SuspensaoHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Screen state lives in the bound views and in objDashboard. Every network reply arrives through
 * one of the two VolleyCallback fields below.
 */
public class DashboardFragment extends BaseFragment {

    /**
     * Serves as the log tag and as the request tag that onPause_onDestroy uses to cancel both
     * tagged requests.
     */
    private static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Boolean extra read by mAtualizarReceiver. A broadcast without it counts as false and does
     * not trigger a reload.
     */
    public static final String EXTRA_REFRESH = "EXTRA_REFRESH";

    /**
     * Shared request code for all three settlement screens, so onActivityResult handles them the
     * same way.
     */
    public static final int REQUEST_SALDO = 1002;

    /**
     * Captured in onCreateView and used afterwards as the Context for intents, dialogs, Volley and
     * LocalBroadcastManager.
     */
    private Activity activity;

    private TextView textValorDia;
    private TextView textValorSemana;
    private TextView textValorMes;
    private TextView textSaldo;
    private TextView textJobAceitou;
    private TextView textPontos;
    private TextView textSuspensoes;
    private TextView textIndicacaoIsencao;
    private TextView textValorSemanaLabel;
    private Button btnDetalheSemanal;
    private TextView labelLimiteNegativo;
    private TextView labelValorPagar;
    private TextView labelPeriodicidade;
    private TextView textTipoAcerto;
    private TextView textLimiteNegativo;
    private TextView textValorPagar;
    private TextView textPeriodicidade;
    private TextView textSaldoGateway;
    private TextView textSaldoLiberarGateway;
    private Button btnPrePago;
    private Button btnPosPago;
    private Button btnPrePagoPeriodicidade;
    private Button btnRetirarSaldo;
    private ViewGroup layoutTipoAcerto;
    private ViewGroup layoutRetirarSaldo;
    private ViewGroup layoutPontuacao;
    private ViewGroup layoutIndicacao;
    private TextView labelRetirarSaldoValorMinimo;
    private ViewGroup layoutSaldoGateway;
    private ViewGroup layoutPixHistorico;
    private TextView textPixHistorico;
    private TextView textSaldoGatewayArrow;

    /**
     * Null until the first dashboard response decodes. The withdraw and settlement buttons read
     * it, and they only become visible or enabled inside exibirDados, after it has been set.
     */
    private Dashboard objDashboard;

    /**
     * Read in onCreateView before carregarDados builds its URL. It falls back to 0 when the
     * preference is missing, and that 0 is then sent as prestadorID.
     */
    private long usuarioId;

    /**
     * These three flags come from preferences once per view creation and decide in exibirDados
     * whether the withdraw, points and referral sections appear.
     */
    private boolean exibeRetirarSaldoPrestador;
    private boolean utilizaSuspensao;
    private boolean utilizaIndicacao;

    /**
     * Guards the one-time registration in dashboardVolleyCallback, because every successful reload
     * runs the same code.
     */
    private boolean mAtualizarReceiverRegistered = false;

    private SharedPreferences sharedPreferences;

    /**
     * All views and flags must be bound before carregarDados runs, because its callbacks touch
     * them and its URL uses usuarioId.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Hands the error view and the data view to BaseFragment, whose showErrorView and
        // hideErrorView switch between them.
        setupErrorView(rootView, R.id.error_view, R.id.view_data);

        activity = getActivity();

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());

        textValorDia = rootView.findViewById(R.id.dashboard_text_valor_dia);
        textValorSemana = rootView.findViewById(R.id.dashboard_text_valor_semana);
        textValorMes = rootView.findViewById(R.id.dashboard_text_valor_mes);
        textSaldo = rootView.findViewById(R.id.dashboard_text_saldo);
        textJobAceitou = rootView.findViewById(R.id.dashboard_text_job_aceitou);
        textPontos = rootView.findViewById(R.id.dashboard_text_pontos);
        textSuspensoes = rootView.findViewById(R.id.dashboard_text_suspensoes);
        textIndicacaoIsencao = rootView.findViewById(R.id.dashboard_text_indicacao_isencao);
        textValorSemanaLabel = rootView.findViewById(R.id.dashboard_text_valor_semana_label);
        btnDetalheSemanal = rootView.findViewById(R.id.dashboard_btn_detalhe_semanal);
        labelLimiteNegativo = rootView.findViewById(R.id.dashboard_text_limite_negativo_label);
        labelValorPagar = rootView.findViewById(R.id.dashboard_text_valor_pagar_label);
        labelPeriodicidade = rootView.findViewById(R.id.dashboard_text_periodicidade_label);
        textTipoAcerto = rootView.findViewById(R.id.dashboard_text_tipo_acerto);
        textLimiteNegativo = rootView.findViewById(R.id.dashboard_text_limite_negativo);
        textValorPagar = rootView.findViewById(R.id.dashboard_text_valor_pagar);
        textPeriodicidade = rootView.findViewById(R.id.dashboard_text_periodicidade);
        textSaldoGateway = rootView.findViewById(R.id.dashboard_text_gateway_saldo_disponivel);
        textSaldoLiberarGateway = rootView.findViewById(R.id.dashboard_text_gateway_saldo_liberar);
        textPixHistorico = rootView.findViewById(R.id.dashboard_text_pix_historico);
        textSaldoGatewayArrow = rootView.findViewById(R.id.dashboard_text_saldo_gateway_arrow);
        btnPrePago = rootView.findViewById(R.id.dashboard_btn_pre_pago);
        btnPosPago = rootView.findViewById(R.id.dashboard_btn_pos_pago);
        btnPrePagoPeriodicidade = rootView.findViewById(R.id.dashboard_btn_pre_pago_periodicidade);
        btnRetirarSaldo = rootView.findViewById(R.id.dashboard_btn_retirar_saldo);
        layoutTipoAcerto = rootView.findViewById(R.id.dashboard_layout_tipo_acerto);
        layoutRetirarSaldo = rootView.findViewById(R.id.dashboard_layout_retirar_saldo_frame);
        layoutPontuacao = rootView.findViewById(R.id.dashboard_layout_pontuacao);
        layoutIndicacao = rootView.findViewById(R.id.dashboard_layout_indicacao);
        labelRetirarSaldoValorMinimo = rootView.findViewById(R.id.dashboard_text_retirar_saldo_valor_minimo);
        layoutSaldoGateway = rootView.findViewById(R.id.dashboard_layout_saldo_gateway_frame);
        layoutPixHistorico = rootView.findViewById(R.id.dashboard_layout_pix_historico);

        // The balance, points and suspension values open their history screens. The gateway frame
        // gets its listener later, and only when the response allows it.
        textSaldo.setOnClickListener(textSaldoClickListener);
        textPontos.setOnClickListener(textPontosClickListener);
        textSuspensoes.setOnClickListener(textSuspensoesClickListener);

        btnDetalheSemanal.setOnClickListener(btnDetalheSemanalClickListener);
        textValorSemanaLabel.setOnClickListener(btnReceitaSemanalInfoClickListener);
        btnPrePago.setOnClickListener(btnPrePagoClickListener);
        btnPosPago.setOnClickListener(btnPosPagoClickListener);
        btnPrePagoPeriodicidade.setOnClickListener(btnPrePagoPeriodicidadeClickListener);
        btnRetirarSaldo.setOnClickListener(btnRetirarSaldoClickListener);
        textPixHistorico.setOnClickListener(textPixHistoricoClickListener);

        // Preference keys are plain strings that other code must write with the same spelling.
        // Each missing boolean defaults to false, which hides its feature.
        exibeRetirarSaldoPrestador = sharedPreferences.getBoolean("EXIBE_RETIRAR_SALDO_PRESTADOR", false);
        utilizaSuspensao = sharedPreferences.getBoolean("UTILIZA_SUSPENSAO", false);
        utilizaIndicacao = sharedPreferences.getBoolean("UTILIZA_INDICACAO", false);
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        // Starts the first load. The result comes back on dashboardVolleyCallback.
        carregarDados();

        return rootView;

    }

    private View.OnClickListener textSaldoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(activity, SaldoHistoricoActivity.class));
        }
    };

    private View.OnClickListener textPontosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(activity, PontosHistoricoActivity.class));
        }
    };

    private View.OnClickListener textSuspensoesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(activity, SuspensaoHistoricoActivity.class));
        }
    };

    private View.OnClickListener btnDetalheSemanalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(activity, DashboardDetalheTabActivity.class));
        }
    };

    private View.OnClickListener btnReceitaSemanalInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The weekly-earnings label works as an info button that opens a dialog with
            // explanatory text.
            AppUtil.showAlertDialog(activity, R.string.dashboard_valor_semana_info);
        }
    };

    private View.OnClickListener btnPrePagoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(activity, SaldoAdicionarActivity.class);
            // The result is handled in onActivityResult, which reloads the dashboard when this
            // screen returns RESULT_OK.
            startActivityForResult(i, REQUEST_SALDO);

        }
    };

    private View.OnClickListener btnPosPagoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(activity, SaldoAcertoActivity.class);
            // Passes the loaded Dashboard so the settlement screen can use its values.
            // objDashboard is non-null here because this button is shown only after a successful
            // load.
            i.putExtra(Dashboard.EXTRA_KEY, objDashboard);
            startActivityForResult(i, REQUEST_SALDO);

        }
    };

    private View.OnClickListener btnPrePagoPeriodicidadeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(activity, PrePagoPeriodoAdicionarActivity.class);
            i.putExtra(Dashboard.EXTRA_KEY, objDashboard);
            startActivityForResult(i, REQUEST_SALDO);

        }
    };

    private View.OnClickListener btnRetirarSaldoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Withdrawal needs an explicit confirmation. Cancel dismisses the dialog and sends no
            // request.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_dashboard_retirar_saldo)
                    .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            retirarSaldo();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();

        }
    };

    private View.OnClickListener textPixHistoricoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(activity, PixHistoricoActivity.class));
        }
    };

    private View.OnClickListener layoutSaldoGatewayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(activity, GatewayDetalheActivity.class));
        }
    };

    private void carregarDados() {

        // Hides every settlement-type view and resets the withdraw frame, so stale data from an
        // earlier load stays hidden while this request runs or if it fails.
        resetTipoAcerto();
        hideErrorView();
        layoutTipoAcerto.setVisibility(View.GONE);
        layoutRetirarSaldo.setVisibility(View.GONE);

        // Day, week and month values show just the currency resource as a placeholder until the
        // response arrives.
        textValorDia.setText(R.string.moeda);
        textValorSemana.setText(R.string.moeda);
        textValorMes.setText(R.string.moeda);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Dashboard?prestadorID=" + usuarioId;

        HashMap<String, String> params = new HashMap<>();

        // GET with an empty parameter map, because the id travels in the query string. The
        // "DASHBOARD" name lets onPause_onDestroy cancel this request.
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, dashboardVolleyCallback, TAG, "DASHBOARD");

    }

    private void retirarSaldo() {

        hideErrorView();

        // Sends the balance from the last loaded dashboard as the amount in the query string. Its
        // text comes from string concatenation of the double, so 150.5 becomes "150.5". This
        // method runs only from the confirmation dialog of a button that exibirDados made visible.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/DashboardPedidoSaque?prestadorID=" + usuarioId + "&saldo=" + objDashboard.getSaldo();

        HashMap<String, String> params = new HashMap<>();

        // POST with an empty parameter map. The reply goes to dashboardRetirarSaldoVolleyCallback,
        // and the dashboard is not reloaded afterwards.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, dashboardRetirarSaldoVolleyCallback, TAG, "DASHBOARD_RETIRAR_SALDO");

    }

    // Tipo de acerto: 1 = pré-pago (saldo), 2 = pós-pago (valor), 3 = pré-pago (período)
    private void exibirDados() {

        // Formats money as the valor resource with the currency resource and the number as
        // arguments. The same pattern is used for every amount below.
        textSaldo.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getSaldo()));

        layoutRetirarSaldo.setVisibility(View.GONE);

        // The withdraw frame appears only when the preference flag is on and the settlement type
        // is 1, 2 or 3. Any other type leaves it hidden.
        if (exibeRetirarSaldoPrestador &&
                (objDashboard.getTipoAcertoID() == 1L || objDashboard.getTipoAcertoID() == 2L || objDashboard.getTipoAcertoID() == 3L)) {

            double valorRetirarSaldoMinimo;

            // Type 2 uses the post-paid minimum and types 1 and 3 use the pre-paid minimum.
            if (objDashboard.getTipoAcertoID() == 2L) {
                valorRetirarSaldoMinimo = objDashboard.getPosPago_ValorMinimoParaSaque();
            } else {
                valorRetirarSaldoMinimo = objDashboard.getPrePago_ValorMinimoParaSaque();
            }

            layoutRetirarSaldo.setVisibility(View.VISIBLE);
            // The button starts disabled and is enabled only when the balance reaches the minimum.
            // For example, a balance of 40 with a minimum of 50 keeps it disabled and shows the
            // label with 50. A balance of exactly 50 enables it, because the comparison is >=.
            btnRetirarSaldo.setEnabled(false);

            labelRetirarSaldoValorMinimo.setVisibility(View.GONE);

            if (objDashboard.getSaldo() >= valorRetirarSaldoMinimo) {
                btnRetirarSaldo.setEnabled(true);
            } else {

                labelRetirarSaldoValorMinimo.setVisibility(View.VISIBLE);

                labelRetirarSaldoValorMinimo.setText(getString(R.string.msg_dashboard_retirar_saldo_valor_minimo, getString(R.string.valor, getString(R.string.moeda), valorRetirarSaldoMinimo)));

            }

        }

        // The gateway frame is shown or hidden on every load. Its two amounts are colored positive
        // above 0, neutral at exactly 0 and negative below 0.
        if (objDashboard.isExibeSaldoGateway()) {

            layoutSaldoGateway.setVisibility(View.VISIBLE);

            textSaldoGateway.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getSaldoGateway()));
            textSaldoLiberarGateway.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getSaldoLiberarGateway()));

            textSaldoGateway.setTextColor(getResources().getColor(objDashboard.getSaldoGateway() > 0 ? R.color.dashboard_positivo : (objDashboard.getSaldoGateway() == 0 ? R.color.dashboard_neutro : R.color.dashboard_negativo)));
            textSaldoLiberarGateway.setTextColor(getResources().getColor(objDashboard.getSaldoLiberarGateway() > 0 ? R.color.dashboard_positivo : (objDashboard.getSaldoLiberarGateway() == 0 ? R.color.dashboard_neutro : R.color.dashboard_negativo)));

            // Only when receivables are allowed does the frame become clickable, opening the
            // gateway detail screen, and show its arrow.
            if (objDashboard.isExibeRecebiveisGatewayApp()) {
                layoutSaldoGateway.setOnClickListener(layoutSaldoGatewayClickListener);
                textSaldoGatewayArrow.setVisibility(View.VISIBLE);
            }

        } else {
            layoutSaldoGateway.setVisibility(View.GONE);
        }


        if (utilizaSuspensao) {
            layoutPontuacao.setVisibility(View.VISIBLE);
        } else {
            layoutPontuacao.setVisibility(View.GONE);
        }

        // The referral section needs both the preference flag and at least one exemption. With 0
        // exemptions it stays hidden even when the flag is on.
        if (utilizaIndicacao && objDashboard.getQuantidadeIsencoes() > 0) {
            layoutIndicacao.setVisibility(View.VISIBLE);
        } else {
            layoutIndicacao.setVisibility(View.GONE);
        }


        textJobAceitou.setText(getString(R.string.porcentagem, objDashboard.getPorcentagemJobAceitou()));
        textPontos.setText(String.valueOf(objDashboard.getPontos()));
        textSuspensoes.setText(String.valueOf(objDashboard.getSuspensoes()));
        textIndicacaoIsencao.setText(String.valueOf(objDashboard.getQuantidadeIsencoes()));
        textValorDia.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getValorDia()));
        textValorSemana.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getValorSemana()));
        textValorMes.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getValorMes()));

        // Thresholds for the colors. Balance follows its sign. Accepted jobs are positive from 75,
        // neutral from 50 and negative below that, so 60 is neutral. Points are positive from 90
        // and neutral from 80, so 85 is neutral. Suspensions are positive at 0, neutral at 1 and
        // negative from 2.
        textSaldo.setTextColor(getResources().getColor(objDashboard.getSaldo() > 0 ? R.color.dashboard_positivo : (objDashboard.getSaldo() == 0 ? R.color.dashboard_neutro : R.color.dashboard_negativo)));
        textJobAceitou.setTextColor(getResources().getColor(objDashboard.getPorcentagemJobAceitou() >= 75 ? R.color.dashboard_positivo : (objDashboard.getPorcentagemJobAceitou() >= 50 ? R.color.dashboard_neutro : R.color.dashboard_negativo)));
        textPontos.setTextColor(getResources().getColor(objDashboard.getPontos() >= 90 ? R.color.dashboard_positivo : (objDashboard.getPontos() >= 80 ? R.color.dashboard_neutro : R.color.dashboard_negativo)));
        textSuspensoes.setTextColor(getResources().getColor(objDashboard.getSuspensoes() == 0 ? R.color.dashboard_positivo : (objDashboard.getSuspensoes() < 2 ? R.color.dashboard_neutro : R.color.dashboard_negativo)));

        // Every settlement view is hidden again, so each branch below only has to turn on its own
        // subset. A type other than 1, 2 or 3 leaves the whole panel hidden.
        resetTipoAcerto();

        if (objDashboard.getTipoAcertoID() == 1L) {

            layoutTipoAcerto.setVisibility(View.VISIBLE);

            labelLimiteNegativo.setVisibility(View.VISIBLE);
            textLimiteNegativo.setVisibility(View.VISIBLE);

            // Type 1: the top-up button needs recharge to be active.
            btnPrePago.setVisibility(objDashboard.isRecargaAtiva() ? View.VISIBLE : View.GONE);

            textTipoAcerto.setText(objDashboard.getTipoAcertoDesc());
            textLimiteNegativo.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getPrePago_LimiteNegativo()));


        } else if (objDashboard.getTipoAcertoID() == 2L) {

            layoutTipoAcerto.setVisibility(View.VISIBLE);

            labelValorPagar.setVisibility(View.VISIBLE);
            textValorPagar.setVisibility(View.VISIBLE);
            labelPeriodicidade.setVisibility(View.VISIBLE);
            textPeriodicidade.setVisibility(View.VISIBLE);

            // Type 2: the settle button needs recharge active and an amount above 0. With an
            // amount of 0 the value shows "--" and the button stays hidden.
            btnPosPago.setVisibility(objDashboard.isRecargaAtiva() && objDashboard.getPosPago_Valor() > 0 ? View.VISIBLE : View.GONE);

            textTipoAcerto.setText(objDashboard.getTipoAcertoDesc());
            textValorPagar.setText(objDashboard.getPosPago_Valor() > 0 ? getString(R.string.valor, getString(R.string.moeda), objDashboard.getPosPago_Valor()) : "--");
            textPeriodicidade.setText(objDashboard.getPeriodicidadeVencimento(getResources()));

        } else if (objDashboard.getTipoAcertoID() == 3L) {

            labelPeriodicidade.setVisibility(View.VISIBLE);
            layoutTipoAcerto.setVisibility(View.VISIBLE);

            textPeriodicidade.setVisibility(View.VISIBLE);
            btnPrePagoPeriodicidade.setVisibility(View.VISIBLE);

            // Type 3 reuses the periodicity row but swaps its label text and shows the period's
            // expiry date and time instead of a periodicity.
            labelPeriodicidade.setText(getString(R.string.dashboard_periodicidade_vencimento_periodo));

            textTipoAcerto.setText(objDashboard.getTipoAcertoDesc());
            textPeriodicidade.setText(AppUtil.formatDateTime(objDashboard.getPrePagoPeriodo_DataHoraExpiracaoPeriodicidade()));

        }

        // Runs after resetTipoAcerto, so the Pix history link reflects this response: it is
        // visible only when the count is above 0.
        layoutPixHistorico.setVisibility(objDashboard.getPixCount() > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Shared by carregarDados and exibirDados. It hides every view that a settlement-type branch
     * may show and clears three texts, so values from an earlier type do not linger.
     */
    private void resetTipoAcerto() {

        layoutTipoAcerto.setVisibility(View.GONE);

        labelLimiteNegativo.setVisibility(View.GONE);
        textLimiteNegativo.setVisibility(View.GONE);
        labelValorPagar.setVisibility(View.GONE);
        textValorPagar.setVisibility(View.GONE);
        labelPeriodicidade.setVisibility(View.GONE);
        textPeriodicidade.setVisibility(View.GONE);

        btnPrePago.setVisibility(View.GONE);
        btnPosPago.setVisibility(View.GONE);
        btnPrePagoPeriodicidade.setVisibility(View.GONE);

        layoutPixHistorico.setVisibility(View.GONE);

        textTipoAcerto.setText(null);
        textLimiteNegativo.setText(null);
        textPeriodicidade.setText(null);

    }

    /**
     * Registered only after the first successful load. It reloads only when the action matches and
     * EXTRA_REFRESH is true.
     */
    private BroadcastReceiver mAtualizarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.d(TAG, "mAtualizarReceiver: " + intent.getAction() + " :: " + intent.getBooleanExtra(EXTRA_REFRESH, false));

            // getAction() is dereferenced without a check, so the receiver depends on the
            // IntentFilter always supplying this action.
            if (intent.getAction().equals("ACTION_ATUALIZAR_USUARIO")) {

                boolean refresh = intent.getBooleanExtra(EXTRA_REFRESH, false);

                // The broadcast sent after each load carries no EXTRA_REFRESH, so it reads as
                // false here and does not start another load.
                if (refresh) {
                    carregarDados();
                }

            }

        }
    };

    private VolleyCallback dashboardVolleyCallback = new VolleyCallback() {

        @Override
        public void onSuccess(JSONObject result) throws JSONException {

            // Decodes the "Dashboard" string field of the reply. It must be assigned before
            // exibirDados and before the preference write, because both read objDashboard.
            objDashboard = Dashboard.decodeJson(result.getString("Dashboard"));

            exibirDados();

            // Caches balance and points for other screens. The balance is narrowed from double to
            // float. commit() writes synchronously, so the values are stored before the broadcast
            // below goes out.
            sharedPreferences.edit()
                    .putFloat("SALDO", (float) objDashboard.getSaldo())
                    .putInt("PRESTADOR_PONTOS", objDashboard.getPontos())
                    .commit();

            // Notifies other local listeners that user data changed. The intent has no
            // EXTRA_REFRESH, which keeps this fragment's own receiver from reloading.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_ATUALIZAR_USUARIO"));

            // Registering here instead of in onCreateView means the fragment only listens for
            // refreshes after it has data. The flag keeps later successes from registering again.
            if (!mAtualizarReceiverRegistered) {

                LocalBroadcastManager.getInstance(activity).registerReceiver(mAtualizarReceiver, new IntentFilter("ACTION_ATUALIZAR_USUARIO"));

                mAtualizarReceiverRegistered = true;
            }

        }

        @Override
        public void onError(ErrorMessage errorMessage) {

            LogUtil.d(TAG, "dashboardVolleyCallback: onError: " + errorMessage);

            // Clears the day and month values that carregarDados set to the placeholder. The error
            // view's retry listener repeats the whole load.
            textValorDia.setText(null);
            textValorMes.setText(null);

            showErrorView(errorMessage, getString(R.string.msg_dashboard_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });

        }
    };

    private VolleyCallback dashboardRetirarSaldoVolleyCallback = new VolleyCallback() {

        @Override
        public void onSuccess(JSONObject result) throws JSONException {

            // Decodes the "DashboardPedidoSaque" field. A null result shows a generic
            // confirmation, and otherwise the message includes the returned withdrawal request id.
            PedidoSaque objPedidoSaque = PedidoSaque.decodeJson(result.getString("DashboardPedidoSaque"));

            if (objPedidoSaque == null) {
                AppUtil.showAlertDialogOK(activity, R.string.msg_dialog_dashboard_retirar_saldo_ok);
            } else {
                AppUtil.showAlertDialogOK(activity, getString(R.string.msg_dialog_dashboard_retirar_saldo_pedido_saque, String.valueOf(objPedidoSaque.getPedidoSaqueID())));
            }

        }

        @Override
        public void onError(ErrorMessage errorMessage) {

            LogUtil.d(TAG, "dashboardRetirarSaldoVolleyCallback: onError: " + errorMessage);
            // A failed withdrawal shows a toast instead of the full error view, so the loaded
            // dashboard stays on screen.
            showErrorToast(activity, errorMessage, getString(R.string.msg_dashboard_erro_retirar_saldo));

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three settlement screens share REQUEST_SALDO. Only RESULT_OK reloads, so backing out
        // or cancelling keeps the current data.
        if (requestCode == REQUEST_SALDO) {

            if (resultCode == Activity.RESULT_OK) {

                carregarDados();

            }

        }

    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels pending requests tagged with TAG under both request names, covering the load and
        // the withdrawal.
        VolleyController.getInstance(activity).cancelRequest(TAG, "DASHBOARD", "DASHBOARD_RETIRAR_SALDO");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that dashboardVolleyCallback may have registered, so the local
        // broadcast manager no longer holds this fragment after destruction.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(mAtualizarReceiver);
    }

}
