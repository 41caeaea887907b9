/*
 * Registers a new provider, either with a password or tied to a Facebook or Google account that
 * the intent carries as LoginOAuthModelApp. onCreate wires the fields and adds input masks when
 * AppConfig.Defaults.PAIS is 0. The button runs validar, which first clears old errors through
 * limparErros; on success it POSTs the form with the stored push token. cadastroVolleyCallback
 * decodes the returned LoginPrestador, hands it to CadastroFotoActivity and closes this screen.
 * The social-login object decides which fields are shown, validated and sent.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginOAuthModelApp;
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

/**
 * Cadastro de um novo prestador. Vindo do login pelo Facebook/Google (LoginOAuthModelApp), o nome
 * e o e-mail já vêm preenchidos e não há senha. Cadastrado, segue para a primeira etapa do
 * cadastro (a foto).
 */
public class CadastroActivity extends BaseActivity {

    private static final String TAG = CadastroActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Null for a password sign-up. When set, the password fields are hidden and not validated, and
     * an empty password is sent.
     */
    private LoginOAuthModelApp objLoginOAuth;

    private TextInputLayout textInputNome;
    private TextInputLayout textInputEmail;
    private TextInputLayout textInputTelefone;
    private TextInputLayout textInputDocumento;
    private TextInputLayout textInputSenha;
    private TextInputLayout textInputSenhaConfirmar;

    private EditText editNome;
    private EditText editEmail;
    private EditText editTelefone;
    private EditText editDocumento;
    private EditText editSenha;
    private EditText editSenhaConfirmar;

    private Button btnCadastro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        objLoginOAuth = (LoginOAuthModelApp) getIntent().getSerializableExtra(LoginOAuthModelApp.EXTRA_KEY);

        textInputNome = findViewById(R.id.cadastro_textInput_nome);
        textInputEmail = findViewById(R.id.cadastro_textInput_email);
        textInputTelefone = findViewById(R.id.cadastro_textInput_telefone);
        textInputDocumento = findViewById(R.id.cadastro_textInput_documento);
        textInputSenha = findViewById(R.id.cadastro_textInput_senha);
        textInputSenhaConfirmar = findViewById(R.id.cadastro_textInput_senha_confirmar);

        editNome = findViewById(R.id.cadastro_edit_nome);
        editEmail = findViewById(R.id.cadastro_edit_email);
        editTelefone = findViewById(R.id.cadastro_edit_telefone);
        editDocumento = findViewById(R.id.cadastro_edit_documento);
        editSenha = findViewById(R.id.cadastro_edit_senha);
        editSenhaConfirmar = findViewById(R.id.cadastro_edit_senha_confirmar);

        btnCadastro = findViewById(R.id.cadastro_btn);
        btnCadastro.setOnClickListener(btnClickListener);

