/*
 * Shows one Pix charge received in the Intent: its QR code text, its amount and a set of views
 * chosen by its status. exibirDados rebuilds the screen from objPix each time it runs. It hides
 * every optional view and then shows the ones for the pending, paid or invalid state. objPix is
 * replaced from two sources: a status GET sent by the status button, and an "ACTION_ATUALIZAR_PIX"
 * local broadcast carrying a Pix with the same ID. When opened with EXTRA_REFRESH, the screen
 * requests the status at once and sets RESULT_OK when a non-pending status arrives. Copy and share
 * act on the displayed QR text, and the occurrence button opens PixOcorrenciaActivity with the
 * current objPix.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visualizar um Pix.
 */
public class PixActivity extends BaseActivity {

    private static final String TAG = PixActivity.class.getSimpleName();

    /**
     * Boolean extra. When true, the status is fetched on open and a non-pending answer sets
     * RESULT_OK, which PixHistoricoActivity uses to reload its list.
     */
    public static final String EXTRA_REFRESH = "EXTRA_REFRESH";

    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Copied from EXTRA_REFRESH in onCreate; defaults to false when the extra is absent.
     */
    private boolean flagRefresh;

    private TextView textTitulo;
    private TextView textCopiar;
    private TextView textQrcode;
    private TextView textValor;
    private TextView textStatusOk;
    private TextView textStatusInvalido;
    private TextView textOcorrencia;
    private Button btnCopiar;
    private Button btnCompartilhar;
    private Button btnStatusPix;
    private Button btnOcorrencia;
    private ViewGroup layoutBtns;

    private Pix objPix;

