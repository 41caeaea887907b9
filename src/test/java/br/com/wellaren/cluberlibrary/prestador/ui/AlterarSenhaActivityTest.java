/*
 * Drives the password-change screen against the web API that TesteApp.iniciarWebApi starts. The
 * first submit uses a confirmation that does not match, and it must be rejected before any request
 * is made. The second submit uses a matching confirmation, which must be sent and must close the
 * screen with the success toast. setUp stores USUARIO_ID 1 in the app preferences before each
 * test, and tearDown calls WebApiStandIn.stop so every test starts from a fresh API.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlterarSenhaActivityTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        // commit writes synchronously, unlike apply, so the id is already stored when the test
        // builds the activity.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void changesThePassword() throws Exception {
        final AlterarSenhaActivity tela = Robolectric.buildActivity(AlterarSenhaActivity.class).setup().get();
        TesteApp.digitar(tela, R.id.alterar_senha_edit_atual, "senha123");
        TesteApp.digitar(tela, R.id.alterar_senha_edit_nova, "nova456");
        TesteApp.digitar(tela, R.id.alterar_senha_edit_confirmar, "nova457");
        tela.findViewById(R.id.alterar_senha_btn).performClick();

        // A confirmação diferente não é enviada.
        assertEquals(tela.getString(R.string.msg_senha_confirmar_diferente),
                ((TextInputLayout) tela.findViewById(R.id.alterar_senha_textInput_confirmar)).getError().toString());
        // With no progress dialog showing, the mismatched confirmation stopped the click at
        // validation and no request was started.
        assertFalse(tela.isShowingProgressDialog());

        TesteApp.digitar(tela, R.id.alterar_senha_edit_confirmar, "nova456");
        tela.findViewById(R.id.alterar_senha_btn).performClick();

        // The accepted change completes asynchronously, so the test polls until the activity is
        // finishing before it reads the latest toast.
        TesteApp.esperar(tela::isFinishing);
        assertEquals(tela.getString(R.string.msg_alterar_senha_ok), ShadowToast.getTextOfLatestToast());
    }
}
