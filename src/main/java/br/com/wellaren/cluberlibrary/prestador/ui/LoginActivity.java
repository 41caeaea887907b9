/*
 * Runs the service-provider sign-in screen. It signs in with a typed login and password or with a
 * Facebook or Google identity, and it can also send a password-reset request. Each path ends in a
 * POST through VolleyController. The request's callback dismisses the progress dialog and then
 * either logs in an approved Prestador or, through continuarCadastro, opens the first registration
 * step still missing. Social sign-ins come back through onActivityResult and the provider SDK,
 * then call loginOAuth, which keeps facebookID and googleID for the confirmation dialog that may
 * follow. Requests are tagged "LOGIN" or "ESQUECI_SENHA" so onPause_onDestroy can cancel them.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginOAuthModelApp;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.fragment.LoginOAuthDialogFragment;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginOAuthDialogFragment.LoginOAuthDialogListener {
    private static final String TAG = "LoginActivity";
    /**
     * Intent extra key: when the starting Intent carries a non-empty string under it,
     * exibirMensagem shows that string in an OK dialog once the screen is built.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Reference to this screen, kept so the anonymous listeners and callbacks can pass it as
     * Context and Activity without naming the outer class.
     */
    private Activity activity;

    /**
     * App preferences: supplies the "FCM_ID" sent with every login, and the flags that decide
     * whether the Facebook and Google buttons appear.
     */
    private SharedPreferences sharedPreferences;
    private TextInputLayout textInputUsuario;
    private TextInputLayout textInputSenha;
    private EditText editUsuario;
    private EditText editSenha;
    private Button btnLogin;
    private Button btnEsqueciSenha;
    private TextView btnCadastro;
    private TextView btnFaleConosco;
    private Button btnLoginFacebook;
    private Button btnLoginGoogle;
    private Button btnCadastroCard;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that marks the Google sign-in result in onActivityResult; every other result is
     * forwarded to the Facebook callback manager.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 12321;

    /**
     * Created only in prepararFacebook, and only when a Facebook project is configured; it
     * receives the activity results that the Facebook login flow produces.
     */
    private CallbackManager facebookCallbackManager;

    /**
     * Both are set together in loginOAuth, with the unused provider left null, and are kept so the
     * confirmation dialog can be built if the server reports an account without a password.
     */
    private String facebookID;
    private String googleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        this.activity = this;
        this.sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        this.textInputUsuario = findViewById(R.id.login_textInput_usuario);
        this.textInputSenha = findViewById(R.id.login_textInput_senha);
        this.editUsuario = findViewById(R.id.login_edit_usuario);
        this.editSenha = findViewById(R.id.login_edit_senha);
        this.btnLogin = findViewById(R.id.login_btn);
        this.btnEsqueciSenha = findViewById(R.id.login_btn_esqueci_senha);
        this.btnCadastro = findViewById(R.id.login_btn_cadastrar);
        this.btnFaleConosco = findViewById(R.id.login_btn_fale_conosco);
        this.btnLoginFacebook = findViewById(R.id.login_btn_facebook);
        this.btnLoginGoogle = findViewById(R.id.login_btn_google);
        this.btnCadastroCard = findViewById(R.id.login_btn_cadastrar_card);

        // btnCadastro and btnFaleConosco get no listener here; prepararViews makes part of their
        // text a clickable span instead.
        this.btnLogin.setOnClickListener(btnClickListener);
        this.btnEsqueciSenha.setOnClickListener(btnEsqueciSenhaClickListener);
        this.btnLoginFacebook.setOnClickListener(btnLoginFacebookClickListener);
        this.btnLoginGoogle.setOnClickListener(btnLoginGoogleClickListener);
        this.btnCadastroCard.setOnClickListener(btnCadastroCardClickListener);

        // These calls build the state the button listeners rely on: visibility from preferences,
        // the registered Facebook callback, and mGoogleSignInClient for the Google button.
        prepararViews();
        prepararFacebook();
        prepararGoogle();
        exibirMensagem();
    }

    private void prepararViews() {
        // The trailing space separates the plain text from the clickable part, and its length is
        // where the spans begin.
        String textoCadastro = getString(R.string.login_btn_cadastro) + " ";
        String textoCadastroClick = getString(R.string.login_btn_cadastro_click);

        boolean utilizaFacebook = this.sharedPreferences.getBoolean("UTILIZA_LOGIN_FACEBOOK", false);
        boolean utilizaGoogle = this.sharedPreferences.getBoolean("UTILIZA_LOGIN_GOOGLE", false);

        SpannableString spannableCadastro = new SpannableString(textoCadastro + textoCadastroClick);
        // The spans cover only the appended part: if the plain text with its space is 15
        // characters and the link text is 9, the click, colour and bold spans run from index 15 to
        // 24.
        spannableCadastro.setSpan(this.btnCadastroClickListener, textoCadastro.length(), spannableCadastro.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableCadastro.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_cadastro)), textoCadastro.length(), spannableCadastro.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableCadastro.setSpan(new StyleSpan(Typeface.BOLD), textoCadastro.length(), spannableCadastro.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        this.btnCadastro.setText(spannableCadastro);
        // LinkMovementMethod is what sends taps to the ClickableSpan; without it the text is
        // styled but does nothing when touched.
        this.btnCadastro.setMovementMethod(LinkMovementMethod.getInstance());

        String textoFaleConosco = getString(R.string.login_btn_fale_conosco) + " ";
        String textoFaleConoscoClick = getString(R.string.login_btn_fale_conosco_click);

        SpannableString spannableFaleConosco = new SpannableString(textoFaleConosco + textoFaleConoscoClick);
        spannableFaleConosco.setSpan(this.btnFaleConoscoClickListener, textoFaleConosco.length(), spannableFaleConosco.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableFaleConosco.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_cadastro)), textoFaleConosco.length(), spannableFaleConosco.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableFaleConosco.setSpan(new StyleSpan(Typeface.BOLD), textoFaleConosco.length(), spannableFaleConosco.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        this.btnFaleConosco.setText(spannableFaleConosco);
        this.btnFaleConosco.setMovementMethod(LinkMovementMethod.getInstance());

        // Facebook needs both a configured project and the stored flag. Both flags default to
        // false, so with no stored preference neither social button is shown.
        if (AppUtil.hasFacebookProject(getResources()) == false || utilizaFacebook == false)
            this.btnLoginFacebook.setVisibility(View.GONE);

        if (utilizaGoogle == false)
            this.btnLoginGoogle.setVisibility(View.GONE);

        // This config flag picks exactly one of the two signup entry points, the text link or the
        // card button; both open CadastroActivity.
        if (AppConfig.Defaults.LOGIN_BTN_CADASTRO_CARD) {
            this.btnCadastro.setVisibility(View.GONE);
            this.btnCadastroCard.setVisibility(View.VISIBLE);
        } else {
            this.btnCadastro.setVisibility(View.VISIBLE);
            this.btnCadastroCard.setVisibility(View.GONE);
        }
    }

    private void exibirMensagem() {
        Intent it = getIntent();
        String msg = it.getStringExtra(EXTRA_MESSAGE);

        if (!TextUtils.isEmpty(msg))
            AppUtil.showAlertDialogOK(this.activity, msg);
    }

    /**
     * Every field is checked, with no early return, so both fields can show an error at once;
     * input that is only spaces counts as empty after trim.
     */
    private boolean validar() {
        this.limparErros();

        String usuario = this.editUsuario.getText().toString().trim();
        String senha = this.editSenha.getText().toString().trim();

        boolean valido = true;

        if (usuario.isEmpty()) {
            valido = false;
            this.textInputUsuario.setError(getString(R.string.msg_login_usuario_vazio));
        }

        if (senha.isEmpty()) {
            valido = false;
            this.textInputSenha.setError(getString(R.string.msg_login_senha_vazio));
        }

        return valido;
    }

    private void limparErros() {
        this.textInputUsuario.setError(null);
        // Turning the error off after clearing it also removes the space TextInputLayout kept for
        // the error text.
        this.textInputUsuario.setErrorEnabled(false);

        this.textInputSenha.setError(null);
        this.textInputSenha.setErrorEnabled(false);
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validar()) {
                // The values are read and trimmed again, the same way validar did, so what is sent
                // matches what was validated.
                String usuario = editUsuario.getText().toString().trim();
                String senha = editSenha.getText().toString().trim();
                // Falls back to the default when no token is stored, and the parameter is sent
                // either way.
                String fcmId = sharedPreferences.getString("FCM_ID", "");

                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Login";

                Map<String, String> mapParams = new HashMap<>();
                mapParams.put("login", usuario);
                mapParams.put("senha", senha);
                mapParams.put("fcmId", fcmId);
                mapParams.put("plataforma", "A");
                mapParams.put("versaoDispositivo", AppUtil.getAndroidVersion());
                mapParams.put("modeloDispositivo", AppUtil.getDeviceName());
                mapParams.put("versionCodeLib", String.valueOf(225));
                mapParams.put("versionNameLib", "7.5.1");

                // The dialog is shown before the request, and both callback branches dismiss it
                // first.
                showProgressDialog(activity, "", getString(R.string.msg_login_processando), true);

                // Tagging with TAG and "LOGIN" lets onPause_onDestroy cancel this request.
                VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, mapParams, loginVolleyCallback, TAG, "LOGIN");
            }
        }
    };

    private View.OnClickListener btnLoginFacebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limparErros();

            // The result returns through onActivityResult to facebookCallbackManager and then to
            // the callback registered in prepararFacebook. The email permission is what lets the
            // later Graph request read the address.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        }
    };

    private View.OnClickListener btnLoginGoogleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limparErros();

            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // The account chooser's result comes back in onActivityResult under
            // REQUEST_GOOGLE_SIGN_IN.
            startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
        }
    };

    private View.OnClickListener btnEsqueciSenhaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            limparErros();

            String login = editUsuario.getText().toString();

            // An empty field only shows a toast and sends no request.
            if (login.isEmpty()) {
                Toast.makeText(getApplicationContext(), R.string.msg_login_esqueci_senha_vazio, Toast.LENGTH_LONG).show();
            } else {
                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/EsqueciMinhaSenha" + "?email=" + Uri.encode(login);

                // The body map stays empty because the only parameter travels in the URL.
                Map<String, String> mapParams = new HashMap<>();
                showProgressDialog(activity, "", getString(R.string.msg_login_esqueci_senha_processando), true);

                VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, mapParams, esqueciSenhaVolleyCallback, TAG, "ESQUECI_SENHA");
            }
        }
    };

    private View.OnClickListener btnCadastroCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent it = new Intent(activity, CadastroActivity.class);
            startActivity(it);
        }
    };

    /**
     * Attached as a span over the link part of btnCadastro's text, not as a view listener.
     */
    private ClickableSpan btnCadastroClickListener = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            Intent it = new Intent(activity, CadastroActivity.class);
            startActivity(it);
        }
    };

    private ClickableSpan btnFaleConoscoClickListener = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            Intent it = new Intent(activity, FaleConoscoActivity.class);
            startActivity(it);
        }
    };

    private VolleyCallback loginVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Gson gson = new Gson();
            LoginPrestador objLogin = gson.fromJson(response.getString("LoginPrestador"), LoginPrestador.class);

            Prestador objPrestador = objLogin.getPrestador();

            if (objPrestador.isAprovado()) {
                continuarLogin(objPrestador);
            } else {
                continuarCadastro(objLogin);
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "loginVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_login_erro_default));
            // Only the password is cleared after a failure, so the login stays filled in for the
            // next try.
            editSenha.setText("");
        }
    };

    private VolleyCallback loginOAuthVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Gson gson = new Gson();

            if (response.has("LoginPrestador")) {
                LoginPrestador objLogin = gson.fromJson(response.getString("LoginPrestador"), LoginPrestador.class);

                Prestador objPrestador = objLogin.getPrestador();

                // sem senha cadastrada: pede a confirmação pelo diálogo
                if (objPrestador.getSenha().equals("")) {
                    // The dialog reports its confirmation back through onDialogPositiveClick.
                    LoginOAuthDialogFragment dlgFragment = LoginOAuthDialogFragment.newInstance(objPrestador, facebookID, googleID);
                    dlgFragment.show(getSupportFragmentManager(), "LoginOAuthDialogFragment");
                } else {
                    if (objPrestador.isAprovado()) {
                        continuarLogin(objPrestador);
                    } else {
                        continuarCadastro(objLogin);
                    }
                }
            } else if (response.has("LoginOAuthModelApp")) {
                LoginOAuthModelApp loginOAuth = gson.fromJson(response.getString("LoginOAuthModelApp"), LoginOAuthModelApp.class);

                Intent it = new Intent(activity, CadastroActivity.class);
                // putExtra needs this model to be Parcelable or Serializable. Unlike
                // continuarCadastro, this path does not finish the login screen.
                it.putExtra(LoginOAuthModelApp.EXTRA_KEY, loginOAuth);
                startActivity(it);
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "loginVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_login_erro_default));
            editSenha.setText("");
        }
    };

    private VolleyCallback esqueciSenhaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // getString throws if "mensagem" is missing; an empty message falls back to the
            // default success text.
            String msg = response.getString("mensagem");
            if (msg.isEmpty())
                msg = getString(R.string.msg_login_esqueci_senha_ok_default);

            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "esqueciSenhaVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_login_esqueci_senha_erro_default));
            editSenha.setText("");
        }
    };

    private void prepararGoogle() {
        // Requesting email is what makes account.getEmail available for the login parameter in
        // executaLoginGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Signing out clears any cached account, so the next sign-in intent asks for an account
        // again instead of reusing the last one.
        googleSignOut();
    }

    private void prepararFacebook() {
        if (AppUtil.hasFacebookProject(getResources())) {
            this.facebookCallbackManager = CallbackManager.Factory.create();

            // Ends any live session first, so a button press starts a fresh Facebook login.
            facebookLogout();

            LoginManager.getInstance().registerCallback(this.facebookCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            LogUtil.d(TAG, "facebook:onSuccess:" + loginResult);

                            editUsuario.setText("");

                            // The /me request runs asynchronously; its reply is handled in
                            // executaLoginFacebook.
                            final GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject jsonResponse, GraphResponse response) {
                                    executaLoginFacebook(jsonResponse, response);
                                }
                            });

                            Bundle params = new Bundle();
                            // Limits the reply to these fields; email is present only when the
                            // user granted that permission.
                            params.putString("fields", "id, name, email");
                            request.setParameters(params);

                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error only log. No progress dialog was shown for this
                            // step, so there is nothing to dismiss.
                            LogUtil.w(TAG, "Facebook Login: onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            exception.printStackTrace();
                        }
                    });
        }
    }

    private void executaLoginFacebook(JSONObject jsonResponse, GraphResponse response) {
        // Both the user data and the raw response are written to the error log.
        LogUtil.e(TAG, jsonResponse.toString());
        LogUtil.e(TAG, response.toString());

        try {
            // The id is required, so getString throws when it is absent and the catch shows the
            // generic Facebook error. Email and name use optString and become empty strings when
            // missing.
            String id = jsonResponse.getString("id");
            String email = jsonResponse.optString("email");
            String nome = jsonResponse.optString("name");

            if (!TextUtils.isEmpty(id))
                loginOAuth(id, null, email, nome);
            else
                Toast.makeText(activity, R.string.msg_login_erro_facebook_id, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.activity, R.string.msg_login_erro_facebook, Toast.LENGTH_LONG).show();
        }

        // Runs after success or failure, so every attempt starts from a logged-out SDK.
        facebookLogout();
    }

    private void executaLoginGoogle(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            // getResult(ApiException.class) throws for a failed or cancelled sign-in, which shows
            // the same toast as a missing id.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            String id = account.getId();
            String email = account.getEmail();
            String nome = account.getDisplayName();

            if (!TextUtils.isEmpty(id))
                loginOAuth(null, id, email, nome);
            else
                Toast.makeText(this.activity, R.string.msg_login_erro_google_id, Toast.LENGTH_LONG).show();
        } catch (ApiException e) {
            LogUtil.w(TAG, "Google sign in failed", e);
            Toast.makeText(this.activity, R.string.msg_login_erro_google_id, Toast.LENGTH_LONG).show();
        }

        // Signs out in every case, matching the sign-out done at startup.
        googleSignOut();
    }

    /**
     * Exactly one of the two ids is non-null. They are stored before the request so
     * loginOAuthVolleyCallback can pass them to the confirmation dialog. The provider email
     * becomes the login and the password is sent empty. The "LOGIN" tag is shared with password
     * login, so one cancel covers both.
     */
    private void loginOAuth(String pFacebookID, String pGoogleID, String pEmail, String pNome) {
        String fcmId = this.sharedPreferences.getString("FCM_ID", "");

        this.facebookID = pFacebookID;
        this.googleID = pGoogleID;

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/LoginOauth";

        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("login", pEmail);
        mapParams.put("senha", "");
        mapParams.put("fcmId", fcmId);
        mapParams.put("plataforma", "A");
        mapParams.put("versaoDispositivo", AppUtil.getAndroidVersion());
        mapParams.put("modeloDispositivo", AppUtil.getDeviceName());
        mapParams.put("versionCodeLib", String.valueOf(225));
        mapParams.put("versionNameLib", "7.5.1");
        mapParams.put("facebookID", this.facebookID);
        mapParams.put("googleID", this.googleID);
        mapParams.put("usuarioNome", pNome);

        showProgressDialog(this.activity, "", getString(R.string.msg_login_processando), true);

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, mapParams, loginOAuthVolleyCallback, TAG, "LOGIN");
    }

    private void facebookLogout() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Logs out only when a token exists and has not expired.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }
    }

    private void googleSignOut() {
        // The completion listener is empty, so sign-out finishes in the background and nothing
        // waits for it.
        this.mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    private void continuarLogin(Prestador objUsuario) {
        objUsuario.login(this.activity);
    }

    /**
     * Checks registration steps in a fixed order: photo, address, vehicle, documents, bank
     * account. The first missing step opens; for example, with a photo but no address and no
     * vehicle, CadastroEnderecoActivity opens. With every step present, login goes ahead even
     * though the account is not approved.
     */
    private void continuarCadastro(LoginPrestador objLogin) {
        Intent it = null;

        if (objLogin.isTemFoto() == false) {
            it = new Intent(activity, CadastroFotoActivity.class);
        } else if (objLogin.isTemEndereco() == false) {
            it = new Intent(activity, CadastroEnderecoActivity.class);
        } else if (objLogin.isTemVeiculo() == false) {
            it = new Intent(activity, VeiculoActivity.class);
        } else if (objLogin.isTemDocumento() == false) {
            it = new Intent(activity, DocumentoActivity.class);
        } else if (objLogin.isTemConta() == false) {
            it = new Intent(activity, ContaBancariaActivity.class);
        }

        if (it == null) {
            continuarLogin(objLogin.getPrestador());
        } else {
            // The flag and the LoginPrestador tell the step screen it is part of registration and
            // give it the account data.
            it.putExtra("EXTRA_FLAG_CADASTRO", true);
            it.putExtra(LoginPrestador.EXTRA_KEY, objLogin);

            startActivity(it);
            // Finishing removes the login screen, so Back from the registration step does not
            // return here.
            finish();
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Asks VolleyController to cancel requests under this screen's TAG with either label,
        // covering both login kinds and password reset.
        VolleyController.getInstance(activity).cancelRequest(TAG, "LOGIN", "ESQUECI_SENHA");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google result is handled here directly; every other request code goes to the
        // Facebook SDK.
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            executaLoginGoogle(data);
        } else {
            this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialogPositiveClick(LoginPrestador objLogin) {
        Prestador objPrestador = objLogin.getPrestador();
        if (objPrestador.isAprovado()) {
            continuarLogin(objPrestador);
        } else {
            continuarCadastro(objLogin);
        }
    }
}
