/*
 * Collects the current and new password, checks them locally, and POSTs the change for the stored
 * provider id. The save button runs validar first. Only when it passes does the button show a
 * blocking progress dialog and send the request. The callback dismisses that dialog on both
 * outcomes: success closes the screen, and failure leaves it open for another try.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Troca da senha do prestador logado: a senha atual e a nova (digitada duas vezes).
 */
public class AlterarSenhaActivity extends BaseActivity {

    private static final String TAG = AlterarSenhaActivity.class.getSimpleName();

    private Activity activity;

    private TextInputLayout textInputSenhaAtual;
    private TextInputLayout textInputSenhaNova;
    private TextInputLayout textInputSenhaConfirmar;

    private EditText editSenhaAtual;
    private EditText editSenhaNova;
    private EditText editSenhaConfirmar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterar_senha);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;

        textInputSenhaAtual = findViewById(R.id.alterar_senha_textInput_atual);
        textInputSenhaNova = findViewById(R.id.alterar_senha_textInput_nova);
        textInputSenhaConfirmar = findViewById(R.id.alterar_senha_textInput_confirmar);

        editSenhaAtual = findViewById(R.id.alterar_senha_edit_atual);
        editSenhaNova = findViewById(R.id.alterar_senha_edit_nova);
        editSenhaConfirmar = findViewById(R.id.alterar_senha_edit_confirmar);

        Button btnSalvar = findViewById(R.id.alterar_senha_btn);
        btnSalvar.setOnClickListener(btnClickListener);
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent while any field is flagged. validar shows every error at once
            // instead of stopping at the first one.
            if (validar()) {
                showProgressDialog(activity, "", getString(R.string.msg_alterar_senha_processando), true);

                // The id is read on each click; it is 0 when none is stored.
                long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).getLong("USUARIO_ID", 0);
                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AlterarSenha?prestadorID=" + usuarioId;

                Map<String, String> params = new HashMap<>();
                // Values are trimmed, as in validar, so surrounding spaces never reach the server.
                params.put("senhaAtual", editSenhaAtual.getText().toString().trim());
                params.put("novaSenha", editSenhaNova.getText().toString().trim());

                // This request tag must match the one cancelled in onPause_onDestroy.
                VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, alterarSenhaVolleyCallback, TAG, "SENHA_ALTERAR");
            }
        }
    };

    /**
     * Returns true only when the current password is filled and the new one is filled and equal to
     * its confirmation, all compared after trimming.
     */
    private boolean validar() {
        // Errors from the previous attempt are cleared first. setErrorEnabled(false) also removes
        // the space the error text took.
        for (TextInputLayout textInput : new TextInputLayout[]{textInputSenhaAtual, textInputSenhaNova, textInputSenhaConfirmar}) {
            textInput.setError(null);
            textInput.setErrorEnabled(false);
        }

        String senhaNova = editSenhaNova.getText().toString().trim();

        boolean valido = true;

        if (editSenhaAtual.getText().toString().trim().isEmpty()) {
            valido = false;
            textInputSenhaAtual.setError(getString(R.string.msg_login_senha_vazio));
        }

        if (senhaNova.isEmpty()) {
            valido = false;
            textInputSenhaNova.setError(getString(R.string.msg_login_senha_vazio));
        } else if (!senhaNova.equals(editSenhaConfirmar.getText().toString().trim())) {
            valido = false;
            textInputSenhaConfirmar.setError(getString(R.string.msg_senha_confirmar_diferente));
        }

        return valido;
    }

    private VolleyCallback alterarSenhaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            // The application context lets the toast stay up after finish() ends the activity.
            Toast.makeText(getApplicationContext(), R.string.msg_alterar_senha_ok, Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "alterarSenhaVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_alterar_senha_erro_default));
            // Only the current password is cleared, so the user retypes it while the new one stays
            // filled.
            editSenhaAtual.setText("");
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels the pending change request by the tag it was sent with.
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "SENHA_ALTERAR");
    }
}
