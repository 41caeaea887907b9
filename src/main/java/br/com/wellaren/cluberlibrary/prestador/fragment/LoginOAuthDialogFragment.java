/*
 * Shows a dialog that links a provider account to a Facebook or Google login after the user
 * confirms the account password. newInstance stores the provider and both IDs in the fragment
 * arguments, and onCreate reads them back along with the host activity and shared preferences.
 * onCreateDialog fills in the name and email. Its positive button only runs vincular once validar
 * passes. vincular posts the link request through VolleyController, and loginOAuthVolleyCallback
 * either hands the parsed LoginPrestador to the host and closes, or shows a toast and leaves the
 * dialog open for another try.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOAuthDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = "LoginOAuthDialogFragment";

    private LoginOAuthDialogListener mListener;

    private Activity activity;
    private SharedPreferences sharedPreferences;
    private Prestador objUsuario;
    private String facebookID;
    private String googleID;

    private ProgressDialog progressDialog;

    private TextView textNome;
    private TextView textEmail;
    private TextInputLayout textInputSenha;
    private EditText editSenha;

    /**
     * Handles the link response. Both paths hide the progress dialog first, so a failed attempt
     * never leaves the screen blocked.
     */
    private VolleyCallback loginOAuthVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // A response without a LoginPrestador key does nothing beyond hiding the progress, so
            // the dialog stays open.
            if (result.has("LoginPrestador")) {
                Gson gson = new Gson();
                LoginPrestador objUsuario = gson.fromJson(result.getString("LoginPrestador"), LoginPrestador.class);

                // A returned provider whose senha is empty counts as rejected credentials: the
                // dialog stays open so the password can be retyped.
                if (objUsuario.getPrestador().getSenha().equals("")) {

                    Toast.makeText(activity, R.string.msg_login_oauth_erro_credenciais, Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(activity, R.string.msg_login_oauth_ok, Toast.LENGTH_LONG).show();

                    // The host gets the login before dismiss, while this fragment is still
                    // attached.
                    mListener.onDialogPositiveClick(objUsuario);

                    dismiss();
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "loginOAuthVolleyCallback: onError: " + errorMessage);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // The server's error message is used when present; otherwise the generic link-failure
            // text is shown.
            String msg = errorMessage.getMessageOrDefault(activity.getString(R.string.msg_login_oauth_erro_default));
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    };

    public LoginOAuthDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    /**
     * The values go into the arguments Bundle so that onCreate can restore them when the fragment
     * is recreated. The ID strings are stored with putSerializable and must be read back the same
     * way.
     */
    public static LoginOAuthDialogFragment newInstance(Prestador objUsuario, String facebookID, String googleID) {
        LoginOAuthDialogFragment frag = new LoginOAuthDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(Prestador.EXTRA_KEY, objUsuario);
        args.putSerializable("facebookID", facebookID);
        args.putSerializable("googleID", googleID);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            objUsuario = (Prestador) getArguments().getSerializable(Prestador.EXTRA_KEY);
            facebookID = (String) getArguments().getSerializable("facebookID");
            googleID = (String) getArguments().getSerializable("googleID");
        }

        // The activity is cached here because the network callback and vincular both use it for
        // toasts, strings and the Volley queue.
        activity = getActivity();
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login_oauth, null);

        textNome = view.findViewById(R.id.login_facebook_text_nome);
        textEmail = view.findViewById(R.id.login_facebook_text_email);
        textInputSenha = view.findViewById(R.id.login_facebook_textInput_senha);
        editSenha = view.findViewById(R.id.login_facebook_edit_senha);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view)
                .setMessage(R.string.login_oauth_label_informativo)
                .setPositiveButton(R.string.dialog_vincular, null)
                .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Listener próprio para que o diálogo não feche quando a validação falhar
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (validar()) {
                            vincular();
                        }
                    }
                });
            }
        });

        // Relies on objUsuario having been read from the arguments in onCreate, which runs before
        // onCreateDialog.
        carregarDados();

        return dialog;
    }

    private void carregarDados() {
        textNome.setText(objUsuario.getPrestadorNome());
        textEmail.setText(objUsuario.getEmail());
    }

    /**
     * Clears the previous error first, then checks only that the password is non-empty. For
     * example, an empty field shows the "empty password" error on the layout and returns false, so
     * no request is sent.
     */
    private boolean validar() {
        boolean retorno = true;

        limparErros();

        if (editSenha.getText().toString().isEmpty()) {
            textInputSenha.setError(getString(R.string.msg_login_oauth_senha_vazio));
            retorno = false;
        }

        return retorno;
    }

    /*
     * Metodo para limpar os TextInputLayouts dos erros setado pelo metodo validar().
     * */
    private void limparErros() {
        textInputSenha.setError(null);
        // Disabling the error as well as nulling it collapses the space the layout reserved for
        // the error line.
        textInputSenha.setErrorEnabled(false);
    }

    /**
     * Método para vincular o prestador ao login pelo Facebook ou Google.
     */
    private void vincular() {

        // A second click while a request is in flight reuses the progress dialog that is already
        // showing instead of stacking another one. The dialog is indeterminate.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_login_oauth_processando), true);
        }

        String senha = editSenha.getText().toString();
        // Falls back to an empty string when no FCM_ID has been saved in the app preferences.
        String fcmId = sharedPreferences.getString("FCM_ID", "");
        String usuarioNome = objUsuario.getPrestadorNome();
        int versionCode = 225;
        String versionName = "7.5.1";

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/LoginOauth";

        Map<String, String> params = new HashMap<String, String>();
        // The provider's email is sent as the login. The password comes from the field that
        // validar just checked.
        params.put("login", objUsuario.getEmail());
        params.put("senha", senha);
        params.put("fcmId", fcmId);
        params.put("plataforma", "A");
        params.put("versaoDispositivo", AppUtil.getAndroidVersion());
        params.put("modeloDispositivo", AppUtil.getDeviceName());
        params.put("versionCodeLib", String.valueOf(versionCode));
        params.put("versionNameLib", versionName);
        // Both IDs are forwarded exactly as they arrived in the arguments.
        params.put("facebookID", facebookID);
        params.put("googleID", googleID);
        params.put("usuarioNome", usuarioNome);
        // The TAG and "VINCULAR_OAUTH" pair identifies this request so that onDestroy can cancel
        // it.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, loginOAuthVolleyCallback, TAG, "VINCULAR_OAUTH");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rotating or leaving closes the progress dialog with this fragment and drops the pending
        // link, whose callback would work on this gone dialog; the recreated dialog links again.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        VolleyController.getInstance(activity).cancelRequest(TAG, "VINCULAR_OAUTH");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Instantiate the LoginOAuthDialogListener so we can send events to the host
        try {
            // Fails fast at attach time if the host activity does not implement
            // LoginOAuthDialogListener, since a successful link needs it.
            mListener = (LoginOAuthDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NewItemDialogListener");
        }
    }

    // to send events to the host
    public interface LoginOAuthDialogListener {
        /**
         * Receives the LoginPrestador parsed from the server's LoginPrestador field once a link
         * succeeds.
         */
        void onDialogPositiveClick(LoginPrestador objUsuario);
    }
}
