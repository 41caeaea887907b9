/*
 * Shows a stored card's number, holder, type, expiry and brand image, then asks the user to type
 * the card number and CVV again and posts them to the webservice's Cartao/CadastrarToken endpoint.
 * onCreate reads the Cartao and branch id from the intent, binds the views, masks the number
 * field, wires the buttons and fills the card header. The OK listener validates the fields,
 * unmasks and encrypts the input, shows a progress dialog and sends the POST. The callback then
 * dismisses the dialog and either finishes with RESULT_OK or shows an error toast. Cancel finishes
 * without setting a result.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Cartao;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartaoTokenActivity extends BaseActivity {

    /**
     * Serves as the log tag and as the Volley request tag passed to makeRequest.
     */
    private static final String TAG = CartaoTokenActivity.class.getSimpleName();

    public static final String EXTRA_FILIAL_ID = "EXTRA_FILIAL_ID";

    // objetos da classe
    private SharedPreferences sharedPreferences;
    /**
     * Falls back to 0 when the caller omits EXTRA_FILIAL_ID, and that 0 is then sent as FilialID.
     */
    private long filialId;
    /**
     * The caller must supply this under Cartao.EXTRA_KEY, because carregarDados and the OK
     * listener dereference it directly.
     */
    private Cartao objCartao;

    // views activity
    private ImageView imgBandeira;
    private TextView textCartaoNumero;
    private TextView textCartaoNome;
    private TextView textCartaoValidade;
    private TextInputLayout textInputNumeroCartao;
    private TextInputLayout textInputCvv;
    private EditText editNumeroCartao;
    private EditText editCvv;
    private Button btnOK;
    private Button btnCancelar;

    // OBS
    // O atributo activity é usado quando preciso de uma instancia da Activity em resposta
    // de eventos assíncronos além de usá-la nos métodos do Volley.
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartao_token);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(this.getApplicationContext());

        // recuperando o intent
        objCartao = (Cartao) this.getIntent().getSerializableExtra(Cartao.EXTRA_KEY);
        // Read once here; every later request reuses this value.
        filialId = this.getIntent().getLongExtra(EXTRA_FILIAL_ID, 0L);

        //region referenciando views
        imgBandeira = this.findViewById(R.id.cartao_token_img_bandeira);
        textCartaoNumero = this.findViewById(R.id.cartao_token_text_cartao_numero);
        textCartaoNome = this.findViewById(R.id.cartao_token_text_cartao_nome);
        textCartaoValidade = this.findViewById(R.id.cartao_token_text_cartao_validade);
        textInputNumeroCartao = this.findViewById(R.id.cartao_token_textInput_numero_cartao);
        textInputCvv = this.findViewById(R.id.cartao_token_textInput_cvv);
        editNumeroCartao = this.findViewById(R.id.cartao_token_edit_numero_cartao);
        editCvv = this.findViewById(R.id.cartao_token_edit_cvv);
        btnOK = this.findViewById(R.id.cartao_token_btn_ok);
        btnCancelar = this.findViewById(R.id.cartao_token_btn_cancelar);
        //endregion

        // aplicando máscaras
        editNumeroCartao.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.CC, editNumeroCartao));

        // registrando listeners
        btnOK.setOnClickListener(btnOKClickListener);
        // Cancel needs no cleanup, since nothing has been sent before OK succeeds validation.
        btnCancelar.setOnClickListener(btnCancelarClickListener);

        // Runs only after every view reference is assigned, because it writes straight into those
        // views.
        carregarDados();
    }

    private void carregarDados() {
        // The header shows the stored card's data only; the typed number is never compared against
        // it.
        textCartaoNumero.setText(objCartao.getNumeroCartao());

        textCartaoNome.setText(getString(R.string.cartao_descricao,
                objCartao.getTipoCartaoText(this.getResources()),
                objCartao.getNomeNoCartao()));

        textCartaoValidade.setText(getString(R.string.cartao_validade,
                objCartao.getValidadeMes(),
                objCartao.getValidadeAno()));

        // Clearing first keeps an earlier image from showing when the card has no brand URL.
        imgBandeira.setImageDrawable(null);
        if (!TextUtils.isEmpty(objCartao.getBandeiraCartaoImg())) {
            // RESOURCE tells Glide to keep the final decoded image in its disk cache, not the
            // original download.
            Glide.with(activity)
                    .load(objCartao.getBandeiraCartaoImg())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imgBandeira);
        }
    }

    //region btnOKClickListener
    private View.OnClickListener btnOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent and no dialog appears unless both fields are non-empty.
            if (validar()) {
                String numeroCartao = editNumeroCartao.getText().toString();
                // Removes the characters the CC mask inserted, so only the typed digits are
                // encrypted; unlike the CVV, this value is not trimmed first.
                numeroCartao = MaskUtil.unmask(numeroCartao);
                String cvv = editCvv.getText().toString().trim();

                String url = AppConfig.Defaults.getServerUrlWebservices() + "Cartao/CadastrarToken";

                Map<String, String> params = new HashMap<>();
                // The branch and card ids go as plain strings, while the card number and CVV go
                // only in encrypted form.
                params.put("FilialID", String.valueOf(filialId));
                params.put("CartaoID", String.valueOf(objCartao.getCartaoID()));
                params.put("NumeroCartao", CryptoSecurity.encrypt(numeroCartao));
                params.put("CvvCartao", CryptoSecurity.encrypt(cvv));

                // Shown before the request starts; each callback dismisses it as its first step.
                showProgressDialog(activity, "", getString(R.string.msg_cartao_token_processando), true);
                // fazendo a requisição
                VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, cadastrarTokenVolleyCallback, TAG, "CARTAO_CADASTRAR");
            }
        }
    };
    //endregion

    //region btnCancelarClickListener
    private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    //endregion

    private boolean validar() {
        // Clears the marks from the previous attempt, so a field fixed since then no longer shows
        // an error.
        limparErros();

        boolean ok = true;
        String msgToast = null;

        String numeroCartao = editNumeroCartao.getText().toString().trim();
        String cvv = editCvv.getText().toString().trim();

        //region verificando o numeroCartao
        if (numeroCartao.isEmpty()) {
            ok = false;
            // A single space turns on the field's error state without text, leaving the message to
            // the toast.
            textInputNumeroCartao.setError(" ");
            msgToast = getString(R.string.msg_cartao_token_dados_vazio);
        }
        //endregion

        //region verificando o cvv
        if (cvv.isEmpty()) {
            ok = false;
            textInputCvv.setError(" ");
            // When both fields are empty, both get marked, but the same message is kept, so only
            // one toast appears.
            msgToast = getString(R.string.msg_cartao_token_dados_vazio);
        }
        //endregion

        if (msgToast != null) {
            Toast.makeText(activity, msgToast, Toast.LENGTH_LONG).show();
        }

        // True only when neither trimmed field is empty; the content itself is not checked.
        return ok;
    }

    private void limparErros() {
        textInputNumeroCartao.setError(null);
        // Turning the error off as well removes the space the error line took under the field.
        textInputNumeroCartao.setErrorEnabled(false);
        textInputCvv.setError(null);
        textInputCvv.setErrorEnabled(false);
    }

    //region cadastrarTokenVolleyCallback
    private VolleyCallback cadastrarTokenVolleyCallback = new VolleyCallback() {

        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // Closed before anything else, so the dialog never stays open after a response
            // arrives.
            dismissProgressDialog();

            // Seria interessante verificar se a Activity não foi destruída entre a execução da task e a resposta do servidor.
            // Várias situações podem causar esse tipo de cenário (ex: usuário rotacionou a tela/saiu da Activity antes de..)
            if (activity != null) {
                // RESULT_OK tells the calling screen that the token was registered; Cancel or Back
                // leave the default cancelled result.
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            // The error goes to the log before anything changes on screen.
            LogUtil.d(TAG, "cadastrarTokenVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // Seria interessante verificar se a Activity não foi destruída entre a execução da task e a resposta do servidor.
            // Várias situações podem causar esse tipo de cenário (ex: usuário rotacionou a tela/saiu da Activity antes de..)
            if (activity != null) {
                // showErrorToast gets the server's error plus a default text to show when that
                // error has no usable message.
                showErrorToast(activity, errorMessage, getString(R.string.msg_cartao_token_erro_default));
            }
        }
    };
    //endregion

}
