/*
 * Drives LoginOAuthDialogFragment inside a real LoginActivity under Robolectric, against the web
 * API that TesteApp starts before each test and WebApiStandIn stops after it. Each test opens the
 * dialog through abrir, using a copy of the first seeded Prestador with its Senha blanked and the
 * Google id "g-123". It then types a password and clicks the positive button through vincular.
 * Results are checked in the next started screen, in the shared preferences and in the server's
 * JSON state, which prestador reads back.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * O vínculo de um login do Google a uma conta que já existe: a LoginActivity abre o diálogo quando o
 * web API responde ao login social com a conta do mesmo e-mail sem senha (Senha "").
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOAuthDialogFragmentTest {

    /**
     * Kept so acharDialogo can read the current activity again after controller.recreate()
     * replaces it.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;
    /**
     * Refreshed by acharDialogo. After a recreate, the old reference still points at the first
     * activity's dialog.
     */
    private AlertDialog dialogo;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** O diálogo como a LoginActivity o mostra, com o prestador que o web API mandou. */
    private void abrir() {
        JsonObject p;
        // The state object is also the lock, so reading under it avoids racing a request handler.
        // deepCopy keeps the Senha edit below out of the server's own data.
        synchronized (WebApiStandIn.estado()) {
            p = WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject().deepCopy();
        }
        p.addProperty("Senha", "");
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // The null argument is passed as is. "g-123" is the id that the success test later expects
        // in the server's GoogleID.
        LoginOAuthDialogFragment.newInstance(new Gson().fromJson(p, Prestador.class), null, "g-123")
                .show(controller.get().getSupportFragmentManager(), "LoginOAuthDialogFragment");
        // Runs the pending fragment transaction so that getDialog() in acharDialogo is no longer
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        acharDialogo();
        assertEquals("motorista@exemplo.com", ((TextView) dialogo.findViewById(R.id.login_facebook_text_email)).getText().toString());
    }

    private void acharDialogo() {
        login = controller.get();
        // Finds the fragment by the tag used in show. After a recreate the fragment manager
        // restores it under the same tag, so this yields the rebuilt dialog.
        LoginOAuthDialogFragment f = (LoginOAuthDialogFragment) login.getSupportFragmentManager().findFragmentByTag("LoginOAuthDialogFragment");
        dialogo = (AlertDialog) f.getDialog();
    }

    private void vincular(String senha) {
        ((EditText) dialogo.findViewById(R.id.login_facebook_edit_senha)).setText(senha);
        // Clicking through getButton runs the dialog's own positive listener, just as a tap would.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns a fresh copy on each call, so every assertion sees the server state at that moment
     * rather than a stale snapshot.
     */
    private static JsonObject prestador() {
        synchronized (WebApiStandIn.estado()) {
            return WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void vinculaOGoogleComASenhaEEntra() throws Exception {
        abrir();
        vincular(TesteApp.SENHA);
        // The returned Intent is whatever LoginActivity started next; it must target
        // NavigationActivity.
        Intent principal = TesteApp.esperarProximaTela(login);
        assertEquals(NavigationActivity.class.getName(), principal.getComponent().getClassName());
        assertEquals("g-123", prestador().get("GoogleID").getAsString());
        // 0 is the default when nothing was stored, so only a session actually saved with id 1
        // passes.
        assertEquals(1, SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).getLong("USUARIO_ID", 0));
        assertFalse(dialogo.isShowing());
    }

    /** Girada a tela com o vínculo a caminho, o aviso de espera fecha e o diálogo refeito vincula. */
    @Test
    public void giradaComOVinculoACaminhoVinculaDeNovo() throws Exception {
        abrir();
        Dialog progresso;
        // While the lock is held, any server handler that takes the same lock waits, so the link
        // request started by the click can only finish after the activity is recreated.
        synchronized (WebApiStandIn.estado()) {
            vincular(TesteApp.SENHA);
            // Taken right after the click, the latest dialog is the wait dialog that the click
            // opened.
            progresso = ShadowDialog.getLatestDialog();
            controller.recreate();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity's wait dialog must be closed after the rotation, not left showing.
        assertFalse(progresso.isShowing());
        acharDialogo();
        vincular(TesteApp.SENHA);
        assertEquals(NavigationActivity.class.getName(), TesteApp.esperarProximaTela(login).getComponent().getClassName());
    }

    @Test
    public void senhaVaziaOuErradaNaoVincula() throws Exception {
        abrir();
        // An empty password must leave an error on the password TextInputLayout.
        vincular("");
        assertNotNull(((TextInputLayout) dialogo.findViewById(R.id.login_facebook_textInput_senha)).getError());

        vincular("errada");
        // A wrong password is only detected by the server, so the test polls until the
        // credentials-error toast appears.
        TesteApp.esperar(() -> login.getString(R.string.msg_login_oauth_erro_credenciais).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialogo.isShowing());
        // Both a missing GoogleID and a JSON null count as "not linked".
        assertFalse(prestador().has("GoogleID") && !prestador().get("GoogleID").isJsonNull());
    }
}