    /**
     * Ao clicar para copiar o Pix.
     */
    private View.OnClickListener btnCopiarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the text exibirDados put in the QR field. While the Pix is pending, the same
            // listener is also attached to that field, so tapping the code copies it too.
            String pix = textQrcode.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Pix", pix));
            Toast.makeText(getApplicationContext(), R.string.msg_pix_copiar_ok, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Ao clicar para compartilhar o Pix.
     */
    private View.OnClickListener btnCompartilharClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shares the same QR text the copy button uses, with "Pix" passed as the title.
            String pix = textQrcode.getText().toString();
            AppUtil.shareText(activity, "Pix", pix);
        }
    };

    /**
     * Ao solicitar a atualização do status do Pix.
     */
    private View.OnClickListener btnStatusPixClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgressDialog(activity, "", getString(R.string.msg_pix_status_pix_processando), true);

            // The path ends with the Pix ID; for example, ID 57 gives a URL ending in "Pix/57".
            // The "PIX_STATUS" tag matches the one canceled in onPause_onDestroy.
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Pix/" + objPix.getPixID();
            HashMap<String,String> map = new HashMap<>();

            VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                    statusPixVolleyCallback, TAG, "PIX_STATUS");
        }
    };

    /**
     * Ao clicar para reportar uma ocorrência do Pix.
     */
    private View.OnClickListener btnOcorrenciaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the current objPix, which may already have been replaced by a status answer or
            // a broadcast.
            startActivity(new Intent(activity, PixOcorrenciaActivity.class)
                    .putExtra(Pix.EXTRA_KEY, objPix));
        }
    };

    /**
     * Receiver para tratar ação ao atualizar um Pix.
     */
    private BroadcastReceiver mPixReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mPixReceiver: " + intent.getAction());

            // The action is checked before the extra is read, so only "ACTION_ATUALIZAR_PIX"
            // intents are handled.
            if (intent.getAction().equals("ACTION_ATUALIZAR_PIX")) {
                Pix novoPix = (Pix) intent.getSerializableExtra(Pix.EXTRA_KEY);
                // A missing extra, or an update for a Pix with a different ID, is ignored and the
                // screen stays as it is.
                if (novoPix != null && novoPix.getPixID() == objPix.getPixID()) {
                    // É o mesmo Pix
                    objPix = novoPix;
                    exibirDados();
                }
            }
        }
    };

    /**
     * Solicitar o status do Pix.
     */
    private VolleyCallback statusPixVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // The Pix is decoded from the string under the key "Pix"; if decoding gives null,
            // objPix and the screen are left unchanged.
            Pix pix = Pix.decodeJson(result.getString(Pix.class.getSimpleName()));

            if (pix != null) {
                objPix = pix;
                // While the Pix is still pending, objPix is replaced but the screen is not redrawn
                // and no result is set; only the toast tells the user that no confirmation has
                // arrived yet.
                if (objPix.isValido()) {
                    // Ainda não paga
                    Toast.makeText(activity, R.string.msg_pix_status_pix_ok_nao_confirmado, Toast.LENGTH_LONG).show();

                } else {
                    // Já consta um status
                    exibirDados();
                    // Only screens opened in refresh mode report back. For example, a Pix that
                    // goes from pending to paid redraws the screen and sets RESULT_OK, so the
                    // history list reloads.
                    if (flagRefresh) {
                        setResult(RESULT_OK);
                    }
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "statusPagamentoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // Mostrar o erro.
            showErrorToast(activity, errorMessage, getString(R.string.msg_pix_status_pix_erro_default));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pix);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // objPix must be present: exibirDados, called a few lines below, dereferences it with no
        // null check.
        objPix = (Pix) getIntent().getSerializableExtra(Pix.EXTRA_KEY);
        flagRefresh = getIntent().getBooleanExtra(EXTRA_REFRESH, false);

        textTitulo = findViewById(R.id.pix_text_titulo);
        textCopiar = findViewById(R.id.pix_text_copiar);
        textQrcode = findViewById(R.id.pix_text_qrcode);
        textValor = findViewById(R.id.pix_text_valor);
        textStatusOk = findViewById(R.id.pix_text_status_ok);
        textStatusInvalido = findViewById(R.id.pix_text_status_invalido);
        textOcorrencia = findViewById(R.id.pix_text_ocorrencia);
        btnCopiar = findViewById(R.id.pix_btn_copiar);
        btnCompartilhar = findViewById(R.id.pix_btn_compartilhar);
        btnStatusPix = findViewById(R.id.pix_btn_status_pix);
        btnOcorrencia = findViewById(R.id.pix_btn_ocorrencia);
        layoutBtns = findViewById(R.id.pix_layout_btns);

        btnCopiar.setOnClickListener(btnCopiarClickListener);
        btnCompartilhar.setOnClickListener(btnCompartilharClickListener);
        btnStatusPix.setOnClickListener(btnStatusPixClickListener);
        btnOcorrencia.setOnClickListener(btnOcorrenciaClickListener);

        // Registered for the activity's whole life and unregistered only in onDestroy, so updates
        // that arrive while the screen is paused still refresh objPix.
        LocalBroadcastManager.getInstance(activity.getApplicationContext())
                .registerReceiver(mPixReceiver, new IntentFilter("ACTION_ATUALIZAR_PIX"));

        exibirDados();

        // The status button is visible only for a pending Pix, so a Pix that is already processed
        // is not requested again even in refresh mode.
        if (flagRefresh && btnStatusPix.getVisibility() == View.VISIBLE) {
            // Solicitar atualização do Pix
            btnStatusPix.performClick();
        }
    }

    /**
     * Exibe os dados do Pix.
     */
    private void exibirDados() {
        // isValido marks a Pix still awaiting payment; it selects the waiting title, and any other
        // status gets the processed title.
        textTitulo.setText(objPix.isValido() ? R.string.pix_titulo_aguardando : R.string.pix_titulo_processado);
        textQrcode.setText(objPix.getQRCode());
        textValor.setText(getString(R.string.valor, getString(R.string.moeda), objPix.getValor()));

        // Esconder as visualizações extras
        textQrcode.setOnClickListener(null);
        // Every optional view is hidden first so a redraw after a status change leaves nothing
        // from the previous state; for example, going from pending to paid removes the copy hint
        // and the buttons.
        textCopiar.setVisibility(View.GONE);
        btnStatusPix.setVisibility(View.GONE);
        btnOcorrencia.setVisibility(View.GONE);
        textStatusOk.setVisibility(View.GONE);
        textStatusInvalido.setVisibility(View.GONE);
        textOcorrencia.setVisibility(View.GONE);
        layoutBtns.setVisibility(View.GONE);

        // The three checks are exclusive branches; if none matches, only the title, the QR text
        // and the amount remain visible.
        if (objPix.isValido()) {
            // Ainda não processado / pago.
            textQrcode.setOnClickListener(btnCopiarClickListener);
            textCopiar.setVisibility(View.VISIBLE);
            textOcorrencia.setVisibility(View.VISIBLE);
            btnStatusPix.setVisibility(View.VISIBLE);
            btnOcorrencia.setVisibility(View.VISIBLE);
            layoutBtns.setVisibility(View.VISIBLE);
        } else if (objPix.isPago()) {
            // Pago com sucesso.
            textStatusOk.setText(objPix.getMsgStatusPago(getResources()));
            // A paid Pix shows only its status message, with no way to report an occurrence.
            textStatusOk.setVisibility(View.VISIBLE);
        } else if (objPix.isInvalido()) {
            // Não pode ser pago.
            textStatusInvalido.setText(objPix.getMsgStatusInvalido(getResources()));
            // An invalid Pix shows its status message and still allows reporting an occurrence,
            // unlike a paid one.
            textStatusInvalido.setVisibility(View.VISIBLE);
            textOcorrencia.setVisibility(View.VISIBLE);
            btnOcorrencia.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels a status request that is still pending, using the tag from
        // btnStatusPixClickListener.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PIX_STATUS");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate through the same application-context
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mPixReceiver);
    }
}
