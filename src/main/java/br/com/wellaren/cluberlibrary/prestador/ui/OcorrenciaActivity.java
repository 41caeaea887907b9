/*
 * Records an occurrence for a service request from free text. onCreate reads the intent extras and
 * sets the title. The send listener checks the text, builds the POST parameters and fires the
 * request. ocorrenciaVolleyCallback returns RESULT_OK and closes the screen on success. On error
 * it keeps the screen and the typed text open, so the user can send again.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * Registrar uma ocorrência de uma solicitação (EXTRA_SOLICITACAO_ID). Numa entrega
 * (EXTRA_ENTREGAS) é o motivo de a parada EXTRA_DESTINO_ID não ter sido realizada. Devolve
 * RESULT_OK quando a ocorrência foi gravada.
 */
public class OcorrenciaActivity extends BaseActivity {

    private static final String TAG = OcorrenciaActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private TextInputLayout textInputObs;
    private EditText editObs;

    /**
     * Both ids default to 0 and entregas to false when the extras are missing.
     */
    private long solicitacaoId;
    private long destinoId;
    private boolean entregas;

    private View.OnClickListener btnEnviarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimming makes input of only spaces, such as "   ", count as empty and show the
            // field error instead of sending.
            String observacao = editObs.getText().toString().trim();
            if (TextUtils.isEmpty(observacao)) {
                textInputObs.setError(getString(R.string.msg_ocorrencia_obs_vazio));
                return;
            }
            // Clears an error left by an earlier empty attempt once the text is valid.
            textInputObs.setError(null);

            showProgressDialog(activity, "", getString(R.string.msg_ocorrencia_processando), true);

            String url = AppConfig.Defaults.getServerUrlWebservices() + "Ocorrencia/CriarOcorrencia";
            Map<String, String> params = new HashMap<>();
            params.put("SolicitacaoID", String.valueOf(solicitacaoId));
            // Read at send time, and 0 if no USUARIO_ID is stored.
            params.put("PrestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));
            // DestinoID is sent only in delivery mode. Outside it the destination extra is ignored
            // even if present.
            if (entregas) {
                params.put("DestinoID", String.valueOf(destinoId));
            }
            params.put("Observacao", observacao);

            VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                    ocorrenciaVolleyCallback, TAG, "OCORRENCIA_INSERIR");
        }
    };

    private VolleyCallback ocorrenciaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            Toast.makeText(getApplicationContext(), R.string.msg_ocorrencia_ok, Toast.LENGTH_LONG).show();
            // RESULT_OK is set only here, so leaving by back or up gives the caller the default
            // result.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "ocorrenciaVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The activity stays open with the text kept, so the user can resend.
            showErrorToast(activity, errorMessage, getString(R.string.msg_ocorrencia_erro_default));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocorrencia);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        solicitacaoId = getIntent().getLongExtra("EXTRA_SOLICITACAO_ID", 0);
        destinoId = getIntent().getLongExtra("EXTRA_DESTINO_ID", 0);
        entregas = getIntent().getBooleanExtra("EXTRA_ENTREGAS", false);

        TextView textTitulo = findViewById(R.id.ocorrencia_text_titulo);
        textInputObs = findViewById(R.id.ocorrencia_textInput_obs);
        editObs = findViewById(R.id.ocorrencia_edit_obs);
        Button btnEnviar = findViewById(R.id.ocorrencia_btn_enviar);

        // The title resource depends on entregas, and both formats receive the solicitation id.
        textTitulo.setText(entregas ? getString(R.string.ocorrencia_titulo_entrega, solicitacaoId)
                : getString(R.string.ocorrencia_titulo, solicitacaoId));
        btnEnviar.setOnClickListener(btnEnviarClickListener);
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels a pending send by its tag.
        VolleyController.getInstance(activity).cancelRequest(TAG, "OCORRENCIA_INSERIR");
    }
}
