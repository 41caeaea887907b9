package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.util.ValidationUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alteração dos dados do prestador logado (nome, e-mail e telefone), com os valores guardados nas
 * preferências no login. Salvo, atualiza as preferências e o cabeçalho do menu.
 */
public class CadastroUpdActivity extends BaseActivity {

    private static final String TAG = CadastroUpdActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private TextInputLayout textInputNome;
    private TextInputLayout textInputEmail;
    private TextInputLayout textInputTelefone;

    private EditText editNome;
    private EditText editEmail;
    private EditText editTelefone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_upd);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        textInputNome = findViewById(R.id.cadastro_upd_textInput_nome);
        textInputEmail = findViewById(R.id.cadastro_upd_textInput_email);
        textInputTelefone = findViewById(R.id.cadastro_upd_textInput_telefone);

        editNome = findViewById(R.id.cadastro_upd_edit_nome);
        editEmail = findViewById(R.id.cadastro_upd_edit_email);
        editTelefone = findViewById(R.id.cadastro_upd_edit_telefone);

        Button btnSalvar = findViewById(R.id.cadastro_upd_btn);
        btnSalvar.setOnClickListener(btnClickListener);

        if (AppConfig.Defaults.PAIS == 0) {
            editTelefone.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.TEL, editTelefone));
        }

        if (savedInstanceState == null) {
            editNome.setText(sharedPreferences.getString("NOME", ""));
            editEmail.setText(sharedPreferences.getString("EMAIL", ""));
            editTelefone.setText(sharedPreferences.getString("TELEFONE", ""));
        }
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validar()) {
                showProgressDialog(activity, "", getString(R.string.msg_cadastro_upd_processando), true);

                long usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/PutPrestador?id=" + usuarioId;

                Map<String, String> params = new HashMap<>();
                params.put("PrestadorID", String.valueOf(usuarioId));
                params.put("PrestadorNome", editNome.getText().toString().trim());
                params.put("Email", editEmail.getText().toString().trim());
                params.put("Telefone", MaskUtil.unmask(editTelefone.getText().toString()));

                VolleyController.getInstance(activity).makeRequest(Request.Method.PUT, url, params, cadastroUpdVolleyCallback, TAG, "USUARIO_ALTERAR");
            }
        }
    };

    private boolean validar() {
        for (TextInputLayout textInput : new TextInputLayout[]{textInputNome, textInputEmail, textInputTelefone}) {
            textInput.setError(null);
            textInput.setErrorEnabled(false);
        }

        boolean valido = true;

        if (editNome.getText().toString().trim().isEmpty()) {
            valido = false;
            textInputNome.setError(getString(R.string.msg_cadastro_nome_vazio));
        }

        if (!ValidationUtil.isValidEmail(editEmail.getText().toString())) {
            valido = false;
            textInputEmail.setError(getString(R.string.msg_cadastro_email_invalido));
        }

        if (editTelefone.getText().toString().trim().isEmpty()) {
            valido = false;
            textInputTelefone.setError(getString(R.string.msg_cadastro_telefone_vazio));
        }

        return valido;
    }

    private VolleyCallback cadastroUpdVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            sharedPreferences.edit()
                    .putString("NOME", editNome.getText().toString().trim())
                    .putString("EMAIL", editEmail.getText().toString().trim())
                    .putString("TELEFONE", MaskUtil.unmask(editTelefone.getText().toString()))
                    .commit();

            // O cabeçalho do menu (NavigationActivity) relê as preferências.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_ATUALIZAR_USUARIO"));

            Toast.makeText(getApplicationContext(), R.string.msg_cadastro_upd_ok, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "cadastroUpdVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_cadastro_upd_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "USUARIO_ALTERAR");
    }
}
