/*
 * Drives the login screen against the server started in setUp. It covers password login, a wrong
 * password, empty fields, password recovery, the social-login buttons, social account linking and
 * sign-up, an unfinished registration, and the sign-up and contact links. abrir builds the screen
 * into the tela field, entrarCom fills in and submits the form, and erro reads a TextInputLayout's
 * error. The other helpers use tela, so abrir must run first. Social login enters through the
 * private loginOAuth by reflection, which tests the flow that follows an external sign-in without
 * running that sign-in.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginOAuthModelApp;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** A tela de entrada contra o stand-in da web API (motorista@exemplo.com aprovado, novo@exemplo.com em cadastro). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * This is the same app preferences file in which the tests check USUARIO_ID and set the FCM
     * token and the social-login flags.
     */
    private final SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
    private LoginActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private void abrir() {
        tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void entrarCom(String login, String senha) {
        TesteApp.digitar(tela, R.id.login_edit_usuario, login);
        TesteApp.digitar(tela, R.id.login_edit_senha, senha);
        tela.findViewById(R.id.login_btn).performClick();
    }

    private String erro(int id) {
        CharSequence erro = ((TextInputLayout) tela.findViewById(id)).getError();
        // Returns null when no error is set, so a caller can compare the result with an expected
        // message or with null.
        return erro == null ? null : erro.toString();
    }

    /** O login social já com a conta do serviço de entrada (Google aqui): o método do próprio código segue dali. */
    private void loginSocial(String googleID, String email) throws Exception {
        // loginOAuth is found by its four String parameters, so renaming it or changing its
        // signature makes getDeclaredMethod throw NoSuchMethodException. The first argument is
        // passed as null, and the id and e-mail go second and third.
        Method m = LoginActivity.class.getDeclaredMethod("loginOAuth", String.class, String.class, String.class, String.class);
        m.setAccessible(true);
        m.invoke(tela, null, googleID, email, "Carlos Motorista");
    }

    @Test
    public void mostraAMensagemRecebida() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(LoginActivity.EXTRA_MESSAGE, "Sua sessão expirou");
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals("Sua sessão expirou", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void entraComUsuarioESenha() throws Exception {
        // The token is stored before logging in so the test can check afterwards that it reached
        // FcmID on the first Prestador record.
        prefs.edit().putString("FCM_ID", "token-1").commit();
        Intent principal = TesteApp.entrar();
        assertEquals(NavigationActivity.class.getName(), principal.getComponent().getClassName());
        assertEquals(1, prefs.getLong("USUARIO_ID", 0));
        synchronized (WebApiStandIn.estado()) {
            assertEquals("token-1", WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject().get("FcmID").getAsString());
        }
    }

    @Test
    public void senhaErradaAvisaELimpaASenha() throws Exception {
        abrir();
        entrarCom(TesteApp.LOGIN, "errada");
        // The rejection arrives asynchronously, so the test waits for the toast. The password
        // field must then be cleared, no user id saved and no screen started.
        TesteApp.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuário ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) tela.findViewById(R.id.login_edit_senha)).getText().toString());
        assertEquals(0, prefs.getLong("USUARIO_ID", 0));
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void camposVaziosNaoEntram() {
        abrir();
        // A password of a single space counts as empty too. Validation stops the login before any
        // progress dialog is shown.
        entrarCom("", " ");
        assertEquals(tela.getString(R.string.msg_login_usuario_vazio), erro(R.id.login_textInput_usuario));
        assertEquals(tela.getString(R.string.msg_login_senha_vazio), erro(R.id.login_textInput_senha));
        assertFalse(tela.isShowingProgressDialog());
    }

    @Test
    public void esqueciASenhaMandaAsInstrucoes() throws Exception {
        abrir();
        tela.findViewById(R.id.login_btn_esqueci_senha).performClick();
        // With an empty user field the button only shows a toast. Once the login is typed, the
        // request is sent and the toast names the address it went to.
        assertEquals(tela.getString(R.string.msg_login_esqueci_senha_vazio), ShadowToast.getTextOfLatestToast());

        TesteApp.digitar(tela, R.id.login_edit_usuario, TesteApp.LOGIN);
        tela.findViewById(R.id.login_btn_esqueci_senha).performClick();
        TesteApp.esperar(() -> ShadowToast.getTextOfLatestToast().startsWith("Enviamos"));
        assertEquals("Enviamos as instruções para " + TesteApp.LOGIN, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void botoesDeEntradaSocialSeguemAsPreferencias() {
        abrir();
        // The Google button is hidden by default and shown once UTILIZA_LOGIN_GOOGLE is true. The
        // screen is reopened because the flags take effect only on a new activity.
        assertEquals(View.GONE, tela.findViewById(R.id.login_btn_google).getVisibility());
        prefs.edit().putBoolean("UTILIZA_LOGIN_GOOGLE", true).putBoolean("UTILIZA_LOGIN_FACEBOOK", true).commit();
        abrir();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.login_btn_google).getVisibility());
        // Sem projeto do Facebook nos recursos (facebook_app_id vazio) o botão fica escondido.
        assertEquals(View.GONE, tela.findViewById(R.id.login_btn_facebook).getVisibility());
    }

    @Test
    public void entradaSocialVinculaAContaPelaSenha() throws Exception {
        abrir();
        loginSocial("g-123", TesteApp.LOGIN);
        // The linking dialog is a DialogFragment tagged LoginOAuthDialogFragment, and its password
        // field uses the login_facebook_edit_senha id.
        TesteApp.esperar(() -> tela.getSupportFragmentManager().findFragmentByTag("LoginOAuthDialogFragment") != null);
        androidx.appcompat.app.AlertDialog dialogo = (androidx.appcompat.app.AlertDialog)
                ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("LoginOAuthDialogFragment")).getDialog();
        ((EditText) dialogo.findViewById(R.id.login_facebook_edit_senha)).setText(TesteApp.SENHA);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Confirming with the right password logs in and saves g-123 as GoogleID on the first
        // Prestador record.
        Intent principal = TesteApp.esperarProximaTela(tela);
        assertEquals(NavigationActivity.class.getName(), principal.getComponent().getClassName());
        synchronized (WebApiStandIn.estado()) {
            assertEquals("g-123", WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject().get("GoogleID").getAsString());
        }
    }

    @Test
    public void entradaSocialDeContaNovaVaiAoCadastro() throws Exception {
        abrir();
        // An e-mail with no account leads to CadastroActivity, which carries the social data as a
        // LoginOAuthModelApp extra.
        loginSocial("g-999", "ana@exemplo.com");
        Intent cadastro = TesteApp.esperarProximaTela(tela);
        assertEquals(CadastroActivity.class.getName(), cadastro.getComponent().getClassName());
        assertTrue(cadastro.getSerializableExtra(LoginOAuthModelApp.EXTRA_KEY) instanceof LoginOAuthModelApp);
    }

    @Test
    public void cadastroIncompletoContinuaNaEtapaQueFalta() throws Exception {
        abrir();
        // This account is still being registered, so login resumes at CadastroEnderecoActivity
        // with EXTRA_FLAG_CADASTRO set and Prestador 2 attached, and the login screen finishes.
        entrarCom("novo@exemplo.com", TesteApp.SENHA);
        Intent etapa = TesteApp.esperarProximaTela(tela);
        assertEquals(CadastroEnderecoActivity.class.getName(), etapa.getComponent().getClassName());
        assertTrue(etapa.getBooleanExtra("EXTRA_FLAG_CADASTRO", false));
        assertEquals(2, ((LoginPrestador) etapa.getSerializableExtra(LoginPrestador.EXTRA_KEY)).getPrestador().getPrestadorID());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void linksDeCadastroEFaleConosco() {
        abrir();
        tocarLink(R.id.login_btn_cadastrar);
        assertEquals(CadastroActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        tocarLink(R.id.login_btn_fale_conosco);
        assertEquals(FaleConoscoActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    private void tocarLink(int id) {
        // Both links are ClickableSpans inside text rather than buttons, so the first span's
        // onClick is called directly instead of performClick on the view.
        TextView texto = tela.findViewById(id);
        ((Spanned) texto.getText()).getSpans(0, texto.length(), ClickableSpan.class)[0].onClick(texto);
    }
}
