/*
 * Collects a card's data, the holder's birth date and a billing address, then posts them to the
 * Cartao/CartaoComEndereco webservice and finishes with RESULT_OK. Loading is a chain of Volley
 * calls sharing one progress dialog: gateway config, then either a token web form or the
 * card-brand list, then states, then the provider record whose address prefills the form. A
 * returned token hides the card fields, which validation then skips and the request replaces with
 * the encrypted token. A CEP watcher, attached only after prefilling, looks up the address. Load
 * failures show a retryable error view that restarts the chain.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.BandeiraCartao;
import br.com.wellaren.cluberlibrary.prestador.classe.Cidade;
import br.com.wellaren.cluberlibrary.prestador.classe.Endereco;
import br.com.wellaren.cluberlibrary.prestador.classe.Estado;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.interfaces.TextFinishCallback;
import br.com.wellaren.cluberlibrary.prestador.location.CepWebApi;
import br.com.wellaren.cluberlibrary.prestador.location.CepWebApiRequest;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallbackParams;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.CpfCnpjMask;
import br.com.wellaren.cluberlibrary.prestador.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.util.ValidationUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;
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

public class CartaoCadastroActivity extends BaseActivity {
    /**
     * Tag shared by every Volley request of this screen so onPause_onDestroy can cancel them
     * together; also passed to the CEP lookup and log lines.
     */
    private static final String TAG = CartaoCadastroActivity.class.getSimpleName();

    /**
     * Intent extra read once in onCreate into tipoCartao; its value is sent unchanged as
     * TipoCartao, and only when the card is typed in by hand.
     */
    public static final String EXTRA_TIPO_CARTAO = "EXTRA_TIPO_CARTAO";

    /**
     * Bundle keys for the gateway token and gateway ID, written in onSaveInstanceState and read
     * back in onCreate when the screen is recreated without reloading.
     */
    private static final String STATE_TOKEN_GATEWAY_JSON = "STATE_TOKEN_GATEWAY_JSON";
    private static final String STATE_TOKEN_GATEWAY_GATEWAYID = "STATE_TOKEN_GATEWAY_GATEWAYID";

    /**
     * Request code for the token web form; onActivityResult reacts only to this code and closes
     * the screen when it comes back with anything but RESULT_OK.
     */
    private static final int REQUEST_WEBVIEW = 1001;

    /**
     * Made visible only after a gateway token arrives, when the card fields are hidden.
     */
    private TextView textHeader;

    /**
     * Wrappers carrying the error state of each validated field; limparErros resets all of them at
     * the start of every validation.
     */
    private TextInputLayout textInputNome, textInputNumeroCartao, textInputBandeira, textInputValidade, textInputCvv,
            textInputDocumento, textInputDataNascimento, textInputLogradouro, textInputNumero, textInputBairro,
            textInputCep, textInputCidade, textInputEstado;

    private EditText editNome, editNumeroCartao, editValidade, editCvv, editDocumento, editDataNascimento,
            editLogradouro, editNumero, editComplemento, editBairro, editCep;

    /**
     * Selectors whose item lists come from the webservice; the selected item's getId() is what
     * validar checks and cadastrarCartao sends.
     */
    private ClickToSelectEditText<BandeiraCartao> editBandeira;

    /**
     * Cities depend on the selected state: the list is emptied whenever the state changes or a CEP
     * is looked up, then refilled by listarCidades.
     */
    private ClickToSelectEditText<Cidade> editCidade;

    /**
     * State list, filled once per load chain by estadosVolleyCallback.
     */
    private ClickToSelectEditText<Estado> editEstado;

    private Button btnCadastro;

    /**
     * CEP mask watcher that also starts the address lookup; it is only built when
     * AppConfig.Defaults.PAIS is 0, which is why the add and remove helpers check it for null.
     */
    private TextWatcher cepTextWatcher;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Provider ID from the USUARIO_ID preference, 0 when absent; it builds the Prestador URL and
     * is sent as PrestadorID and inside Endereco.
     */
    private long usuarioId;

    private String tipoCartao;

    /**
     * Token JSON returned by the web form; a non-empty value switches validar and cadastrarCartao
     * to token mode.
     */
    private String tokenGatewayJson;
    /**
     * Gateway ID from the ConfigGatewayUsuario response; it chooses between the web form and the
     * brand list and is sent as TokenGatewayGatewayID in token mode.
     */
    private long tokenGatewayGatewayID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cartao_cadastro);

        setDisplayHomeAsUpEnabled(true, true);

        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        tipoCartao = getIntent().getStringExtra(EXTRA_TIPO_CARTAO);

        textHeader = findViewById(R.id.cartao_cadastro_text_header);
        textInputNome = findViewById(R.id.cartao_cadastro_textInput_nome);
        textInputNumeroCartao = findViewById(R.id.cartao_cadastro_textInput_numero_cartao);
        textInputBandeira = findViewById(R.id.cartao_cadastro_textInput_bandeira);
        textInputValidade = findViewById(R.id.cartao_cadastro_textInput_validade);
        textInputCvv = findViewById(R.id.cartao_cadastro_textInput_cvv);
        textInputDocumento = findViewById(R.id.cartao_cadastro_textInput_documento);
        textInputDataNascimento = findViewById(R.id.cartao_cadastro_textInput_data_nascimento);
        textInputLogradouro = findViewById(R.id.cartao_cadastro_textInput_logradouro);
        textInputNumero = findViewById(R.id.cartao_cadastro_textInput_numero);
        textInputBairro = findViewById(R.id.cartao_cadastro_textInput_bairro);
        textInputCep = findViewById(R.id.cartao_cadastro_textInput_cep);
        textInputCidade = findViewById(R.id.cartao_cadastro_textInput_cidade);
        textInputEstado = findViewById(R.id.cartao_cadastro_textInput_estado);
        editNome = findViewById(R.id.cartao_cadastro_edit_nome);
        editNumeroCartao = findViewById(R.id.cartao_cadastro_edit_numero_cartao);
        editBandeira = findViewById(R.id.cartao_cadastro_edit_bandeira);
        editValidade = findViewById(R.id.cartao_cadastro_edit_validade);
        editCvv = findViewById(R.id.cartao_cadastro_edit_cvv);
        editDocumento = findViewById(R.id.cartao_cadastro_edit_documento);
        editDataNascimento = findViewById(R.id.cartao_cadastro_edit_data_nascimento);
        editLogradouro = findViewById(R.id.cartao_cadastro_edit_logradouro);
        editNumero = findViewById(R.id.cartao_cadastro_edit_numero);
        editComplemento = findViewById(R.id.cartao_cadastro_edit_complemento);
        editBairro = findViewById(R.id.cartao_cadastro_edit_bairro);
        editCep = findViewById(R.id.cartao_cadastro_edit_cep);
        editCidade = findViewById(R.id.cartao_cadastro_edit_cidade);
        editEstado = findViewById(R.id.cartao_cadastro_edit_estado);
        btnCadastro = findViewById(R.id.cartao_cadastro_btn);

        // Card number and validity get input masks; the validity also moves focus on to the CVV
        // through nextField with 5, the same length validar requires of the masked validity.
        editNumeroCartao.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.CC, editNumeroCartao));
        editValidade.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.CC_VALIDADE, editValidade));
        editValidade.addTextChangedListener(AppUtil.nextField(editCvv, 5));
        editDataNascimento.setOnClickListener(editDataNascimentoClickListener);
        editEstado.setOnItemSelectedListener(estadoItemSelectedListener);
        btnCadastro.setOnClickListener(btnClickListener);

        // With PAIS 0 the CEP gets a mask watcher that calls cepWatcherCallback, and the document
        // field a CPF/CNPJ mask and a numeric keyboard; otherwise the document takes
        // capital-letter text and no CEP lookup exists. The watcher is only built here, not
        // attached.
        if (AppConfig.Defaults.PAIS == 0) {
            cepTextWatcher = MaskUtil.insert(MaskUtil.MaskType.CEP, editCep, cepWatcherCallback);
            editDocumento.addTextChangedListener(CpfCnpjMask.insert(editDocumento));
            editDocumento.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            editDocumento.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        // A fresh start, or a recreation with the error view showing, runs the full load chain;
        // otherwise the views keep their restored contents and only the token fields come back
        // from the bundle, so no request is repeated.
        if (savedInstanceState == null || isStateErrorVisible()) {
            carregarDados();
        } else {
            tokenGatewayJson = savedInstanceState.getString(STATE_TOKEN_GATEWAY_JSON);
            tokenGatewayGatewayID = savedInstanceState.getLong(STATE_TOKEN_GATEWAY_GATEWAYID);
        }
    }

    /**
     * Checks the form, marks every failing field and returns false if any check fails; all checks
     * run so every error shows at once. With usandoTokenGateway true the hidden card fields,
     * document included, are skipped and only birth date and address are checked. Card-field
     * errors use a blank message so the field turns red while one Toast explains them; address
     * fields carry their own messages.
     */
    private boolean validar(boolean usandoTokenGateway) {
        limparErros();

        String numeroCartao = editNumeroCartao.getText().toString().trim();
        String nome = editNome.getText().toString().trim();
        String validade = editValidade.getText().toString().trim();
        String cvv = editCvv.getText().toString().trim();
        String documento = editDocumento.getText().toString().trim();
        String dataNascimento = editDataNascimento.getText().toString().trim();
        // A selector with no selection yields null, which the checks below treat as missing.
        Long bandeiraId = editBandeira.getSelectedItem() == null ? null : editBandeira.getSelectedItem().getId();

        String logradouro = editLogradouro.getText().toString().trim();
        String numero = editNumero.getText().toString().trim();
        String bairro = editBairro.getText().toString().trim();
        // The CEP is read through MaskUtil.unmask rather than trim, the same form cadastrarCartao
        // sends.
        String cep = MaskUtil.unmask(editCep.getText().toString());
        Long cidadeId = editCidade.getSelectedItem() == null ? null : editCidade.getSelectedItem().getId();
        Long estadoId = editEstado.getSelectedItem() == null ? null : editEstado.getSelectedItem().getId();

        // Holds the Toast text; only card-field failures set it, so address errors alone show no
        // Toast.
        String msgAttention = null;

        boolean valido = true;

        if (!usandoTokenGateway) {
            if (TextUtils.isEmpty(numeroCartao)) {
                textInputNumeroCartao.setError(" ");

                msgAttention = getString(R.string.msg_cartao_cadastro_dados_vazio);

                valido = false;
            }

            if (bandeiraId == null) {
                textInputBandeira.setError(" ");

                msgAttention = getString(R.string.msg_cartao_cadastro_dados_vazio);

                valido = false;
            }

            if (TextUtils.isEmpty(nome)) {
                textInputNome.setError(" ");

                msgAttention = getString(R.string.msg_cartao_cadastro_dados_vazio);

                valido = false;
            }

            if (TextUtils.isEmpty(validade)) {
                textInputValidade.setError(" ");

                msgAttention = getString(R.string.msg_cartao_cadastro_dados_vazio);

                valido = false;
            } else if (validade.length() < 5) {
                textInputValidade.setError(" ");

                msgAttention = getString(R.string.msg_cartao_cadastro_dados_vazio);

                valido = false;
            }

            if (TextUtils.isEmpty(cvv)) {
                textInputCvv.setError(" ");

                msgAttention = getString(R.string.msg_cartao_cadastro_dados_vazio);

                valido = false;
            }

            // The document gets the invalid message only when it is not empty, so an empty field
            // shows just the empty message.
            if (TextUtils.isEmpty(documento)) {
                textInputDocumento.setError(getString(R.string.msg_cadastro_documento_vazio));

                valido = false;
            } else {
                if (!ValidationUtil.isValidDocument(documento)) {
                    textInputDocumento.setError(getString(R.string.msg_cadastro_documento_invalido));

                    valido = false;
                }
            }
        }

        // These checks run in both modes, because birth date and address are always sent.
        if (TextUtils.isEmpty(dataNascimento)) {
            textInputDataNascimento.setError(getString(R.string.msg_cartao_cadastro_data_nascimento_vazio));

            valido = false;
        }

        if (TextUtils.isEmpty(logradouro)) {
            textInputLogradouro.setError(getString(R.string.msg_cadastro_upd_logradouro_vazio));

            valido = false;
        }

        if (TextUtils.isEmpty(numero)) {
            textInputNumero.setError(getString(R.string.msg_cadastro_upd_numero_vazio));

            valido = false;
        }

        if (TextUtils.isEmpty(bairro)) {
            textInputBairro.setError(getString(R.string.msg_cadastro_upd_bairro_vazio));

            valido = false;
        }

        if (TextUtils.isEmpty(cep)) {
            textInputCep.setError(getString(R.string.msg_cadastro_upd_cep_vazio));

            valido = false;
        }

        if (cidadeId == null) {
            textInputCidade.setError(getString(R.string.msg_cadastro_upd_cidade_vazio));

            valido = false;
        }

        if (estadoId == null) {
            textInputEstado.setError(getString(R.string.msg_cadastro_upd_estado_vazio));

            valido = false;
        }

        if (msgAttention != null) {
            Toast.makeText(activity, msgAttention, Toast.LENGTH_LONG).show();
        }

        return valido;
    }

    /**
     * Clears the text and disables error display on every wrapper, so a field fixed since the last
     * attempt loses its mark before the checks run again.
     */
    private void limparErros() {
        textInputNome.setError(null);
        textInputNome.setErrorEnabled(false);

        textInputNumeroCartao.setError(null);
        textInputNumeroCartao.setErrorEnabled(false);

        textInputBandeira.setError(null);
        textInputBandeira.setErrorEnabled(false);

        textInputValidade.setError(null);
        textInputValidade.setErrorEnabled(false);

        textInputCvv.setError(null);
        textInputCvv.setErrorEnabled(false);

        textInputDocumento.setError(null);
        textInputDocumento.setErrorEnabled(false);

        textInputDataNascimento.setError(null);
        textInputDataNascimento.setErrorEnabled(false);

        textInputLogradouro.setError(null);
        textInputLogradouro.setErrorEnabled(false);

        textInputNumero.setError(null);
        textInputNumero.setErrorEnabled(false);

        textInputBairro.setError(null);
        textInputBairro.setErrorEnabled(false);

        textInputCep.setError(null);
        textInputCep.setErrorEnabled(false);

        textInputCidade.setError(null);
        textInputCidade.setErrorEnabled(false);

        textInputEstado.setError(null);
        textInputEstado.setErrorEnabled(false);
    }

    /**
     * Starts or restarts the load chain. The cancelable progress dialog stays up across the
     * chained requests and is dismissed by whichever callback ends the chain or fails; cancelling
     * it closes the screen.
     */
    private void carregarDados() {
        hideErrorView();

        showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_usuario), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });

        verificarGateway();
    }

    private void verificarGateway() {
        // The form stays hidden until the gateway answer decides which fields apply.
        setViewDataVisible(false);

        final long usuarioID = sharedPreferences.getLong("USUARIO_ID", 0);

        // Query values are URL-encoded; the entity type is the constant 2 and the ID is the
        // logged-in user, read from preferences again here.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "ConfigPagamentoFilial/ConfigGatewayUsuario";
        url = url + "?tipoEntidade=" + Uri.encode(String.valueOf(2));
        url = url + "&id=" + Uri.encode(String.valueOf(usuarioID));

        Map<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET,
                url,
                params,
                verificarGatewayVolleyCallback,
                TAG,
                "CONFIG_GATEWAY_LISTAR");
    }

    /**
     * Loads card brands for editBandeira; its callback continues the chain with listarEstados.
     */
    private void listarBandeiras() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "BandeiraCartao";

        Map<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET,
                url,
                params,
                bandeirasVolleyCallback,
                TAG,
                "BANDEIRA_CARTAO_LISTAR");
    }

    /**
     * Loads states; its callback continues with consultarUsuario. Reached from the brand callback
     * or, in token mode, from onActivityResult, which skips the brand list.
     */
    private void listarEstados() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Estado";

        Map<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET,
                url,
                params,
                estadosVolleyCallback,
                TAG,
                "ESTADO_LISTAR");
    }

    /**
     * Loads the cities of estadoID under its own progress dialog. cidadeID and cidadeDesc travel
     * as callback params: a positive cidadeID preselects that city and marks the call as part of
     * the load chain, while cidadeDesc, used when cidadeID is 0, selects a city by name after a
     * CEP lookup. Passing 0 and null only fills the list.
     */
    private void listarCidades(long estadoID, long cidadeID, String cidadeDesc) {
        showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_cidade_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cidade/CidadePorEstado";

        Map<String, String> params = new HashMap<>();
        params.put("estadoID", String.valueOf(estadoID));

        Map<String, Object> callbackParams = new HashMap<>();
        callbackParams.put("cidadeID", cidadeID);
        callbackParams.put("cidadeDesc", cidadeDesc);

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET,
                url,
                params,
                cidadesVolleyCallback,
                callbackParams,
                TAG,
                "CIDADE_LISTAR");
    }

    /**
     * Fetches the Prestador record whose address prefills the form; the last request of the load
     * chain.
     */
    private void consultarUsuario() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/" + usuarioId;

        Map<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET,
                url,
                params,
                usuarioVolleyCallback,
                TAG,
                "USUARIO_CONSULTAR");
    }

    /**
     * Submits the form when validar passes. Token mode is decided by tokenGatewayJson being
     * non-empty, and the same flag drives both validation and which card parameters are sent.
     */
    private void cadastrarCartao() {
        boolean usandoTokenGateway = (!TextUtils.isEmpty(tokenGatewayJson));

        if (validar(usandoTokenGateway)) {
            String numeroCartao = MaskUtil.unmask(editNumeroCartao.getText().toString());
            String nome = editNome.getText().toString().trim();

            String validade = MaskUtil.unmask(editValidade.getText().toString());

            String cvv = editCvv.getText().toString().trim();
            String tipoDeCartao = tipoCartao;
            String cpfCnpj = MaskUtil.unmask(editDocumento.getText().toString());
            String dataNascimento = editDataNascimento.getText().toString();
            // The birth date is parsed with AppUtil.parseDate and rewritten as dd/MM/yyyy before
            // it is encrypted.
            dataNascimento = AppUtil.formatDateTime(AppUtil.parseDate(dataNascimento), "dd/MM/yyyy");
            Long bandeiraId = editBandeira.getSelectedItem() == null ? null : editBandeira.getSelectedItem().getId();

            String logradouro = editLogradouro.getText().toString().trim();
            String numero = editNumero.getText().toString().trim();
            String complemento = editComplemento.getText().toString().trim();
            String bairro = editBairro.getText().toString().trim();
            String cep = MaskUtil.unmask(editCep.getText().toString());
            Long cidadeId = editCidade.getSelectedItem() == null ? null : editCidade.getSelectedItem().getId();
            Long estadoId = editEstado.getSelectedItem() == null ? null : editEstado.getSelectedItem().getId();

            // New address with a null ID, owned by usuarioId; Gson turns it into one JSON string
            // sent as the Endereco parameter.
            Endereco endereco = new Endereco(null, logradouro, numero, complemento, bairro, cep, cidadeId, estadoId, usuarioId);

            String url = AppConfig.Defaults.getServerUrlWebservices() + "Cartao/CartaoComEndereco";

            Map<String, String> params = new HashMap<>();

            // Manual mode encrypts each card value with CryptoSecurity.encrypt except the brand ID
            // and card type; month and year are the first and second character pairs of the
            // unmasked validity, e.g. 1227 gives 12 and 27.
            if (!usandoTokenGateway) {
                String validadeMes = validade.substring(0, 2);
                String validadeAno = validade.substring(2, 4);

                params.put("NumeroCartao", CryptoSecurity.encrypt(numeroCartao));
                params.put("BandeiraCartaoID", String.valueOf(bandeiraId));
                params.put("NomeNoCartao", CryptoSecurity.encrypt(nome));
                params.put("CvvCartao", CryptoSecurity.encrypt(cvv));
                params.put("ValidadeMes", CryptoSecurity.encrypt(validadeMes));
                params.put("ValidadeAno", CryptoSecurity.encrypt(validadeAno));
                params.put("TipoCartao", tipoDeCartao);

            } else {

                // Token mode sends the encrypted token and the gateway ID in place of all card
                // data.
                params.put("TokenGatewayJson", CryptoSecurity.encrypt(tokenGatewayJson));
                params.put("TokenGatewayGatewayID", String.valueOf(tokenGatewayGatewayID));

            }

            // Document and birth date are encrypted and sent in both modes; the provider ID
            // travels as a plain string.
            params.put("CPFouCNPJ", CryptoSecurity.encrypt(cpfCnpj));
            params.put("DataNascimento", CryptoSecurity.encrypt(dataNascimento));
            params.put("PrestadorID", String.valueOf(usuarioId));
            params.put("Endereco", new Gson().toJson(endereco)); //String

            // Dismissed by cartaoCadastrarVolleyCallback on success or error.
            showProgressDialog(activity, "", getString(R.string.msg_cartao_cadastro_processando), true);

            VolleyController.getInstance(activity).makeRequest(
                    Request.Method.POST,
                    url,
                    params,
                    cartaoCadastrarVolleyCallback,
                    TAG,
                    "CARTAO_CADASTRAR");
        }
    }

    /**
     * Attaches the CEP watcher; does nothing when no watcher was built because PAIS is not 0.
     */
    private void editCepAddTextChangedListener() {
        if (cepTextWatcher != null) {
            editCep.addTextChangedListener(cepTextWatcher);
        }
    }

    /**
     * Detached before the address is filled from the server, so setting the CEP text does not
     * start a lookup that would clear number, complement, city and state.
     */
    private void editCepRemoveTextChangedListener() {
        if (cepTextWatcher != null) {
            editCep.removeTextChangedListener(cepTextWatcher);
        }
    }

    /**
     * Handles the token web form. A non-empty token hides name, document, number, brand, validity
     * and CVV with their wrappers, shows the header and resumes the chain at listarEstados. A
     * result other than RESULT_OK closes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_WEBVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                tokenGatewayJson = data.getStringExtra("EXTRA_KEY_RESULT");
                if (!TextUtils.isEmpty(tokenGatewayJson)) {
                    textHeader.setVisibility(View.VISIBLE);
                    editNome.setVisibility(View.GONE);
                    textInputNome.setVisibility(View.GONE);
                    editDocumento.setVisibility(View.GONE);
                    textInputDocumento.setVisibility(View.GONE);
                    editNumeroCartao.setVisibility(View.GONE);
                    textInputNumeroCartao.setVisibility(View.GONE);
                    editBandeira.setVisibility(View.GONE);
                    textInputBandeira.setVisibility(View.GONE);
                    editValidade.setVisibility(View.GONE);
                    textInputValidade.setVisibility(View.GONE);
                    editCvv.setVisibility(View.GONE);
                    textInputCvv.setVisibility(View.GONE);

                    listarEstados();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(getApplicationContext()).cancelRequest(
                TAG,
                "CONFIG_GATEWAY_LISTAR",
                "BANDEIRA_CARTAO_LISTAR",
                "ESTADO_LISTAR",
                "CIDADE_LISTAR",
                "USUARIO_CONSULTAR",
                "CEP_CONSULTAR",
                "CARTAO_CADASTRAR");
    }

    /**
     * The restored CEP text is set by super before the watcher is attached here, so restoring does
     * not start a lookup; when the error view shows, the reload chain attaches it instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (!isStateErrorVisible()) {
            editCepAddTextChangedListener();
        }
    }

    /**
     * Only the token state is saved here; field text is left to the views' own state saving.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_TOKEN_GATEWAY_JSON, tokenGatewayJson);
        outState.putLong(STATE_TOKEN_GATEWAY_GATEWAYID, tokenGatewayGatewayID);

        super.onSaveInstanceState(outState);
    }

    /**
     * Hands the birth date field to AppUtil.showDatePickerSpinner, which fills it from the picked
     * date.
     */
    private View.OnClickListener editDataNascimentoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtil.showDatePickerSpinner(activity, editDataNascimento);
        }
    };

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cadastrarCartao();
        }
    };

    /**
     * Runs when the CEP watcher reports the entry finished: clears errors, shows a progress dialog
     * and looks up the unmasked CEP, leaving the answer to cepWebApiCallback.
     */
    private TextFinishCallback cepWatcherCallback = new TextFinishCallback() {
        @Override
        public void onFinish(EditText view) {
            limparErros();
            showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_cep), true, true, null);
            CepWebApiRequest.getInstance(activity).requestEndereco(
                    TAG,
                    MaskUtil.unmask(editCep.getText().toString()),
                    cepWebApiCallback,
                    null);
        }
    };

    /**
     * A state change empties the city list and selection, then loads the new state's cities with
     * no preselection; a null state leaves the city selector empty.
     */
    private ClickToSelectEditText.OnItemSelectedListener<Estado> estadoItemSelectedListener = new ClickToSelectEditText.OnItemSelectedListener<Estado>() {
        @Override
        public void onItemSelectedListener(Estado estado, int position) {
            editCidade.setItems(null);
            editCidade.setSelectedItem(null);

            if (estado != null) {
                listarCidades(estado.getEstadoID(), 0, null);
            }
        }
    };

    /**
     * Success closes the screen with RESULT_OK; an error keeps the form filled and shows a Toast
     * built from errorMessage or the default text.
     */
    private VolleyCallback cartaoCadastrarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            dismissProgressDialog();

            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "cartaoCadastrarVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_cartao_cadastro_erro_default));
        }
    };

    /**
     * Decides the entry mode. Gateway ID 8 opens the token web form for a result, passing entity
     * type and user ID encrypted with CryptoSecurity.serverEncrypt; any other ID loads the card
     * brands. The form is made visible before branching.
     */
    private VolleyCallback verificarGatewayVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            setViewDataVisible(true);

            JSONObject jsonObjectConfigGatewayUsuario = jsonObject.getJSONObject("ConfigGatewayUsuario");

            tokenGatewayGatewayID = jsonObjectConfigGatewayUsuario.getLong("TokenGatewayGatewayID");

            if (tokenGatewayGatewayID == 8L) {
                //abrir webview para obter o token do cartão do mercado pago
                try {
                    long usuarioID = sharedPreferences.getLong("USUARIO_ID", 0);

                    String urlMP = AppConfig.Defaults.getServerUrlWebservices() + "Cartao/FormTokenMercadoPago";
                    urlMP += "?tipoEntidadeID=" + Uri.encode(CryptoSecurity.serverEncrypt(String.valueOf(2)));
                    urlMP += "&usuarioID=" + Uri.encode(CryptoSecurity.serverEncrypt(String.valueOf(usuarioID)));

                    AppUtil.openWebViewForResult(activity, urlMP, true, null, REQUEST_WEBVIEW);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                listarBandeiras();
            }
        }

        // Errors end the chain: the dialog closes and the error view's retry reruns carregarDados
        // from the start.
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "verificarGatewayVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorView(errorMessage, getString(R.string.msg_cadastro_upd_itens_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Fills the brand selector from the BandeiraCartao array via Gson, then continues with
     * listarEstados while the progress dialog stays up.
     */
    private VolleyCallback bandeirasVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            JSONArray jsonArrayBandeiraCartao = jsonObject.getJSONArray("BandeiraCartao");
            Type type = new TypeToken<ArrayList<BandeiraCartao>>(){}.getType();
            List<BandeiraCartao> listBandeiraCartao = new Gson().fromJson(jsonArrayBandeiraCartao.toString(), type);

            editBandeira.setItems(listBandeiraCartao);

            listarEstados();
        }

        // Same handling as the gateway error: error view with a retry of the whole chain.
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "bandeirasVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorView(errorMessage, getString(R.string.msg_cadastro_upd_itens_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Fills the state selector from the Estado array, then continues with consultarUsuario.
     */
    private VolleyCallback estadosVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            JSONArray jsonArrayEstado = jsonObject.getJSONArray("Estado");
            Type type = new TypeToken<ArrayList<Estado>>(){}.getType();
            List<Estado> listEstado = new Gson().fromJson(jsonArrayEstado.toString(), type);

            editEstado.setItems(listEstado);

            consultarUsuario();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "estadosVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorView(errorMessage, getString(R.string.msg_cadastro_upd_itens_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Dismisses the dialog opened by listarCidades, fills the city selector from the Cidade array,
     * then applies any preselection.
     */
    private VolleyCallbackParams cidadesVolleyCallback = new VolleyCallbackParams() {
        @Override
        public void onSuccess(JSONObject jsonObject, Map<String, Object> callbackParams) throws JSONException {
            dismissProgressDialog();

            JSONArray jsonArrayCidade = jsonObject.getJSONArray("Cidade");
            Type type = new TypeToken<ArrayList<Cidade>>(){}.getType();
            List<Cidade> listCidade = new Gson().fromJson(jsonArrayCidade.toString(), type);

            editCidade.setItems(listCidade);

            // cidadeID was stored boxed, so the cast unboxes it. A positive ID selects that city
            // directly; otherwise a non-empty cidadeDesc is compared with each city name through
            // AppUtil.equalsIgnoreCaseAndSpecial and the first match is selected.
            long cidadeID = (long) callbackParams.get("cidadeID");
            String cidadeDesc = (String) callbackParams.get("cidadeDesc");
            if (cidadeID > 0) {
                editCidade.setSelectedItem(cidadeID);
            } else if (!TextUtils.isEmpty(cidadeDesc)) {
                for (Cidade cidade : editCidade.getItems()) {
                    if (cidade != null && AppUtil.equalsIgnoreCaseAndSpecial(cidade.getCidadeDesc(), cidadeDesc)) {
                        editCidade.setSelectedItem(cidade);

                        break;
                    }
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage, Map<String, Object> callbackParams) {
            LogUtil.d(TAG, "cidadesVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            // A positive cidadeID means the call came from the load chain, so the error goes
            // through estadosVolleyCallback.onError to the retryable error view; calls from a
            // state change or CEP lookup only show a Toast and keep the form.
            long cidadeID = (long) callbackParams.get("cidadeID");
            if (cidadeID > 0) {
                estadosVolleyCallback.onError(errorMessage);
            } else {
                showErrorToast(activity, errorMessage, getString(R.string.msg_cadastro_upd_cidade_erro_default));
            }
        }
    };

    /**
     * Decodes the Prestador and prefills the address with the CEP watcher detached, masking the
     * CEP again when PAIS is 0. The state selected by stored ID decides the ending: with none
     * selected the dialog is dismissed here, otherwise listarCidades preselects the stored city
     * and dismisses it.
     */
    private VolleyCallback usuarioVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            Prestador usuario = Prestador.decodeJson(jsonObject.getString("Prestador"));

            editCepRemoveTextChangedListener();

            Endereco endereco = usuario.getEndereco();
            if (endereco != null) {
                editLogradouro.setText(endereco.getLogradouro());
                editNumero.setText(endereco.getNumero());
                editComplemento.setText(endereco.getComplemento());
                editBairro.setText(endereco.getBairro());

                if (AppConfig.Defaults.PAIS == 0) {
                    editCep.setText(MaskUtil.mask(MaskUtil.MaskType.CEP, endereco.getCEP()));
                } else {
                    editCep.setText(endereco.getCEP());
                }

                editEstado.setSelectedItem(endereco.getEstadoID());
            }

            if (editEstado.getSelectedItem() == null) {
                dismissProgressDialog();
            } else {
                listarCidades(endereco.getEstadoID(), endereco.getCidadeID(), null);
            }

            // Attached only now, after the prefill, so later edits by the user start a lookup.
            editCepAddTextChangedListener();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "usuarioVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            // Retrying reruns the whole chain, including the gateway check.
            showErrorView(errorMessage, getString(R.string.msg_cadastro_upd_usuario_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Overwrites street and district from the lookup and clears number, complement, city and
     * state. The state whose sigla or description equals the answer, ignoring case, is selected
     * and its cities loaded to be matched by name. If no state matches or none were loaded, the
     * dialog is dismissed here instead of by the city callback.
     */
    private CepWebApiRequest.CepWebApiCallback cepWebApiCallback = new CepWebApiRequest.CepWebApiCallback() {
        @Override
        public void onSuccess(CepWebApi cepResponse, Map<String, Object> callbackParams) {
            LogUtil.d(TAG, "cepWebApiCallback: onSuccess: " + cepResponse);

            if (activity != null) {
                String logradouro = cepResponse.getLogradouro();
                String bairro = cepResponse.getBairro();
                String cidadeDesc = cepResponse.getCidade();
                String estadoDescOrSigla = cepResponse.getEstado();

                editLogradouro.setText(logradouro);
                editNumero.setText(null);
                editComplemento.setText(null);
                editBairro.setText(bairro);
                editCidade.setSelectedItem(null);
                editEstado.setSelectedItem(null);
                editCidade.setItems(null);

                if (editEstado.getItems() != null) {
                    for (Estado estado : editEstado.getItems()) {
                        if (estado != null && (estado.getSigla().equalsIgnoreCase(estadoDescOrSigla) || estado.getEstadoDesc().equalsIgnoreCase(estadoDescOrSigla))) {
                            long estadoID = estado.getId();

                            editEstado.setSelectedItem(estado);

                            listarCidades(estadoID, 0, cidadeDesc);

                            break;
                        }
                    }
                }

                if (editEstado.getSelectedItem() == null) {
                    dismissProgressDialog();
                }

                // Focus goes to the street when the lookup returned none, otherwise to the number,
                // which was just cleared.
                if (logradouro.isEmpty()) {
                    editLogradouro.requestFocus();
                } else {
                    editNumero.requestFocus();
                }
            }
        }

        // An unknown CEP leaves the fields as they were, closes the dialog and shows a Toast.
        @Override
        public void notFound() {
            LogUtil.d(TAG, "cepWebApiCallback: notFound");

            if (activity != null) {
                dismissProgressDialog();

                Toast.makeText(activity, R.string.msg_cadastro_upd_cep_nao_encontrado, Toast.LENGTH_LONG).show();
            }
        }
    };
}
