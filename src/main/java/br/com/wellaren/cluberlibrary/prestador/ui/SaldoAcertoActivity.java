/*
 * Shows the post-paid balance amount and due date from the Dashboard passed in the Intent and lets
 * the user choose a payment method in FormaPagamentoAcertoActivity. After a confirmation dialog it
 * posts a recharge to the web service. Success either opens PixActivity or shows a message and
 * finishes with RESULT_OK. On error, Cartao helpers may return a card-token screen or a
 * device-fingerprint screen, and their results lead back to recarga, directly or through a token
 * renewal. The chosen method and fingerprint survive recreation via saved state, and pending
 * requests are cancelled by tag in onPause_onDestroy.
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

public class SaldoAcertoActivity extends BaseActivity {

    /**
     * Also serves as the Volley request tag, so onPause_onDestroy can cancel this screen's
     * requests by TAG plus the names "RECARGA" and "GATEWAY_TOKEN_RENOVAR".
     */
    private static final String TAG = SaldoAcertoActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell apart the payment picker, card complement
     * and fingerprint results, so each must stay distinct.
     */
    private static final int REQUEST_TIPO_PAGAMENTO = 1003;
    private static final int REQUEST_CARTAO_COMPLEMENTO = 1004;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_FORMA_PAGAMENTO = "STATE_FORMA_PAGAMENTO";
    private static final String STATE_GETNET_DEVICE_FINGERPRINT = "STATE_GETNET_DEVICE_FINGERPRINT";
    private static final int REQUEST_GETNET_DEVICE_FINGERPRINT = 1005;

    /**
     * Holds this Activity as the context for the anonymous listeners and Volley callbacks.
     */
    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Required extra; exibirDados reads it directly, so launching without Dashboard.EXTRA_KEY
     * fails with a NullPointerException.
     */
    private Dashboard objDashboard;
    /**
     * Null until the user picks a method; validar blocks the recharge while it is null.
     */
    private FormaPagamentoAcerto objFormaPagamento;
    /**
     * Set only from the fingerprint screen's result, appended by recarga when non-empty, and
     * cleared when an error opens no follow-up screen.
     */
    private String getnetDeviceFingerprint;

    private TextView textValor;
    private TextView textVencimento;
    private Button btnFormaPagamento;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saldo_acerto);

        activity = this;

        // SharedPreferences
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // Extras
        objDashboard = (Dashboard) getIntent().getSerializableExtra(Dashboard.EXTRA_KEY);

        // Controles
        textValor = findViewById(R.id.saldo_acerto_text_valor);
        textVencimento = findViewById(R.id.saldo_acerto_text_vencimento);
        btnFormaPagamento = findViewById(R.id.saldo_acerto_btn_forma_pagamento);
        btnOk = findViewById(R.id.saldo_acerto_btn_ok);

        // Listeners
        btnFormaPagamento.setOnClickListener(btnFormaPagamentoClickListener);
        btnOk.setOnClickListener(btnOkClickListener);

        // Estado

        getnetDeviceFingerprint = null;
        // Restores state only on recreation and redraws the button from it; on first launch the
        // method stays null until the picker returns.
        if (savedInstanceState != null) {
            objFormaPagamento = (FormaPagamentoAcerto) savedInstanceState.getSerializable(STATE_FORMA_PAGAMENTO);
            getnetDeviceFingerprint = savedInstanceState.getString(STATE_GETNET_DEVICE_FINGERPRINT);

            exibirFormaPagamento();
        }

        // Controles
        exibirDados();
    }

    private void exibirDados() {
        // The currency string and the value fill the placeholders of the R.string.valor format.
        textValor.setText(getString(R.string.valor, getString(R.string.moeda), objDashboard.getPosPago_Valor()));
        textVencimento.setText(AppUtil.formatDate(objDashboard.getPosPago_DataVencimento()));
    }

    private void exibirFormaPagamento() {
        if (objFormaPagamento != null) {
            Resources res = getResources();
            btnFormaPagamento.setText(objFormaPagamento.getDescricao());
            // Sets the arrow at the end right away, so the button shows it even when there is no
            // icon or the icon fails to load.
            btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null), null);
            if (!TextUtils.isEmpty(objFormaPagamento.getIcone())) {
                int size = AppUtil.convertDpToPx(activity, 16);
                // The icon loads asynchronously at a 16 dp square. When it arrives,
                // onResourceReady sets it at the start while keeping the arrow. Because
                // onLoadCleared is empty, a cleared request leaves the drawables as they are.
                Glide.with(activity)
                        .asDrawable()
                        .load(objFormaPagamento.getIcone())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .apply((new RequestOptions()).override(size, size))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                                btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null), null);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        }
    }

    /**
     * The only check is that a payment method was chosen; otherwise it shows a long toast and
     * returns false.
     */
    private boolean validar() {
        String message = null;
        boolean valido = true;

        if (objFormaPagamento == null) {
            valido = false;
            message = getString(R.string.msg_saldo_adicionar_forma_pagamento_nao_selecionado);
        }

        // A message is set only on failure, so the toast appears only when the form is invalid.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        return valido;
    }

    private View.OnClickListener btnFormaPagamentoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker's result comes back to onActivityResult under REQUEST_TIPO_PAGAMENTO.
            Intent intent = new Intent(activity, FormaPagamentoAcertoActivity.class);
            intent.putExtra("EXTRA_PARCERIA", true);
            startActivityForResult(intent, REQUEST_TIPO_PAGAMENTO);
        }
    };

    private View.OnClickListener btnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation first. Only the positive button calls recarga; the negative
            // button has a null listener and just dismisses.
            if (validar()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.msg_dialog_saldo_acerto_recarga);
                builder.setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recarga();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancelar, null);
                builder.show();
            }
        }
    };

    /**
     * Every value travels in the query string and the POST body map stays empty. It reads
     * objFormaPagamento without a null check, so it is reached only after validar passed or as a
     * retry that follows an earlier call.
     */
    private void recarga() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "PagamentoAcerto/Recarga";
        url += "?tipoClientePrestadorID=2";
        url += "&usuarioID=" + sharedPreferences.getLong("USUARIO_ID", 0);
        url += "&tipoPagamentoAcertoID=" + objFormaPagamento.getTipoPagamentoAcertoID();
        // The recharge value id is always sent as 0.
        url += "&valorRecargaID=" + 0;
        // A card id is sent only when the chosen method carries a card.
        if (objFormaPagamento.getCartao() != null) {
            url += "&cartaoID=" + objFormaPagamento.getCartao().getCartaoID();
        }
        url += "&utilizaGetnetFingerprint=" + String.valueOf(true);
        // The first attempt sends the flag with no fingerprint. Once the fingerprint screen
        // supplies one, the retry includes it.
        if (!TextUtils.isEmpty(getnetDeviceFingerprint)) {
            url += "&getnetDeviceFingerprint=" + getnetDeviceFingerprint;
        }

        Map<String, String> params = new HashMap<>();

        // The dialog is dismissed in both branches of recargaVolleyCallback.
        showProgressDialog(activity, "", getString(R.string.msg_saldo_acerto_recarga_processando), true);
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, recargaVolleyCallback, TAG, "RECARGA");
    }

    private VolleyCallback recargaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            if (activity != null) {
                // When the response carries "Pix", its string value is decoded and shown in
                // PixActivity. This screen then finishes without setting a result itself.
                if (result.has("Pix")) {
                    Pix objPix = Pix.decodeJson(result.getString("Pix"));
                    startActivity(new Intent(activity, PixActivity.class).putExtra(Pix.EXTRA_KEY, objPix));
                    finish();
                } else {
                    // The result is set before the dialog, so the caller sees RESULT_OK once the
                    // OK button finishes the Activity.
                    setResult(Activity.RESULT_OK);
                    // A missing "mensagem" key makes getString throw a JSONException out of
                    // onSuccess. An empty one falls back to the default success text.
                    String mensagem = result.getString("mensagem");
                    if (mensagem.isEmpty()) {
                        mensagem = getString(R.string.msg_saldo_acerto_recarga_ok);
                    }
                    // Not cancelable, so the only way out is OK, which finishes the Activity.
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(mensagem)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).show();
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "recargaVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            if (activity != null) {
                long usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

                // Card-token recovery takes precedence. The fingerprint helper is tried only when
                // the card helper returns null, and both inspect errorMessage.getObj().
                Intent intent = Cartao.getIntentCartaoToken(activity, errorMessage.getObj(), usuarioId);
                if (intent != null) {
                    startActivityForResult(intent, REQUEST_CARTAO_COMPLEMENTO);
                } else {
                    intent = Cartao.getIntentGetnetDeviceID(activity, errorMessage.getObj(), usuarioId);
                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_GETNET_DEVICE_FINGERPRINT);
                    } else {
                        // Drops any stored fingerprint, so the next manual attempt starts without
                        // it.
                        getnetDeviceFingerprint = null;
                        String mensagem = errorMessage.getMessageOrDefault(getString(R.string.msg_saldo_acerto_recarga_erro_default));
                        AppUtil.showAlertDialogOK(activity, mensagem);
                    }
                }
            }
        }
    };

    /**
     * Sends the token returned by the card complement screen as a form parameter. On success the
     * recharge is retried.
     */
    private void RenovarTokenGateway(String gatewayToken) {
        showProgressDialog(activity, "", getString(R.string.msg_saldo_acerto_recarga_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cartao/RenovarTokenGateway";
        Map<String, String> params = new HashMap<>();
        params.put("gatewayToken", gatewayToken);

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, renovarTokenGatewayVolleyCallback, TAG, "GATEWAY_TOKEN_RENOVAR");
    }

    private VolleyCallback renovarTokenGatewayVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // recarga opens its own progress dialog, so this one is dismissed first.
            recarga();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "renovarTokenGatewayVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // On failure it only shows the message, with no retry.
            String mensagem = errorMessage.getMessageOrDefault(getString(R.string.msg_saldo_acerto_recarga_erro_default));
            AppUtil.showAlertDialogOK(activity, mensagem);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIPO_PAGAMENTO) {
            if (resultCode == Activity.RESULT_OK) {
                // Assumes data is present whenever the picker returns RESULT_OK.
                objFormaPagamento = (FormaPagamentoAcerto) data.getSerializableExtra(FormaPagamentoAcerto.EXTRA_KEY);
                exibirFormaPagamento();
            }
        } else if (requestCode == REQUEST_CARTAO_COMPLEMENTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // A non-empty token is renewed first, and its callback retries the recharge.
                    // Without a token the recharge is retried directly. A cancelled result does
                    // nothing.
                    String gatewayToken = data.getStringExtra("EXTRA_KEY_RESULT");
                    if (!TextUtils.isEmpty(gatewayToken)) {
                        RenovarTokenGateway(gatewayToken);
                        return;
                    }
                }
                recarga();
            }
        } else if (requestCode == REQUEST_GETNET_DEVICE_FINGERPRINT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // An empty fingerprint or a cancelled result leaves the flow stopped until the
                    // user taps OK again.
                    String fingerprint = data.getStringExtra("EXTRA_KEY_RESULT");
                    if (!TextUtils.isEmpty(fingerprint)) {
                        getnetDeviceFingerprint = fingerprint;
                        // Dismisses any progress dialog still open before recarga shows a new one.
                        dismissProgressDialog();
                        recarga();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels this screen's requests under both names, so a recharge or token renewal still in
        // flight when the screen leaves is dropped.
        VolleyController.getInstance(activity).cancelRequest(TAG, "RECARGA", "GATEWAY_TOKEN_RENOVAR");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Persists exactly the two values onCreate restores; the dashboard is not saved because it
        // comes from the Intent.
        outState.putSerializable(STATE_FORMA_PAGAMENTO, objFormaPagamento);
        outState.putString(STATE_GETNET_DEVICE_FINGERPRINT, getnetDeviceFingerprint);
        super.onSaveInstanceState(outState);
    }
}
