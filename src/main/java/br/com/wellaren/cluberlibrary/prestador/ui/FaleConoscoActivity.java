/*
 * Runs the contact screen for a service provider. It shows an email, phone, subject and message
 * form and loads the branch support data from a webservice. From there the user either posts a
 * support ticket or opens a WhatsApp chat. When a user id is stored, the fields are prefilled and
 * the branch is requested at once. Otherwise the GPS service is bound and the first non-null
 * location is reverse-geocoded before the branch request goes out, with city and state added when
 * the geocode succeeded. The branch result in objFilialSAC then feeds both send actions. Requests
 * carry tags so they can be cancelled, and the service is unbound after the first location or on
 * destroy.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.FilialSAC;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;
import br.com.wellaren.cluberlibrary.prestador.location.GeocodeRequest;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaleConoscoActivity extends BaseActivity {

    private static final String TAG = FaleConoscoActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Read from the "USUARIO_ID" preference, which defaults to 0 when absent. Any value above zero
     * skips the location lookup entirely.
     */
    private long usuarioId;
    /**
     * Stays null until branch data arrives. While it is unset the WhatsApp button is still GONE
     * from onCreate, so the click handler cannot reach the URL with a null number.
     */
    private String telefoneContatoWhatsapp;

    /**
     * Set only by a successful branch response. Until then the ticket is sent without FilialID and
     * RegiaoID.
     */
    private FilialSAC objFilialSAC;
    /**
     * Filled only on the location path, and set back to null when geocoding fails or finds
     * nothing.
     */
    private Geocode objGeocode;

    private TextInputLayout textInputEmail;
    private TextInputLayout textInputTelefone;
    private TextInputLayout textInputAssunto;
    private TextInputLayout textInputMensagem;

    private View layoutTelefoneContato;
    private TextView textTelefoneContato;
    private EditText editEmail;
    private EditText editTelefone;
    private EditText editAssunto;
    private EditText editMensagem;
    private Button btnOk;
    private Button btnWhatsapp;
    private TextView textOutrasInformacoes;
    private View layoutButtons;
    private View layoutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fale_conosco);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0L);

        layoutTelefoneContato = findViewById(R.id.fale_conosco_layout_telefone);
        textTelefoneContato = findViewById(R.id.fale_conosco_text_telefone_contato);
        textInputEmail = findViewById(R.id.fale_conosco_textInput_email);
        textInputTelefone = findViewById(R.id.fale_conosco_textInput_telefone);
        textInputAssunto = findViewById(R.id.fale_conosco_textInput_assunto);
        textInputMensagem = findViewById(R.id.fale_conosco_textInput_mensagem);

        editEmail = findViewById(R.id.fale_conosco_edit_email);
        editTelefone = findViewById(R.id.fale_conosco_edit_telefone);
        editAssunto = findViewById(R.id.fale_conosco_edit_assunto);
        editMensagem = findViewById(R.id.fale_conosco_edit_mensagem);
        btnOk = findViewById(R.id.fale_conosco_btn);
        btnWhatsapp = findViewById(R.id.fale_conosco_btn_whatsapp);
        textOutrasInformacoes = findViewById(R.id.fale_conosco_text_outras_informacoes);
        layoutButtons = findViewById(R.id.fale_conosco_btn_layout);
        layoutProgressBar = findViewById(R.id.fale_conosco_progress);

        // The phone field is masked as the user types, which is why every read of it goes through
        // MaskUtil.unmask first.
        editTelefone.addTextChangedListener(MaskUtil.insert(MaskUtil.MaskType.TEL, editTelefone));

        textTelefoneContato.setOnClickListener(textTelefoneContatoClickListener);
        btnOk.setOnClickListener(btnClickListener);
        btnWhatsapp.setOnClickListener(btnWhatsClickListener);

        // Both button rows stay hidden behind the progress view until the branch request answers,
        // whether it succeeds or fails.
        btnWhatsapp.setVisibility(View.GONE);
        layoutButtons.setVisibility(View.GONE);
        layoutProgressBar.setVisibility(View.VISIBLE);

        // A stored user goes straight to the branch request with no geocode, so that request
        // carries no city or state.
        if (usuarioId > 0L) {
            loadUsuario();
            getFilial();
        } else {
            // Without a user, getFilial runs only after the geocode callback fires.
            doBindService();
        }

    }

    /**
     * Builds the GET for branch support data. cidade and estado are included only when a geocode
     * exists. prestadorID is always sent, and it is "0" when no user is stored.
     */
    private void getFilial() {

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Filial/DadosSAC";
        Map<String, String> params = new HashMap<>();
        if (objGeocode != null) {
            params.put("cidade", objGeocode.getCity());
            params.put("estado", objGeocode.getState());
        }
        params.put("prestadorID", String.valueOf(usuarioId));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET,
                url, params, filialVolleyCallback,
                TAG, "BUSCAR_FILIAL");
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Passing false makes the subject mandatory for a ticket, unlike the WhatsApp path.
            if (validar(false)) {
                String urlServer = "Atendimento/CriarAtendimento";

                String email = editEmail.getText().toString().trim();
                String telefone = MaskUtil.unmask(editTelefone.getText().toString());
                String assunto = editAssunto.getText().toString();
                String mensagem = editMensagem.getText().toString();

                String url = AppConfig.Defaults.getServerUrlWebservices() + urlServer;

                Map<String, String> params = new HashMap<>();
                params.put("UsuarioID", String.valueOf(usuarioId));
                params.put("TipoClientePrestadorID", String.valueOf(2));
                params.put("Email", email);
                params.put("Telefone", telefone);
                params.put("Assunto", assunto);
                params.put("Mensagem", mensagem);
                // If the branch request failed, the ticket is still posted, just without the
                // branch and region ids.
                if (objFilialSAC != null) {
                    params.put("FilialID", String.valueOf(objFilialSAC.getFilialID()));
                    params.put("RegiaoID", String.valueOf(objFilialSAC.getRegiaoID()));
                }
                if (objGeocode != null) {
                    params.put("CidadeDesc", objGeocode.getCity());
                    params.put("EstadoDesc", objGeocode.getState());
                }

                // This dialog is dismissed by faleConoscoVolleyCallback on both success and error.
                showProgressDialog(activity, "", getString(R.string.msg_fale_conosco_processando), true);
                VolleyController.getInstance(activity).makeRequest(Request.Method.POST,
                        url, params, faleConoscoVolleyCallback,
                        TAG, "FALE_CONOSCO");

            }
        }
    };

    private View.OnClickListener btnWhatsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Passing true skips the subject check. At least one of email or phone and a non-empty
            // message are still required, even though only the message text goes into the URL.
            if (validar(true)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The number already carries its "+" prefix, and the message is URL-encoded,
                    // so "Olá mundo" is sent as "Ol%C3%A1%20mundo".
                    intent.setData(Uri.parse("https://wa.me/" + telefoneContatoWhatsapp + "/?text=" + Uri.encode(editMensagem.getText().toString())));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private View.OnClickListener textTelefoneContatoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A "0" is prepended to the number exactly as displayed before it is handed to the
            // dialer.
            AppUtil.dialPhoneNumber(activity, "0" + textTelefoneContato.getText().toString());
        }
    };

    private VolleyCallback faleConoscoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {

            dismissProgressDialog();

            // The dialog cannot be cancelled, so the only way out is OK, which closes the screen
            // after a successful send.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_fale_conosco_ok)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "faleConoscoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_fale_conosco_erro_default));
        }
    };

    private VolleyCallback filialVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();

            // The "Filial" field is read as a string and then parsed by Gson. The date format
            // matches timestamps shaped like 2020-01-31T13:45:00.
            objFilialSAC = gson.fromJson(result.getString("Filial"), FilialSAC.class);

            carregarInformacoesSAC();

            // The buttons are revealed only after carregarInformacoesSAC has decided whether
            // WhatsApp is shown.
            layoutButtons.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.GONE);

        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "filialVolleyCallback: onError: " + errorMessage);
            // On failure the form still becomes usable for sending a ticket. WhatsApp stays hidden
            // because carregarInformacoesSAC never runs.
            layoutButtons.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.GONE);
        }
    };

    private GeocodeRequest.GeocodeCallback geocodeCallback = new GeocodeRequest.GeocodeCallback() {
        @Override
        public void onSuccess(Geocode result, Map<String, Object> callbackParams) {
            if (activity != null) {
                objGeocode = result;
                getFilial();
            }
        }

        @Override
        public void onError(Exception exception, Map<String, Object> callbackParams) {
            // Errors and not-found results are routed through onSuccess with null. The branch
            // request therefore still happens, just without location.
            onSuccess(null, callbackParams);
        }

        @Override
        public void notFound(Map<String, Object> callbackParams) {
            onSuccess(null, callbackParams);
        }
    };

    /**
     * Applies branch data to the screen. It shows the phone row only for a non-empty number,
     * normalizes the WhatsApp number and toggles its button, and shows the extra-info text only
     * when present. It does nothing if no branch was parsed.
     */
    private void carregarInformacoesSAC() {

        if (objFilialSAC != null) {

            String telefoneContato = objFilialSAC.getTelefoneContato();
            layoutTelefoneContato.setVisibility((TextUtils.isEmpty(telefoneContato)) ? View.GONE : View.VISIBLE);
            textTelefoneContato.setText(telefoneContato);

            telefoneContatoWhatsapp = objFilialSAC.getTelefoneContatoWhatsapp();
            // A null number is turned into an empty string so the digit stripping below cannot
            // throw.
            if (telefoneContatoWhatsapp == null) telefoneContatoWhatsapp = "";

            // Keep only digits and make sure the number carries the "+DDI" prefix
            telefoneContatoWhatsapp = telefoneContatoWhatsapp.replaceAll("[\\D]", "");
            // As a worked example, "(11) 99999-0000" strips to "11999990000". If those digits do
            // not begin with the DDI digits, the result becomes "+", then the DDI, then
            // "11999990000". Digits that already begin with the DDI only gain a leading "+".
            if (!telefoneContatoWhatsapp.isEmpty()) {
                if (telefoneContatoWhatsapp.startsWith(getString(R.string.DDI))) {
                    telefoneContatoWhatsapp = "+" + telefoneContatoWhatsapp;
                } else {
                    if (!telefoneContatoWhatsapp.startsWith("+" + getString(R.string.DDI))) {
                        telefoneContatoWhatsapp = "+" + getString(R.string.DDI) + telefoneContatoWhatsapp;
                    }
                }
            }

            // The button is visible only when some digits survived normalization.
            if (telefoneContatoWhatsapp.isEmpty()) {
                btnWhatsapp.setVisibility(View.GONE);
            } else {
                btnWhatsapp.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(objFilialSAC.getOutrasInformacoesSAC())) {
                textOutrasInformacoes.setVisibility(View.GONE);
            } else {
                textOutrasInformacoes.setVisibility(View.VISIBLE);
                textOutrasInformacoes.setText(objFilialSAC.getOutrasInformacoesSAC());
                // Linkify runs after setText so that web addresses and emails in the branch text
                // become tappable.
                Linkify.addLinks(textOutrasInformacoes, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            }
        }
    }

    /**
     * Every check runs without returning early, so all failing fields show their errors together.
     * Email and phone are checked as a pair, and either one is enough.
     */
    private boolean validar(boolean msgWhats) {

        boolean retorno = true;

        // Earlier errors are cleared first, so a field that has been corrected does not keep its
        // old message.
        limparErros();

        String email = editEmail.getText().toString().trim();
        // Unmasking means a field holding only mask characters still counts as empty.
        String telefone = MaskUtil.unmask(editTelefone.getText().toString());
        String assunto = editAssunto.getText().toString();
        String mensagem = editMensagem.getText().toString();

        if (email.isEmpty() && telefone.isEmpty()) {
            textInputEmail.setError(getString(R.string.msg_fale_conosco_contato_vazio));
            textInputTelefone.setError(getString(R.string.msg_fale_conosco_contato_vazio));
            retorno = false;
        }

        if (!msgWhats && assunto.isEmpty()) {
            textInputAssunto.setError(getString(R.string.msg_fale_conosco_assunto_vazio));
            retorno = false;
        }

        if (mensagem.isEmpty()) {
            textInputMensagem.setError(getString(R.string.msg_fale_conosco_mensagem_vazio));
            retorno = false;
        }

        return retorno;
    }

    private void limparErros() {
        textInputEmail.setErrorEnabled(false);
        textInputTelefone.setErrorEnabled(false);
        textInputAssunto.setErrorEnabled(false);
        textInputMensagem.setErrorEnabled(false);
    }

    /**
     * Prefills the contact fields from preferences, with empty strings when absent. The stored
     * phone is masked before display so it matches the text watcher's format.
     */
    private void loadUsuario() {

        String email = sharedPreferences.getString("EMAIL", "");
        String telefone = sharedPreferences.getString("TELEFONE", "");

        editEmail.setText(email);
        editTelefone.setText(MaskUtil.mask(MaskUtil.MaskType.TEL, telefone));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is a no-op when the service was never bound or was already released after the first
        // location.
        doUnbindService();
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels both tagged requests so their callbacks do not touch this screen's views after
        // it stops.
        VolleyController.getInstance(activity).cancelRequest(TAG, "BUSCAR_FILIAL", "FALE_CONOSCO");
    }

    /**
     * Set only once onServiceConnected runs. doBindService and doUnbindService both rely on it.
     */
    private boolean mBound = false;
    private GpsServiceBind mService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            mService = binder.getService();
            // The listener is registered as soon as the binder arrives, so location updates start
            // flowing into this screen.
            mService.addListener(gpsServiceBindListener);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here and mService is left as it was. doBindService checks
            // both before calling restart.
            mBound = false;
        }
    };

    private GpsServiceBind.GpsServiceBindListener gpsServiceBindListener = new GpsServiceBind.GpsServiceBindListener() {
        @Override
        public void onUpdateLocation(Location location) {
            LogUtil.d(TAG, "gpsServiceBindListener: " + location);
            // Null locations are ignored, and the service stays bound until a real fix arrives.
            if (location != null) {
                GeocodeRequest.getGeocode(activity, TAG, location.getLatitude(), location.getLongitude(), geocodeCallback, null, false, true);
                // Unbinding after the first fix ensures only one geocode and one branch request
                // come from the location path.
                doUnbindService();
            }
        }
    };

    private void doBindService() {
        // When the service is already bound, it is restarted rather than bound a second time.
        if (mBound && mService != null) {
            LogUtil.d(TAG, "doBindService - restart");
            mService.restart();
        } else {
            LogUtil.d(TAG, "doBindService");
            bindService(new Intent(this, GpsServiceBind.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void doUnbindService() {
        if (mBound) {
            LogUtil.d(TAG, "doUnbindService");
            try {
                // The listener is removed before unbinding so the service stops calling back into
                // this screen. Exceptions are printed and swallowed.
                if (mService != null) mService.removeListener(gpsServiceBindListener);
                unbindService(mConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reference and flag are reset even if unbinding threw, leaving the screen in the
            // unbound state.
            mService = null;
            mBound = false;
        }
    }
}
