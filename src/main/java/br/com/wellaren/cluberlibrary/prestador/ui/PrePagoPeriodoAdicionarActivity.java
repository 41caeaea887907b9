/*
 * Screen where a provider adds a prepaid period: it shows the dashboard balance, the chosen
 * period, its total and new due date, and lets the user pick a payment method and a period in
 * child screens before posting a recharge. Shared state is the dashboard taken from the Intent,
 * the selected period, the payment method and a device fingerprint, all kept across recreation
 * through the saved-state Bundle. The OK button runs validar, then a confirmation dialog, then
 * recarga, whose callback opens a Pix screen or shows a message and finishes. On error the
 * callback may launch a card-token or fingerprint screen, and onActivityResult then retries
 * recarga.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Cartao;
import br.com.wellaren.cluberlibrary.prestador.classe.Dashboard;
import br.com.wellaren.cluberlibrary.prestador.classe.DashboardPeriodicidadePrePago;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoAcerto;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adicionar Período do Pré-Pago
 */
public class PrePagoPeriodoAdicionarActivity extends BaseActivity {
    /**
     * Used as the log tag and as the Volley tag group; with the names "RECARGA" and
     * "GATEWAY_TOKEN_RENOVAR" it lets onPause_onDestroy cancel both kinds of request.
     */
    private static final String TAG = "PrePagoPeriodoAdicionarActivity";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; both sides must use
     * the same constants.
     */
    private static final String STATE_FORMA_PAGAMENTO = "STATE_FORMA_PAGAMENTO";
    private static final String STATE_DASHBOARD_PERIODICIDADE_PREPAGO = "STATE_DASHBOARD_PERIODICIDADE_PREPAGO";
    private static final String STATE_DASHBOARD = "STATE_DASHBOARD";
    private static final String STATE_GETNET_DEVICE_FINGERPRINT = "STATE_GETNET_DEVICE_FINGERPRINT";

    /**
     * Request codes that onActivityResult uses to tell which child screen returned, so each value
     * must be distinct.
     */
    private static final int REQUEST_TIPO_PAGAMENTO = 1003;
    private static final int REQUEST_CARTAO_COMPLEMENTO = 1004;
    private static final int REQUEST_PERIODOS = 1005;
    private static final int REQUEST_GETNET_DEVICE_FINGERPRINT = 1006;

    /**
     * Holds this Activity as the Context for dialogs, Glide and Volley; the Volley callbacks check
     * it for null before touching the UI.
     */
    private Activity activity;
    private SharedPreferences sharedPreferences;

    private TextView textValor;
    private TextView textValorSaldo;
    private TextView textValorPeriodo;
    private TextView textVencimento;
    private TextView labelValor;
    private TextView labelTitulo;
    private Button btnFormaPagamento;
    private Button btnPeriodos;
    private Button btnOk;

    private TableRow rowSaldo;
    private TableRow rowPeriodo;
    private TableRow rowTotal;
    private TableRow rowVencimento;

