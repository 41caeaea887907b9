package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.ContaBancaria;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.CpfCnpjMask;
import br.com.wellaren.cluberlibrary.prestador.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.util.ValidationUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * A conta bancária do prestador (onde recebe o saldo): carrega a conta salva, se houver, e a salva.
 * Como etapa do cadastro (a última), ao salvar segue para o login; quando o sistema não exige a
 * conta, a etapa pode ser pulada.
 */
public class ContaBancariaActivity extends BaseActivity {

    private static final String TAG = ContaBancariaActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private boolean flagCadastro = false;
    private LoginPrestador objLogin;
    private long usuarioId;

    private ContaBancaria objConta;

    private TextInputLayout textInputBanco;
    private TextInputLayout textInputAgencia;
    private TextInputLayout textInputConta;
    private TextInputLayout textInputTitular;
    private TextInputLayout textInputDocumento;

    private EditText editBanco;
    private EditText editAgencia;
    private EditText editConta;
    private EditText editTitular;
    private EditText editDocumento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conta_bancaria);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        flagCadastro = getIntent().getBooleanExtra("EXTRA_FLAG_CADASTRO", false);
        objLogin = (LoginPrestador) getIntent().getSerializableExtra(LoginPrestador.EXTRA_KEY);

        textInputBanco = findViewById(R.id.conta_bancaria_textInput_banco);
        textInputAgencia = findViewById(R.id.conta_bancaria_textInput_agencia);
        textInputConta = findViewById(R.id.conta_bancaria_textInput_conta);
        textInputTitular = findViewById(R.id.conta_bancaria_textInput_titular);
        textInputDocumento = findViewById(R.id.conta_bancaria_textInput_documento);

        editBanco = findViewById(R.id.conta_bancaria_edit_banco);
        editAgencia = findViewById(R.id.conta_bancaria_edit_agencia);
        editConta = findViewById(R.id.conta_bancaria_edit_conta);
        editTitular = findViewById(R.id.conta_bancaria_edit_titular);
        editDocumento = findViewById(R.id.conta_bancaria_edit_documento);

        Button btnSalvar = findViewById(R.id.conta_bancaria_btn);
        btnSalvar.setOnClickListener(btnClickListener);

        if (AppConfig.Defaults.PAIS == 0) {
            editDocumento.addTextChangedListener(CpfCnpjMask.insert(editDocumento));
        }

        if (flagCadastro) {
            btnSalvar.setText(R.string.cadastro_btn);
            usuarioId = objLogin.getPrestador().getPrestadorID();
        } else {
            setDisplayHomeAsUpEnabled(true, true);
            usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        }

        if (savedInstanceState == null || isStateErrorVisible()) {
            carregarDados();
        } else if (savedInstanceState.getString("STATE_CONTA") != null) {
            objConta = new Gson().fromJson(savedInstanceState.getString("STATE_CONTA"), ContaBancaria.class);
        }
    }

    private void carregarDados() {
        hideErrorView();

        showProgressDialog(activity, "", getString(R.string.msg_conta_bancaria_load), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        String url = AppConfig.Defaults.getServerUrlWebservices() + "ContaBancaria";
        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, contaVolleyCallback, TAG, "CONTA_BANCARIA_CONSULTAR");
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validar()) {
                showProgressDialog(activity, "", getString(R.string.msg_conta_bancaria_processando), true);

                String url = AppConfig.Defaults.getServerUrlWebservices() + "ContaBancaria";
                int method = Request.Method.POST;

                Map<String, String> params = new HashMap<>();
                params.put("PrestadorID", String.valueOf(usuarioId));
                params.put("Banco", editBanco.getText().toString().trim());
                params.put("Agencia", editAgencia.getText().toString().trim());
                params.put("Conta", editConta.getText().toString().trim());
                params.put("Titular", editTitular.getText().toString().trim());
                params.put("Documento", CryptoSecurity.encrypt(MaskUtil.unmask(editDocumento.getText().toString())));

                // Conta já salva: atualiza (como em VeiculoActivity).
                if (objConta != null && objConta.getContaBancariaID() > 0) {
                    method = Request.Method.PUT;
                    url += "/" + objConta.getContaBancariaID();
                    params.put("ContaBancariaID", String.valueOf(objConta.getContaBancariaID()));
                }

                VolleyController.getInstance(activity).makeRequest(method, url, params, contaUpdVolleyCallback, TAG, "CONTA_BANCARIA_ALTERAR");
            }
        }
    };

    private boolean validar() {
        TextInputLayout[] textInputs = {textInputBanco, textInputAgencia, textInputConta, textInputTitular, textInputDocumento};
        EditText[] edits = {editBanco, editAgencia, editConta, editTitular, editDocumento};

        boolean valido = true;

        for (int i = 0; i < edits.length; i++) {
            textInputs[i].setError(null);
            textInputs[i].setErrorEnabled(false);

            if (edits[i].getText().toString().trim().isEmpty()) {
                valido = false;
                textInputs[i].setError(getString(R.string.msg_conta_bancaria_campo_vazio));
            }
        }

        String documento = editDocumento.getText().toString().trim();
        if (!documento.isEmpty() && AppConfig.Defaults.PAIS == 0 && !ValidationUtil.isValidDocument(documento)) {
            valido = false;
            textInputDocumento.setError(getString(R.string.msg_cadastro_documento_invalido));
        }

        return valido;
    }

    private VolleyCallback contaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // Sem conta salva ("ContaBancaria": null), o formulário fica vazio.
            if (!response.isNull("ContaBancaria")) {
                objConta = new Gson().fromJson(response.getString("ContaBancaria"), ContaBancaria.class);

                editBanco.setText(objConta.getBanco());
                editAgencia.setText(objConta.getAgencia());
                editConta.setText(objConta.getConta());
                editTitular.setText(objConta.getTitular());
                editDocumento.setText(objConta.getDocumento());
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "contaVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorView(errorMessage, getString(R.string.msg_conta_bancaria_load_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    private VolleyCallback contaUpdVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            objConta = new Gson().fromJson(response.getString("ContaBancaria"), ContaBancaria.class);

            if (flagCadastro) {
                objLogin.nextStep(activity);
            } else {
                Toast.makeText(getApplicationContext(), R.string.msg_conta_bancaria_ok, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "contaUpdVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_conta_bancaria_erro_default));
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (objConta != null) {
            outState.putString("STATE_CONTA", new Gson().toJson(objConta));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No cadastro, pular a etapa só quando o sistema não exige a conta.
        if (flagCadastro && !sharedPreferences.getBoolean("CONTA_BANCARIA_OBRIGATORIA", false)) {
            getMenuInflater().inflate(R.menu.activity_cadastros, menu);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastros_pular) {
            objLogin.nextStep(activity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "CONTA_BANCARIA_CONSULTAR", "CONTA_BANCARIA_ALTERAR");
    }
}
