/*
 * Sends a problem report about one Pix, reusing the occurrence layout. The send listener rejects
 * empty text and posts the Pix id, provider id and text. On success the callback decodes the
 * updated Pix from the response and sends it through a local broadcast before closing the screen.
 * This way the screen that listens for ACTION_ATUALIZAR_PIX gets the new state without a result
 * code. On error the screen stays open for another try.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reportar um problema com um Pix (Pix.EXTRA_KEY), por exemplo pago e não creditado. O Pix como
 * ficou depois da ocorrência vai para a PixActivity aberta pelo broadcast ACTION_ATUALIZAR_PIX.
 */
public class PixOcorrenciaActivity extends BaseActivity {

    private static final String TAG = PixOcorrenciaActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private TextInputLayout textInputObs;
    private EditText editObs;

    /**
     * Comes from the intent and supplies both the title's amount and date and the PixID that is
     * sent.
     */
    private Pix objPix;

    private View.OnClickListener btnEnviarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed so that whitespace alone counts as empty and shows the field error.
            String observacao = editObs.getText().toString().trim();
            if (TextUtils.isEmpty(observacao)) {
                textInputObs.setError(getString(R.string.msg_ocorrencia_obs_vazio));
                return;
            }
            textInputObs.setError(null);

            showProgressDialog(activity, "", getString(R.string.msg_ocorrencia_processando), true);

            String url = AppConfig.Defaults.getServerUrlWebservices() + "Ocorrencia/CriarOcorrenciaPix";
            Map<String, String> params = new HashMap<>();
            params.put("PixID", String.valueOf(objPix.getPixID()));
            // Read at send time, and 0 when no USUARIO_ID is stored.
            params.put("PrestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));
            params.put("Observacao", observacao);

            VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                    ocorrenciaVolleyCallback, TAG, "PIX_OCORRENCIA_INSERIR");
        }
    };

    private VolleyCallback ocorrenciaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // The response key is the class's simple name, "Pix", and the decoded object becomes
            // the broadcast extra.
            Pix pix = Pix.decodeJson(result.getString(Pix.class.getSimpleName()));
            // Sent before finish(), and only through LocalBroadcastManager, so only receivers
            // registered with it in this process get the update.
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .sendBroadcast(new Intent("ACTION_ATUALIZAR_PIX").putExtra(Pix.EXTRA_KEY, pix));

            Toast.makeText(getApplicationContext(), R.string.msg_ocorrencia_ok, Toast.LENGTH_LONG).show();
            // No setResult is called, so the broadcast is the only signal that the occurrence was
            // saved.
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "ocorrenciaVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The screen and the typed text stay, so the user can send again.
            showErrorToast(activity, errorMessage, getString(R.string.msg_ocorrencia_erro_default));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares activity_ocorrencia with OcorrenciaActivity, so the ids below must exist in that
        // layout.
        setContentView(R.layout.activity_ocorrencia);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        objPix = (Pix) getIntent().getSerializableExtra(Pix.EXTRA_KEY);

        TextView textTitulo = findViewById(R.id.ocorrencia_text_titulo);
        textInputObs = findViewById(R.id.ocorrencia_textInput_obs);
        editObs = findViewById(R.id.ocorrencia_edit_obs);
        Button btnEnviar = findViewById(R.id.ocorrencia_btn_enviar);

        // The title gets the amount, formatted with the currency string, and the Pix creation time
        // formatted by AppUtil.
        textTitulo.setText(getString(R.string.pix_ocorrencia_titulo,
                getString(R.string.valor, getString(R.string.moeda), objPix.getValor()),
                AppUtil.formatDateTime(objPix.getDataHoraCriacao())));
        btnEnviar.setOnClickListener(btnEnviarClickListener);
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels a pending send by its tag.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PIX_OCORRENCIA_INSERIR");
    }
}