    /**
     * Null means no payment method is chosen; validar only rejects that while the payment button
     * is visible.
     */
    private FormaPagamentoAcerto objFormaPagamento;
    /**
     * Null means no period is selected, either because the dashboard offered none or because the
     * user picked the "no period" entry.
     */
    private DashboardPeriodicidadePrePago objDashboardPeriodicidadePrePago;
    /**
     * Comes from the Intent, is replaced by the saved copy on recreation, and can be replaced
     * again by the dashboard returned in an error body.
     */
    private Dashboard objDashboard;
    /**
     * Null until the fingerprint screen returns a value; recarga appends it only when set, and a
     * plain error resets it to null.
     */
    private String getnetDeviceFingerprint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prepago_periodo_adicionar);

        // Must be set before the listeners or callbacks run, since they all pass activity as their
        // Context.
        activity = this;

        //
        // Shared preferences
        //

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        //
        // Parâmetros recebidos via Intent
        //

        this.objDashboard = (Dashboard) getIntent().getSerializableExtra(Dashboard.EXTRA_KEY);

        //
        // Components
        //

        textValor = findViewById(R.id.prepago_periodo_adicionar_text_valor);
        textValorSaldo = findViewById(R.id.prepago_periodo_adicionar_text_valor_saldo);
        textValorPeriodo = findViewById(R.id.prepago_periodo_adicionar_text_valor_periodo);
        textVencimento = findViewById(R.id.prepago_periodo_adicionar_text_vencimento);
        labelValor = findViewById(R.id.prepago_periodo_adicionar_text_valor_periodo_label);
        labelTitulo = findViewById(R.id.prepago_periodo_adicionar_text_msg);

        btnFormaPagamento = findViewById(R.id.prepago_periodo_adicionar_btn_forma_pagamento);
        btnPeriodos = findViewById(R.id.prepago_periodo_adicionar_btn_periodos);
        btnOk = findViewById(R.id.prepago_periodo_adicionar_btn_ok);

        rowSaldo = findViewById(R.id.prepago_periodo_adicionar_row_saldo);
        rowPeriodo = findViewById(R.id.prepago_periodo_adicionar_row_periodo);
        rowTotal = findViewById(R.id.prepago_periodo_adicionar_row_total);
        rowVencimento = findViewById(R.id.prepago_periodo_adicionar_row_vencimento);

        // The listeners are fields initialised with the instance, so they already exist when
        // onCreate wires them.
        btnFormaPagamento.setOnClickListener(this.btnFormaPagamentoClickListener);
        btnPeriodos.setOnClickListener(this.btnPeriodosClickListener);
        btnOk.setOnClickListener(this.btnOkClickListener);

        //
        // Inicializar variáveis
        //

        this.getnetDeviceFingerprint = null;

        // On recreation all four fields come from the Bundle, so a dashboard refreshed by an
        // earlier error wins over the Intent copy, and exibirFormaPagamento restores the button
        // label and icon; on first start inicializa picks the default period instead.
        if (savedInstanceState != null) {
            this.objFormaPagamento = (FormaPagamentoAcerto) savedInstanceState.getSerializable(STATE_FORMA_PAGAMENTO);
            this.objDashboardPeriodicidadePrePago = (DashboardPeriodicidadePrePago) savedInstanceState.getSerializable(STATE_DASHBOARD_PERIODICIDADE_PREPAGO);
            this.objDashboard = (Dashboard) savedInstanceState.getSerializable(STATE_DASHBOARD);
            this.getnetDeviceFingerprint = savedInstanceState.getString(STATE_GETNET_DEVICE_FINGERPRINT);
            this.exibirFormaPagamento();
        } else {
            this.inicializa();
        }

        //
        // Exibir dados
        //

        exibirDados();
    }

    /**
     * Picks the first period of the dashboard list as the default, but only when the dashboard has
     * a period id above 0 and a non-empty list; for example an id of 0 gives null even if the list
     * has entries.
     */
    private void inicializa() {
        if (objDashboard.getPrePagoPeriodo_PeriodicidadePrePagoID() > 0 && objDashboard.getLstDashboardPeriodicidadePrePago() != null &&
                objDashboard.getLstDashboardPeriodicidadePrePago().size() > 0) {
            this.objDashboardPeriodicidadePrePago = objDashboard.getLstDashboardPeriodicidadePrePago().get(0);
        } else {
            this.objDashboardPeriodicidadePrePago = null;
        }
    }

    /**
     * Rebuilds every row from the current fields, so it runs after each change; the order matters
     * because the payment button is forced visible first and may only then be hidden, and the
     * no-period branch at the end overrides the row visibility set by the balance branches.
     */
    private void exibirDados() {
        Resources res = getResources();

        // Ao iniciar, o botão é obrigatório ser visível
        btnFormaPagamento.setVisibility(View.VISIBLE);

        // A zero balance hides the balance and total rows; a negative or positive balance shows
        // them, in the negative or positive colour. For example, a balance of -20 with no period
        // ends with only the balance row visible.
        if (objDashboard.getSaldo() == 0) {
            rowSaldo.setVisibility(View.GONE);
            rowTotal.setVisibility(View.GONE);
            rowPeriodo.setVisibility(View.VISIBLE);
        } else if (objDashboard.getSaldo() < 0) {
            rowSaldo.setVisibility(View.VISIBLE);
            rowPeriodo.setVisibility(View.VISIBLE);
            rowTotal.setVisibility(View.VISIBLE);
            textValorSaldo.setTextColor(res.getColor(R.color.dashboard_negativo));
        } else {
            rowSaldo.setVisibility(View.VISIBLE);
            rowPeriodo.setVisibility(View.VISIBLE);
            rowTotal.setVisibility(View.VISIBLE);
            textValorSaldo.setTextColor(res.getColor(R.color.dashboard_positivo));
        }

        // The title shows the expiration date and time of the current period, taken from the
        // dashboard rather than from the selected period.
        labelTitulo.setText(getString(R.string.prepago_periodo_adicionar_text, AppUtil.formatDateTime(objDashboard.getPrePagoPeriodo_DataHoraExpiracaoPeriodicidade())));
        textValorSaldo.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getSaldo()));
        // Sets the period button label before the detail rows below are filled.
        exibirPeriodo();

        if (objDashboardPeriodicidadePrePago != null)
        {
            // When the period total is 0 or less nothing is charged, so the button is hidden and
            // the method cleared; the hidden button then lets validar pass without a payment
            // method, and exibirFormaPagamento resets the button label.
            if (objDashboardPeriodicidadePrePago.getValorTotal() <= 0) {
                btnFormaPagamento.setVisibility(View.GONE);
                objFormaPagamento = null;
                exibirFormaPagamento();
            }

            // The due-date row shows the new expiration that buying this period would give.
            rowVencimento.setVisibility(View.VISIBLE);
            textValor.setText(getString(R.string.valor, getString(R.string.moeda), objDashboardPeriodicidadePrePago.getValorTotal()));
            textVencimento.setText(AppUtil.formatDate(objDashboardPeriodicidadePrePago.getDataHoraExpiracaoPeriodicidadeFinal()));

            // The per-period price and the plural day label (for example 30 days) are only filled
            // when the period detail is present.
            if (objDashboardPeriodicidadePrePago.getObjPeriodicidadePrePago() != null) {
                textValorPeriodo.setText(getString(R.string.valor, getString(R.string.moeda), objDashboardPeriodicidadePrePago.getObjPeriodicidadePrePago().getValor()));
                labelValor.setText(getString(R.string.prepago_periodo_adicionar_pagar_periodo, getResources().getQuantityString(R.plurals.dias,
                        objDashboardPeriodicidadePrePago.getObjPeriodicidadePrePago().getQtdeDias(),
                        objDashboardPeriodicidadePrePago.getObjPeriodicidadePrePago().getQtdeDias())));
            }
        } else {
            // With no period the period, total and due rows are hidden whatever the balance branch
            // above showed.
            rowPeriodo.setVisibility(View.GONE);
            rowTotal.setVisibility(View.GONE);
            rowVencimento.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the chosen method on the button with a trailing arrow; when the method has an icon
     * URL, Glide loads it in the background and then sets it as the leading drawable, so until
     * that finishes the button shows only the arrow.
     */
    private void exibirFormaPagamento() {
        Resources res = getResources();

        if (objFormaPagamento != null) {
            btnFormaPagamento.setText(objFormaPagamento.getDescricao());
            btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null), null);

            if (!TextUtils.isEmpty(objFormaPagamento.getIcone())) {
                // The icon is scaled to 16dp, turned into pixels for the current screen density.
                int iconSize = AppUtil.convertDpToPx(activity, 16);
                // DiskCacheStrategy.RESOURCE stores the resized result on disk, so reopening the
                // screen can skip the download and the resize.
                Glide.with(activity)
                        .asDrawable()
                        .load(objFormaPagamento.getIcone())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .apply(new RequestOptions().override(iconSize, iconSize))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null), null);
                            }

                            // Left empty, so the icon already on the button stays when Glide
                            // clears the target.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        } else {
            // With no method the button goes back to its default prompt text and the arrow only.
            btnFormaPagamento.setText(R.string.prepago_periodo_adicionar_btn_forma_pagamento);
            btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null), null);
        }
    }

    /**
     * Labels the period button with the selected period's description, or the default prompt when
     * no period is selected.
     */
    private void exibirPeriodo() {
        Resources res = getResources();

        if (objDashboardPeriodicidadePrePago != null) {
            btnPeriodos.setText(objDashboardPeriodicidadePrePago.getObjPeriodicidadePrePago().getPeriodicidadePrePagoDesc());
        } else {
            btnPeriodos.setText(res.getText(R.string.prepago_periodo_adicionar_btn_periodos));
        }
    }

    /**
     * Checks the rules in order and the first failure wins, shown as a long Toast. A method is
     * needed only while the payment button is visible. With no period and a balance of 0 or more
     * there is nothing to pay. A negative balance with no period passes, so the debt can be
     * settled alone; for example a balance of -15 with a method chosen gives true.
     */
    private boolean validar() {
        // Validar: Forma de pagamento
        String msg = null;
        boolean ok = false;

        if (objFormaPagamento == null && btnFormaPagamento.getVisibility() == View.VISIBLE) {
            msg = getString(R.string.msg_prepago_periodo_adicionar_recarga_forma_pagamento_nao_selecionado);
        } else if (objDashboardPeriodicidadePrePago == null && objDashboard.getSaldo() >= 0) {
            msg = getString(R.string.msg_prepago_periodo_adicionar_recarga_nada_a_pagar);
        } else {
            ok = true;
        }

        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }

        return ok;
    }

    /**
     * Sends the recharge with every value in the query string. The balance and the flag are always
     * sent; the period value and id only with a period; the method and card only when chosen; the
     * fingerprint only once obtained. It is called from the confirmation dialog and again after a
     * token renewal, a card complement or a fingerprint screen.
     */
    private void recarga() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "PagamentoAcerto/RecargaPeriodicidade";
        // Uses 0 as the provider id when USUARIO_ID is missing from preferences.
        url += "?prestadorID=" + sharedPreferences.getLong("USUARIO_ID", 0);
        url += "&ValorSaldo=" + objDashboard.getSaldo();

        if (objDashboardPeriodicidadePrePago != null) {
            url += "&ValorPeriodicidade=" + objDashboardPeriodicidadePrePago.getObjPeriodicidadePrePago().getValor();
            url += "&periodicidadeID=" + objDashboardPeriodicidadePrePago.getObjPeriodicidadePrePago().getPeriodicidadePrePagoID();
        }

        if (objFormaPagamento != null) {
            url += "&tipoPagamentoAcertoID=" + objFormaPagamento.getTipoPagamentoAcertoID();

            if (objFormaPagamento.getCartao() != null) {
                url += "&cartaoID=" + objFormaPagamento.getCartao().getCartaoID();
            }
        }

        url += "&utilizaGetnetFingerprint=" + String.valueOf(true);

        if (getnetDeviceFingerprint != null) {
            url += "&getnetDeviceFingerprint=" + getnetDeviceFingerprint;
        }

        // Left empty, since every value already travels in the URL.
        Map<String, String> params = new HashMap();

        //
        // Requisição
        //

        showProgressDialog(activity, "", getString(R.string.msg_prepago_periodo_adicionar_recarga_processando), true);

        // Tagged "RECARGA" so onPause_onDestroy can cancel it.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, recargaVolleyCallback, TAG, "RECARGA");
    }

    /**
     * Posts the gateway token returned by the card complement screen; on success the callback
     * dismisses the dialog and calls recarga again.
     */
    private void RenovarTokenGateway(String token) {
        showProgressDialog(activity, "", getString(R.string.msg_prepago_periodo_adicionar_recarga_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cartao/RenovarTokenGateway";

        Map<String, String> params = new HashMap<>();
        params.put("gatewayToken", token);

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, renovarTokenGatewayVolleyCallback, TAG, "GATEWAY_TOKEN_RENOVAR");
    }

    /**
     * Opens the payment method chooser with EXTRA_PARCERIA set to true; the chosen method comes
     * back as REQUEST_TIPO_PAGAMENTO.
     */
    private View.OnClickListener btnFormaPagamentoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, FormaPagamentoAcertoActivity.class);
            intent.putExtra("EXTRA_PARCERIA", true);
            startActivityForResult(intent, REQUEST_TIPO_PAGAMENTO);
        }
    };

    /**
     * Hands the current dashboard to the period chooser, whose result comes back as
     * REQUEST_PERIODOS.
     */
    private View.OnClickListener btnPeriodosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, DashboardPeriodicidadePrePagoActivity.class);
            intent.putExtra(Dashboard.EXTRA_KEY, objDashboard);
            startActivityForResult(intent, REQUEST_PERIODOS);
        }
    };

    /**
     * Nothing is sent unless validar passes and the user confirms; the negative button only closes
     * the dialog.
     */
    private View.OnClickListener btnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validar()) {
                //
                // Confirmar se realmente deseja adicionar o período?
                //

                AlertDialog.Builder alert = new AlertDialog.Builder(activity)
                        .setMessage(R.string.msg_dialog_prepago_periodo_adiconar)
                        .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                recarga();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancelar, null);

                alert.show();
            }
        }
    };

    /**
     * Calls setResult with RESULT_OK before anything else so the caller sees success however the
     * screen closes. A "Pix" key opens the Pix screen and finishes this one at once; otherwise the
     * message is shown in a dialog that cannot be cancelled and whose OK button finishes the
     * screen.
     */
    private VolleyCallback recargaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            if (activity != null) {
                setResult(Activity.RESULT_OK);

                if (response.has("Pix")) {
                    Pix pix = Pix.decodeJson(response.getString("Pix"));
                    startActivity(new Intent(activity, PixActivity.class).putExtra(Pix.EXTRA_KEY, pix));
                    finish();
                } else {
                    // getString throws JSONException when "mensagem" is missing, which onSuccess
                    // passes on; an empty message is replaced by the default success text.
                    String message = response.getString("mensagem");

                    if (message.isEmpty()) {
                        message = getString(R.string.msg_prepago_periodo_adicionar_recarga_ok);
                    }

                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).show();
                }
            }
        }

        // Tries three outcomes in order: a card-token screen, then a fingerprint screen, then a
        // refresh of the dashboard with an error message. The first two return through
        // onActivityResult, which retries the recharge.
        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "recargaVolleyCallback: onError: " + error);

            dismissProgressDialog();

            if (activity != null) {
                long prestadorID = sharedPreferences.getLong("USUARIO_ID", 0);

                Intent cartaoTokenIntent = Cartao.getIntentCartaoToken(activity, error.getObj(), prestadorID);

                if (cartaoTokenIntent != null) {
                    startActivityForResult(cartaoTokenIntent, REQUEST_CARTAO_COMPLEMENTO);
                } else {
                    Intent getnetDeviceFingerprintIntent = Cartao.getIntentGetnetDeviceID(activity, error.getObj(), prestadorID);

                    if (getnetDeviceFingerprintIntent != null) {
                        startActivityForResult(getnetDeviceFingerprintIntent, REQUEST_GETNET_DEVICE_FINGERPRINT);
                    } else {
                        // Capturar o dashboard atualizado retornado junto com o erro (se houver)
                        if (!TextUtils.isEmpty(error.getObj())) {
                            // The error body may carry an updated dashboard under "Dashboard"; if
                            // it decodes, the default period is chosen again, the rows are redrawn
                            // and RESULT_OK tells the caller that data changed. A parse failure is
                            // only printed and the message below still shows.
                            try {
                                JSONObject jsonObject = new JSONObject(error.getObj());
                                objDashboard = Dashboard.decodeJson(jsonObject.getString("Dashboard"));

                                if (objDashboard != null) {
                                    inicializa();
                                    exibirDados();
                                    setResult(Activity.RESULT_OK);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Cleared so the next recarga omits the fingerprint until the fingerprint
                        // screen supplies a new one.
                        getnetDeviceFingerprint = null;
                        // Falls back to the default error text when the error carries no message.
                        String message = error.getMessageOrDefault(getString(R.string.msg_prepago_periodo_adicionar_recarga_erro_default));
                        AppUtil.showAlertDialogOK(activity, message);
                    }
                }
            }
        }
    };

    /**
     * Success retries the recharge, which shows its own progress dialog; an error only shows a
     * message and does not retry.
     */
    private VolleyCallback renovarTokenGatewayVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            recarga();
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "renovarTokenGatewayVolleyCallback: onError: " + error);

            dismissProgressDialog();

            String message = error.getMessageOrDefault(getString(R.string.msg_prepago_periodo_adicionar_recarga_erro_default));
            AppUtil.showAlertDialogOK(activity, message);
        }
    };

    /**
     * Dispatches each child screen result by request code, and only RESULT_OK acts in every
     * branch. The card complement retries through a token renewal when a token is returned, or
     * straight away when it is not. The fingerprint only retries when a non-empty value is
     * returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_TIPO_PAGAMENTO) {
            if (resultCode == Activity.RESULT_OK) {
                objFormaPagamento = (FormaPagamentoAcerto) intent.getSerializableExtra(FormaPagamentoAcerto.EXTRA_KEY);
                exibirFormaPagamento();
            }
        } else if (requestCode == REQUEST_CARTAO_COMPLEMENTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String gatewayToken = intent.getStringExtra("EXTRA_KEY_RESULT");

                    if (!TextUtils.isEmpty(gatewayToken)) {
                        RenovarTokenGateway(gatewayToken);
                        // Returning here keeps recarga from running twice, since the renewal
                        // callback calls it on success.
                        return;
                    }
                }

                recarga();
            }
        } else if (requestCode == REQUEST_GETNET_DEVICE_FINGERPRINT) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String deviceFingerprint = intent.getStringExtra("EXTRA_KEY_RESULT");

                if (!TextUtils.isEmpty(deviceFingerprint)) {
                    getnetDeviceFingerprint = deviceFingerprint;
                    // Dismisses any open progress dialog before recarga opens a new one.
                    dismissProgressDialog();
                    recarga();
                }
            }
        } else if (requestCode == REQUEST_PERIODOS) {
            if (resultCode == Activity.RESULT_OK) {
                objDashboardPeriodicidadePrePago = (DashboardPeriodicidadePrePago) intent.getSerializableExtra(DashboardPeriodicidadePrePago.EXTRA_KEY);

                // The chooser's "no period" entry becomes null, so the screen and validar treat it
                // as having no period.
                if (objDashboardPeriodicidadePrePago != null && objDashboardPeriodicidadePrePago.isNenhumPeriodo()) {
                    objDashboardPeriodicidadePrePago = null;
                }

                exibirDados();
            }
        }
    }

    /**
     * Cancels any pending recharge or token renewal tagged with TAG when the screen pauses or is
     * destroyed.
     */
    @Override
    protected void onPause_onDestroy() {
        // Cancelar a requisição do Volley se estiver em andamento
        VolleyController.getInstance(activity).cancelRequest(TAG, "RECARGA", "GATEWAY_TOKEN_RENOVAR");
    }

    /**
     * Saves the four fields under the same keys onCreate reads, then lets the superclass save its
     * own state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(STATE_FORMA_PAGAMENTO, objFormaPagamento);
        outState.putSerializable(STATE_DASHBOARD_PERIODICIDADE_PREPAGO, objDashboardPeriodicidadePrePago);
        outState.putSerializable(STATE_DASHBOARD, objDashboard);
        outState.putString(STATE_GETNET_DEVICE_FINGERPRINT, getnetDeviceFingerprint);
        super.onSaveInstanceState(outState);
    }
}