        // Masks are attached only when PAIS is 0. The same value turns on the document check in
        // validar, so other values accept any non-empty phone and document.
        if (AppConfig.Defaults.PAIS == 0) {
            editTelefone.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.TEL, editTelefone));
            editDocumento.addTextChangedListener(CpfCnpjMask.insert(editDocumento));
        }

        // Pelo Facebook/Google o acesso é pela conta de lá: não há senha a cadastrar.
        if (objLoginOAuth != null) {
            // The fields are prefilled only on first creation. After a recreation they keep what
            // the framework restored, including the user's edits.
            if (savedInstanceState == null) {
                editNome.setText(objLoginOAuth.getNome());
                editEmail.setText(objLoginOAuth.getEmail());
            }
            // Hiding the layouts also hides their EditTexts. Their content is then ignored by
            // validar and by the request.
            textInputSenha.setVisibility(View.GONE);
            textInputSenhaConfirmar.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validar()) {
                showProgressDialog(activity, "", getString(R.string.msg_cadastro_processando), true);

                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Cadastrar";

                Map<String, String> params = new HashMap<>();
                params.put("PrestadorNome", editNome.getText().toString().trim());
                params.put("Email", editEmail.getText().toString().trim());
                // Phone and document are read without trimming and go through MaskUtil.unmask. The
                // document is then passed to CryptoSecurity.encrypt before it is sent.
                params.put("Telefone", MaskUtil.unmask(editTelefone.getText().toString()));
                params.put("Documento", CryptoSecurity.encrypt(MaskUtil.unmask(editDocumento.getText().toString())));
                // Password sign-ups send the trimmed password and null social ids. Social sign-ups
                // send an empty password and the ids from LoginOAuthModelApp.
                params.put("Senha", objLoginOAuth == null ? editSenha.getText().toString().trim() : "");
                params.put("FacebookID", objLoginOAuth == null ? null : objLoginOAuth.getFacebookID());
                params.put("GoogleID", objLoginOAuth == null ? null : objLoginOAuth.getGoogleID());
                // The push token is sent with the sign-up. It is an empty string if none has been
                // stored yet.
                params.put("fcmId", sharedPreferences.getString("FCM_ID", ""));
                params.put("plataforma", "A");

                VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, cadastroVolleyCallback, TAG, "USUARIO_CADASTRAR");
            }
        }
    };

    /**
     * Checks every field and flags each failure, returning true only when all of them pass. The
     * password pair is checked only for password sign-ups.
     */
    private boolean validar() {
        limparErros();

        String nome = editNome.getText().toString().trim();
        String email = editEmail.getText().toString().trim();
        String telefone = editTelefone.getText().toString().trim();
        String documento = editDocumento.getText().toString().trim();
        String senha = editSenha.getText().toString().trim();
        String senhaConfirmar = editSenhaConfirmar.getText().toString().trim();

        boolean valido = true;

        if (nome.isEmpty()) {
            valido = false;
            textInputNome.setError(getString(R.string.msg_cadastro_nome_vazio));
        }

        // The email is checked only through ValidationUtil.isValidEmail, with no separate empty
        // check.
        if (!ValidationUtil.isValidEmail(email)) {
            valido = false;
            textInputEmail.setError(getString(R.string.msg_cadastro_email_invalido));
        }

        // Phone and document are checked on the trimmed text as displayed, mask characters
        // included.
        if (telefone.isEmpty()) {
            valido = false;
            textInputTelefone.setError(getString(R.string.msg_cadastro_telefone_vazio));
        }

        if (documento.isEmpty()) {
            valido = false;
            textInputDocumento.setError(getString(R.string.msg_cadastro_documento_vazio));
        } else if (AppConfig.Defaults.PAIS == 0 && !ValidationUtil.isValidDocument(documento)) {
            valido = false;
            textInputDocumento.setError(getString(R.string.msg_cadastro_documento_invalido));
        }

        if (objLoginOAuth == null) {
            if (senha.isEmpty()) {
                valido = false;
                textInputSenha.setError(getString(R.string.msg_login_senha_vazio));
            } else if (!senha.equals(senhaConfirmar)) {
                valido = false;
                textInputSenhaConfirmar.setError(getString(R.string.msg_senha_confirmar_diferente));
            }
        }

        return valido;
    }

    /**
     * Clears all six layouts, the hidden password ones too. setErrorEnabled(false) also removes
     * the space the error line took.
     */
    private void limparErros() {
        for (TextInputLayout textInput : new TextInputLayout[]{textInputNome, textInputEmail, textInputTelefone,
                textInputDocumento, textInputSenha, textInputSenhaConfirmar}) {
            textInput.setError(null);
            textInput.setErrorEnabled(false);
        }
    }

    private VolleyCallback cadastroVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // The reply holds the new login under "LoginPrestador". A missing key throws
            // JSONException before any navigation.
            LoginPrestador objLogin = new Gson().fromJson(response.getString("LoginPrestador"), LoginPrestador.class);

            // Um cadastro novo começa pela primeira etapa, a foto (LoginActivity.continuarCadastro).
            Intent it = new Intent(activity, CadastroFotoActivity.class);
            // The flag marks the photo step as part of a fresh sign-up, and the LoginPrestador
            // travels with it.
            it.putExtra("EXTRA_FLAG_CADASTRO", true);
            it.putExtra(LoginPrestador.EXTRA_KEY, objLogin);
            startActivity(it);
            // Finishing removes the form from the back stack, so pressing back from the photo step
            // does not return to it.
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "cadastroVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The form stays filled so the user can correct it and send it again.
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_cadastro_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels the pending sign-up request by the tag it was sent with.
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "USUARIO_CADASTRAR");
    }
}
