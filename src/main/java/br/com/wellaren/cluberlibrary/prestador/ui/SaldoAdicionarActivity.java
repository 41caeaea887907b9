/*
 * Lets the user top up a balance by picking a recharge amount from a list loaded from the server,
 * choosing a payment method in FormaPagamentoAcertoActivity, and confirming a recharge request. A
 * failed recharge can launch a card-complement or device-fingerprint activity; their results come
 * back through onActivityResult, which either renews a gateway token or stores a fingerprint, and
 * then calls recarga() again. recarga() reads objFormaPagamento and objValorRecarga, so both must
 * be set first; on the first attempt validar() and the OK button ensure this. The chosen payment
 * method, amount and list selection are saved across recreation and put back once the list
 * reloads.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.ValorRecargaAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Cartao;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoAcerto;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.classe.ValorRecarga;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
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

/**
 * Uses the error view, progress dialog and onPause_onDestroy hooks inherited from BaseActivity,
 * since none of them are defined here.
 */
public class SaldoAdicionarActivity extends BaseActivity {

    private static final String TAG = SaldoAdicionarActivity.class.getSimpleName();

    /**
     * The request codes tell onActivityResult which launched activity is returning, so they must
     * stay distinct.
     */
    private static final int REQUEST_TIPO_PAGAMENTO = 1003;
    private static final int REQUEST_CARTAO_COMPLEMENTO = 1004;
    private static final int REQUEST_GETNET_DEVICE_FINGERPRINT = 1005;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the two places must
     * use the same key.
     */
    private static final String STATE_FORMA_PAGAMENTO = "STATE_FORMA_PAGAMENTO";
    private static final String STATE_VALOR_RECARGA = "STATE_VALOR_RECARGA";
    private static final String STATE_SELECTED_ITEM = "STATE_SELECTED_ITEM";

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ValorRecargaAdapter adapter;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Button btnFormaPagamento;
    private Button btnOk;

    /**
     * Null until a payment method comes back from the chooser; validar() blocks a recharge while
     * it is null.
     */
    private FormaPagamentoAcerto objFormaPagamento;
    /**
     * Set when the user confirms, and also used to carry the device fingerprint from one recharge
     * retry to the next.
     */
    private ValorRecarga objValorRecarga;
    /**
     * Holds the saved list selection only until the amount list arrives, because the adapter does
     * not exist before then.
     */
    private ValorRecarga selectedItemRestore;

