/*
 * Shows a form to create a new chat message template or edit an existing one, choosing the mode by
 * whether a template came in the intent. The form is prefilled and labelled to match that mode,
 * and the text must be non-blank. Clicking OK sends a POST for a new template or a PUT for an
 * existing one. On success the saved template from the server is returned through setResult
 * together with a list position, and the screen closes. On error an alert appears and the form
 * stays open so the user can retry.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChatTemplate;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.KeyboardUtils;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MensagemChatTemplateActivity extends BaseActivity
{
    /**
     * Used both as the log tag and as the request tag given to VolleyController.
     */
    private static final String TAG = MensagemChatTemplateActivity.class.getSimpleName();

    /**
     * The caller's list position travels in and out under this key; a newly created template is
     * returned with -1 instead.
     */
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    /**
     * Optional target entity type; the default of 0 means the field is left out of the create
     * request.
     */
    public static final String EXTRA_PARA_TIPO_ENTIDADE_ID = "EXTRA_PARA_TIPO_ENTIDADE_ID";

    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Defaults to -1 when the extra is absent and is echoed back unchanged after a successful
     * edit.
     */
    private int position;
    private int paraTipoEntidadeID;
    /**
     * Read from shared preferences key USUARIO_ID, falling back to 0, and sent as PrestadorID when
     * creating.
     */
    private long usuarioId;

    /**
     * Null selects create mode and non-null selects edit mode; labels, prefill and the OK action
     * all branch on it.
     */
    private MensagemChatTemplate objMensagemChatTemplate;

    private TextView textMsgHeader;
    private EditText editMsg;
    private Button btnOK, btnCancelar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensagem_chat_template);

        activity = this;

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // Intent extras are read before the views are set up, because the mode they select drives
        // the label and prefill steps below.
        position = getIntent().getIntExtra(EXTRA_POSITION, -1);
        paraTipoEntidadeID = getIntent().getIntExtra(EXTRA_PARA_TIPO_ENTIDADE_ID, 0);
        objMensagemChatTemplate = (MensagemChatTemplate) getIntent().getSerializableExtra(MensagemChatTemplate.EXTRA_KEY);

        textMsgHeader = findViewById(R.id.mensagem_chat_template_msg_header);
        editMsg = findViewById(R.id.mensagem_chat_template_edit_msg);

        btnOK = findViewById(R.id.mensagem_chat_template_btn_ok);
        btnCancelar = findViewById(R.id.mensagem_chat_template_btn_cancelar);
        btnOK.setOnClickListener(btnOKClickListener);
        btnCancelar.setOnClickListener(btnCancelarClickListener);

        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0L);

        // Both calls read objMensagemChatTemplate and the views, so they must follow the
        // findViewById calls above.
        prepararResStrings();
        carregarDados();
    }

    private void prepararResStrings() {
        if(objMensagemChatTemplate == null) {
            textMsgHeader.setText(R.string.mensagem_chat_template_msg);
            btnOK.setText(R.string.mensagem_chat_template_btn_ok);
        } else {
            textMsgHeader.setText(R.string.mensagem_chat_template_upd_msg);
            btnOK.setText(R.string.mensagem_chat_template_upd_btn_ok);
        }
    }

    /**
     * In create mode the method focuses the empty field, shows the keyboard and returns early. In
     * edit mode it copies the existing message into the field without opening the keyboard.
     */
    private void carregarDados() {

        if(objMensagemChatTemplate == null) {
            editMsg.requestFocus();
            KeyboardUtils.showKeyboard(activity);
            return;
        }

        editMsg.setText(objMensagemChatTemplate.getMensagem());
    }

    private View.OnClickListener btnOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If validation fails, no request is sent and the keyboard stays open.
            if (validar()) {

                KeyboardUtils.hideKeyboard(activity);

                if(objMensagemChatTemplate == null) {

                    adicionarMensagem();
                    return;

                } else {

                    // The existing template's ID is used as both the URL path segment and a body
                    // field.
                    editarMensagem(objMensagemChatTemplate.getMensagemChatTemplateID());
                    return;
                }
            }
        }
    };

    private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /*
    Verifica se os campos estão preenchidos
     */
    private boolean validar() {

        String mensagemErro = null;

        // Whitespace-only input such as "   " trims to empty, so the user sees a toast and no
        // request is made.
        if (editMsg.getText().toString().trim().isEmpty()) {
            mensagemErro = getString(R.string.msg_mensagem_chat_template_dados_vazio);
        }

        if (mensagemErro != null) {
            Toast.makeText(activity, mensagemErro, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
    // INCLUIR ******************************************************************
    private VolleyCallback inserirMensagemVolleyCallback = new VolleyCallback() {
        // Closes the progress dialog opened by adicionarMensagem. It then parses the saved
        // template from the response field "MensagemChatTemplate" and returns it with position -1.
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            Gson gson = new Gson();
            // A missing key makes getString throw JSONException, which this method declares and
            // passes on.
            MensagemChatTemplate objMensagemChatTemplate = gson.fromJson(result.getString("MensagemChatTemplate"), MensagemChatTemplate.class);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_POSITION, -1);
            intent.putExtra(MensagemChatTemplate.EXTRA_KEY, objMensagemChatTemplate);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "inserirMensagemVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // Passes the create-specific default text as the fallback message.
            String mensagemErro = errorMessage.getMessageOrDefault(getString(R.string.msg_mensagem_chat_template_erro_default));
            AppUtil.showAlertDialogOK(activity, mensagemErro);
        }
    };
    /**
     * Opens a progress dialog and POSTs the trimmed text to the base URL plus
     * "MensagemChatTemplate". The sender type is sent as the constant 2, and the target type is
     * sent only when it is positive.
     */
    private void adicionarMensagem() {

        showProgressDialog(activity, "", getString(R.string.msg_mensagem_chat_template_processando), true);

        String mensagem = editMsg.getText().toString().trim();

        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChatTemplate";
        Map<String, String> params = new HashMap<>();

        params.put("PrestadorID", String.valueOf(usuarioId));
        params.put("DeTipoEntidadeID", String.valueOf(2));
        params.put("Mensagem", mensagem);
        // The default of 0, or any negative value, omits ParaTipoEntidadeID from the request
        // entirely.
        if(paraTipoEntidadeID > 0) {
            params.put("ParaTipoEntidadeID", String.valueOf(paraTipoEntidadeID));
        }

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST,
                url,
                params,
                inserirMensagemVolleyCallback,
                TAG,
                "MENSAGEM_CHAT_TEMPLATE_INSERIR");
    }
    // EDITAR *******************************************************************
    private VolleyCallback alterarMensagemVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // Mirrors the create callback, but returns the incoming position so the result
            // identifies which list entry was edited.
            dismissProgressDialog();

            Gson gson = new Gson();
            MensagemChatTemplate objMensagemChatTemplate = gson.fromJson(result.getString("MensagemChatTemplate"), MensagemChatTemplate.class);

            Intent intent = new Intent();
            intent.putExtra(EXTRA_POSITION, MensagemChatTemplateActivity.this.position);
            intent.putExtra(MensagemChatTemplate.EXTRA_KEY, objMensagemChatTemplate);
            setResult(Activity.RESULT_OK, intent);

            finish();
        }
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "alterarMensagemVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // Uses the update-specific default text, which differs from the create path.
            String mensagemErro = errorMessage.getMessageOrDefault(getString(R.string.msg_mensagem_chat_template_upd_erro_default));
            AppUtil.showAlertDialogOK(activity, mensagemErro);
        }
    };
    /**
     * PUTs to the template URL with the ID appended, so ID 15 becomes
     * ".../MensagemChatTemplate/15". The same trimmed text that validar checked is sent as
     * Mensagem.
     */
    private void editarMensagem(long id) {

        showProgressDialog(activity, "", getString(R.string.msg_mensagem_chat_template_upd_processando), true);

        String mensagem = editMsg.getText().toString().trim();

        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChatTemplate" + "/" + id;
        Map<String, String> params = new HashMap<>();

        params.put("MensagemChatTemplateID", String.valueOf(id));
        params.put("Mensagem", mensagem);

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.PUT,
                url,
                params,
                alterarMensagemVolleyCallback, 
                TAG, 
                "MENSAGEM_CHAT_TEMPLATE_ALTERAR");
    }
    // **************************************************************************
}
