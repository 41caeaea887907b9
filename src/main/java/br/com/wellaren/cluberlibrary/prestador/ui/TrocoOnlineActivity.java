/*
 * Lets the provider pay a trip's change to the passenger from their own balance. onCreate shows
 * the amount still due and the current balance from the SALDO preference. The send button checks
 * the typed value against that balance, then posts it with the request and provider ids. On
 * success, the server's new balance replaces SALDO and the screen finishes with RESULT_OK. On
 * error a toast is shown and the value can be edited and sent again.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.NumericEditText;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Troco online ao fim de uma corrida paga em dinheiro (SolicitacaoPrestador.EXTRA_KEY): em vez de
 * dar o troco em dinheiro, o prestador passa o valor do seu saldo (pref SALDO) para o saldo do
 * passageiro no app. Devolve RESULT_OK quando o troco foi enviado.
 */
public class TrocoOnlineActivity extends BaseActivity {

    private static final String TAG = TrocoOnlineActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private TextInputLayout textInputTroco;
    private NumericEditText editTroco;

    /**
     * Read from the intent in onCreate and used for the names, the amounts shown and the
     * SolicitacaoID parameter.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;

    private View.OnClickListener btnEnviarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Limited to two decimal places by onCreate.
            double troco = editTroco.getNumericValue();
            // vazio ou sem número: NaN
            if (Double.isNaN(troco) || troco <= 0) {
                textInputTroco.setError(getString(R.string.msg_troco_online_troco_vazio));
                return;
            }
            // Compared with the locally stored balance: with SALDO 20.0, a value of 25.0 is
            // rejected here and never reaches the server, while 15.0 goes through. With no stored
            // balance, the default 0 rejects every positive value.
            if (troco > sharedPreferences.getFloat("SALDO", 0)) {
                textInputTroco.setError(getString(R.string.msg_troco_online_saldo_insuficiente));
                return;
            }
            // Clears a message left by an earlier rejected attempt.
            textInputTroco.setError(null);

            showProgressDialog(activity, "", getString(R.string.msg_troco_online_processando), true);

            String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/TrocoOnline";
            Map<String, String> params = new HashMap<>();
            params.put("SolicitacaoID", String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()));
            params.put("PrestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));
            // String.valueOf gives the double in Java form, such as 15.0, with a dot as separator
            // whatever the locale.
            params.put("ValorTroco", String.valueOf(troco));

            VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                    trocoVolleyCallback, TAG, "TROCO_ONLINE_ENVIAR");
        }
    };

    /**
     * A resposta traz o saldo do prestador depois do troco.
     */
    private VolleyCallback trocoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // Saldo must be present or getDouble throws JSONException. The value is narrowed to
            // float because SALDO is read and written as a float on this screen, and the in-memory
            // preferences hold it at once even though apply writes to disk later.
            sharedPreferences.edit().putFloat("SALDO", (float) result.getDouble("Saldo")).apply();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "trocoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(activity, errorMessage, getString(R.string.msg_troco_online_erro_default));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troco_online);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);

        TextView textMsg = findViewById(R.id.troco_online_text_msg);
        TextView textValor = findViewById(R.id.troco_online_text_valor);
        TextView textSaldo = findViewById(R.id.troco_online_text_saldo);
        textInputTroco = findViewById(R.id.troco_online_textInput_troco);
        editTroco = findViewById(R.id.troco_online_edit_troco);
        Button btnEnviar = findViewById(R.id.troco_online_btn_enviar);

        editTroco.setDecimalPlaces(2);
        btnEnviar.setOnClickListener(btnEnviarClickListener);

        // Como na SolicitacaoOkActivity: nome do contato, senão o do cliente
        String nomeCliente = objSolicitacaoPrestador.getObjSolicitacao().getNomeContato();
        if (TextUtils.isEmpty(nomeCliente))
            nomeCliente = objSolicitacaoPrestador.getClienteNome();

        textMsg.setText(getString(R.string.troco_online_msg, nomeCliente));
        // Amount still due: a total of 50.00 minus a SaldoParcial of 30.00 shows 20.00.
        textValor.setText(getString(R.string.troco_online_valor, getString(R.string.valor, getString(R.string.moeda),
                objSolicitacaoPrestador.getValorTotal() - objSolicitacaoPrestador.getSaldoParcial())));
        // Shows the cached SALDO, the same value the send button checks against.
        textSaldo.setText(getString(R.string.troco_online_saldo, getString(R.string.valor, getString(R.string.moeda),
                sharedPreferences.getFloat("SALDO", 0))));
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels a pending send by the tag passed to makeRequest.
        VolleyController.getInstance(activity).cancelRequest(TAG, "TROCO_ONLINE_ENVIAR");
    }
}