    /**
     * Opens the payment-method chooser with EXTRA_PARCERIA set to true; the choice comes back
     * under REQUEST_TIPO_PAGAMENTO.
     */
    private View.OnClickListener btnFormaPagamentoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, FormaPagamentoAcertoActivity.class);
            intent.putExtra("EXTRA_PARCERIA", true);
            startActivityForResult(intent, REQUEST_TIPO_PAGAMENTO);
        }
    };

    private View.OnClickListener btnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validar()) {
                // The amount is copied here because recarga() and every later retry read
                // objValorRecarga rather than the adapter, so a retry resends the same amount even
                // if the list reloads.
                objValorRecarga = adapter.getSelectedItem();

                // The amount is formatted into the confirmation text; nothing is sent unless the
                // user taps confirm.
                String msg = getString(R.string.msg_dialog_saldo_adicionar_recarga, getString(R.string.valor, getString(R.string.moeda), objValorRecarga.getValorCredito()));
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                recarga();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancelar, null)
                        .show();

            }
        }
    };

    private VolleyCallback valoresVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // getJSONArray throws JSONException when the key is missing, and onSuccess passes that
            // exception on to its caller.
            JSONArray jsonArray = response.getJSONArray("ValorRecarga");
            Type type = new TypeToken<ArrayList<ValorRecarga>>() {
            }.getType();
            List<ValorRecarga> valores = new Gson().fromJson(jsonArray.toString(), type);

            // If Gson returns null, nothing is shown because the progress bar was already hidden
            // above.
            if (activity != null && (valores != null)) {
                if (!valores.isEmpty()) {
                    adapter = new ValorRecargaAdapter(activity, valores);
                    // Restaura o item selecionado salvo no estado da activity
                    if (selectedItemRestore != null) {
                        adapter.setSelectedItem(selectedItemRestore);
                        // Cleared after one use so that a later reload through retry does not
                        // apply an old selection again.
                        selectedItemRestore = null;
                    }
                    recyclerView.setAdapter(adapter);
                } else {
                    // An empty array gets its own message instead of an empty list.
                    showEmptyView(getString(R.string.msg_saldo_adicionar_valores_listar_vazio));
                }
            }
        }

        @Override
        public void onError(ErrorMessage returnMessage) {
            LogUtil.d(TAG, "valoresVolleyCallback: onError: " + returnMessage);
            progressBar.setVisibility(View.GONE);

            // Retry calls listarValores(), which hides this error view again and repeats the
            // request.
            showErrorView(
                    returnMessage,
                    getString(R.string.msg_saldo_adicionar_valores_listar_erro_default),
                    new ErrorView.RetryListener() {
                        @Override
                        public void onRetry() {
                            listarValores();
                        }
                    });
        }
    };

    private VolleyCallback recargaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            if (activity != null) {
                // existe código do pix
                if (response.has("Pix")) {
                    // When the response has a Pix field, the Pix screen replaces this one; no
                    // result is set in this branch, so a caller sees the default canceled result.
                    Pix pix = Pix.decodeJson(response.getString("Pix"));
                    Intent intentPix = new Intent(activity, PixActivity.class);
                    intentPix.putExtra(Pix.EXTRA_KEY, pix);
                    startActivity(intentPix);
                    finish();
                } else {
                    // The result is set before the dialog so that the caller gets RESULT_OK
                    // whichever way this activity then finishes.
                    setResult(RESULT_OK);

                    // getString throws if mensagem is absent; an empty message falls back to the
                    // default success text.
                    String msg = response.getString("mensagem");
                    if (msg.isEmpty()) {
                        msg = getString(R.string.msg_saldo_adicionar_recarga_ok);
                    }

                    // Not cancelable, so the only way out is OK, which closes the screen.
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        }

        @Override
        public void onError(ErrorMessage returnMessage) {
            LogUtil.d(TAG, "recargaVolleyCallback: onError: " + returnMessage);
            dismissProgressDialog();

            if (activity != null) {
                // The user ID defaults to 0 when none is stored.
                long usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
                // Recovery is tried in order: first a card-complement screen, then a
                // device-fingerprint screen. Only when the error object gives neither intent is
                // the error shown to the user.
                Intent intent = Cartao.getIntentCartaoToken(activity, returnMessage.getObj(), usuarioId);

                if (intent != null) {
                    startActivityForResult(intent, REQUEST_CARTAO_COMPLEMENTO);
                } else {
                    intent = Cartao.getIntentGetnetDeviceID(activity, returnMessage.getObj(), usuarioId);

                    if (intent != null) {
                        startActivityForResult(intent, REQUEST_GETNET_DEVICE_FINGERPRINT);
                    } else {
                        // Clears the fingerprint so that the next manual attempt does not send an
                        // old one.
                        objValorRecarga.setGetnetDeviceFingerprint(null);
                        String errorMessage = returnMessage.getMessageOrDefault(getString(R.string.msg_saldo_adicionar_recarga_erro_default));
                        AppUtil.showAlertDialogOK(activity, errorMessage);
                    }
                }
            }
        }
    };

    private VolleyCallback renovarTokenGatewayVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            // After a token renewal succeeds, the recharge is sent again with the same payment
            // method and amount.
            recarga();
        }

        @Override
        public void onError(ErrorMessage returnMessage) {
            LogUtil.d(TAG, "renovarTokenGatewayVolleyCallback: onError: " + returnMessage);
            dismissProgressDialog();

            String errorMessage = returnMessage.getMessageOrDefault(getString(R.string.msg_saldo_adicionar_recarga_erro_default));
            AppUtil.showAlertDialogOK(activity, errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saldo_adicionar);
        setupErrorView(R.id.error_view, R.id.view_data);

        this.activity = this;
        this.sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        this.progressBar = findViewById(R.id.saldo_adicionar_progress);
        this.recyclerView = findViewById(R.id.saldo_adicionar_recyclerView);
        this.btnFormaPagamento = findViewById(R.id.saldo_adicionar_btn_forma_pagamento);
        this.btnOk = findViewById(R.id.saldo_adicionar_btn_ok);

        this.btnFormaPagamento.setOnClickListener(btnFormaPagamentoClickListener);
        this.btnOk.setOnClickListener(btnOkClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);

        this.recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(this.activity, LinearLayoutManager.VERTICAL, 16, 16));

        if (savedInstanceState != null) {
            this.objFormaPagamento = (FormaPagamentoAcerto) savedInstanceState.getSerializable(STATE_FORMA_PAGAMENTO);
            this.objValorRecarga = (ValorRecarga) savedInstanceState.getSerializable(STATE_VALOR_RECARGA);
            this.selectedItemRestore = (ValorRecarga) savedInstanceState.getSerializable(STATE_SELECTED_ITEM);

            exibirFormaPagamento();
        }

        listarValores();
    }

    private void listarValores() {
        hideErrorView();
        this.progressBar.setVisibility(View.VISIBLE);
        // Removes the adapter so the old list is not shown while the new one loads.
        this.recyclerView.setAdapter(null);

        // The amounts are fetched with a GET to ValorRecarga, filtered by tipoEntidadeID.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "ValorRecarga";
        Map<String, String> params = new HashMap<>();
        params.put("tipoEntidadeID", String.valueOf(2));

        VolleyController.getInstance(this.activity)
                .makeRequest(Request.Method.GET, url, params, this.valoresVolleyCallback, TAG, "VALOR_RECARGA");
    }

    private void exibirFormaPagamento() {
        // Does nothing when no payment method is chosen, as after a recreation that happened
        // before any choice.
        if (objFormaPagamento != null) {
            final Resources res = getResources();
            this.btnFormaPagamento.setText(this.objFormaPagamento.getDescricao());

            // The arrow is set first so the button looks right even if the icon never loads.
            this.btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null),
                    null);

            if (!TextUtils.isEmpty(this.objFormaPagamento.getIcone())) {
                int iconSizePx = AppUtil.convertDpToPx(this.activity, 16);

                // The icon loads asynchronously at a square size of 16dp converted to pixels. On
                // success the drawables are set again with the icon at the start, keeping the
                // arrow at the end, because setCompoundDrawablesWithIntrinsicBounds replaces all
                // four positions.
                Glide.with(this.activity)
                        .asDrawable()
                        .load(this.objFormaPagamento.getIcone())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .apply(new RequestOptions().override(iconSizePx, iconSizePx))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                btnFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(
                                        resource,
                                        null,
                                        ResourcesCompat.getDrawable(res, R.drawable.ic_forma_pagamento_arrow_24, null),
                                        null);
                            }

                            // Left empty, so the loaded drawable stays on the button when Glide
                            // clears the target.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        }
    }

    /**
     * The payment method is checked before the amount, and only the first problem is shown. For
     * example, with neither chosen the toast asks for a payment method.
     */
    private boolean validar() {
        String errorMessage = null;
        if (this.objFormaPagamento == null) {
            errorMessage = getString(R.string.msg_saldo_adicionar_forma_pagamento_nao_selecionado);
        } else if ((this.adapter == null) || (this.adapter.getSelectedItem() == null)) {
            errorMessage = getString(R.string.msg_saldo_adicionar_valor_nao_selecionado);
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void recarga() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "PagamentoAcerto/Recarga";
        // Every value goes into the query string while the params map stays empty. For example,
        // user 15, payment type 3 and amount 7 give
        // ...PagamentoAcerto/Recarga?tipoClientePrestadorID=2&usuarioID=15&tipoPagamentoAcertoID=3&valorRecargaID=7&utilizaGetnetFingerprint=true.
        url += "?tipoClientePrestadorID=" + 2;
        url += "&usuarioID=" + this.sharedPreferences.getLong("USUARIO_ID", 0);
        url += "&tipoPagamentoAcertoID=" + this.objFormaPagamento.getTipoPagamentoAcertoID();
        url += "&valorRecargaID=" + this.objValorRecarga.getValorRecargaID();

        // cartaoID is added only when the chosen payment method carries a card.
        if (this.objFormaPagamento.getCartao() != null) {
            url += "&cartaoID=" + this.objFormaPagamento.getCartao().getCartaoID();
        }

        // The fingerprint flag is always true; the fingerprint value itself is added only after
        // the fingerprint activity has returned one.
        url += "&utilizaGetnetFingerprint=" + String.valueOf(true);

        if (this.objValorRecarga.getGetnetDeviceFingerprint() != null) {
            url += "&getnetDeviceFingerprint=" + this.objValorRecarga.getGetnetDeviceFingerprint();
        }

        Map<String, String> params = new HashMap<>();
        // This dialog is dismissed by recargaVolleyCallback on both success and error.
        showProgressDialog(this.activity, "", getString(R.string.msg_saldo_adicionar_recarga_processando), true);

        VolleyController.getInstance(this.activity)
                .makeRequest(Request.Method.POST, url, params, this.recargaVolleyCallback, TAG, "RECARGA");
    }

    /**
     * Posts the token from the card-complement screen; on success its callback calls recarga()
     * again, and on failure it shows the error without retrying.
     */
    private void RenovarTokenGateway(String tokenGateway) {
        showProgressDialog(this.activity, "", getString(R.string.msg_saldo_adicionar_recarga_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cartao/RenovarTokenGateway";
        Map<String, String> params = new HashMap<>();
        params.put("gatewayToken", tokenGateway);

        VolleyController.getInstance(this.activity)
                .makeRequest(Request.Method.POST, url, params, this.renovarTokenGatewayVolleyCallback, TAG, "GATEWAY_TOKEN_RENOVAR");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tokenGateway;

        switch (requestCode) {
            case REQUEST_TIPO_PAGAMENTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The new choice replaces any earlier one and the button is redrawn to match.
                    this.objFormaPagamento = (FormaPagamentoAcerto) data.getSerializableExtra(FormaPagamentoAcerto.EXTRA_KEY);
                    exibirFormaPagamento();
                }
                break;
            case REQUEST_CARTAO_COMPLEMENTO:
                if (resultCode == Activity.RESULT_OK) {

                    if ((data != null) && (data.getExtras() != null)) {
                        tokenGateway = data.getStringExtra("EXTRA_KEY_RESULT");
                    } else {
                        tokenGateway = null;
                    }

                    // With a token, the token is renewed before retrying. Without one, recarga()
                    // runs again at once with the same data.
                    if (!TextUtils.isEmpty(tokenGateway)) {
                        RenovarTokenGateway(tokenGateway);
                    } else {
                        recarga();
                    }
                }
                break;
            case REQUEST_GETNET_DEVICE_FINGERPRINT:
                if (resultCode == Activity.RESULT_OK) {
                    if ((data != null) && (data.getExtras() != null)) {
                        tokenGateway = data.getStringExtra("EXTRA_KEY_RESULT");
                    } else {
                        tokenGateway = null;
                    }

                    // An empty fingerprint ends the flow quietly, with no retry and no message.
                    if (!TextUtils.isEmpty(tokenGateway)) {
                        // Stored on the amount object so that recarga() adds it to the URL.
                        objValorRecarga.setGetnetDeviceFingerprint(tokenGateway);
                        dismissProgressDialog();
                        recarga();
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Only the amount-list and token-renewal requests are cancelled; a recharge request tagged
        // RECARGA is not in this list and keeps running.
        VolleyController.getInstance(this.activity).cancelRequest(TAG, "VALOR_RECARGA", "GATEWAY_TOKEN_RENOVAR");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(STATE_FORMA_PAGAMENTO, this.objFormaPagamento);
        outState.putSerializable(STATE_VALOR_RECARGA, this.objValorRecarga);
        // The adapter's selection is saved only when the list has loaded; otherwise null is saved,
        // and onCreate then has nothing to restore.
        outState.putSerializable(STATE_SELECTED_ITEM, (this.adapter == null ? null : this.adapter.getSelectedItem()));

        super.onSaveInstanceState(outState);
    }
}
