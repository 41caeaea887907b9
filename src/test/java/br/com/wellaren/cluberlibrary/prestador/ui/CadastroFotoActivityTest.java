/*
 * Checks the photo step of sign-up for provider 2. A submit with no photo must show an error toast
 * and start no activity. A submit after an image has been picked must move on to
 * CadastroEnderecoActivity. The web API is started before and stopped after each test.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CadastroFotoActivityTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void sendsTheChosenPhotoAndGoesToTheAddressStep() throws Exception {
        Intent intent = new Intent()
                .putExtra("EXTRA_FLAG_CADASTRO", true)
                .putExtra(LoginPrestador.EXTRA_KEY, ContaTeste.login(2, false, false, false, false));
        CadastroFotoActivity foto = Robolectric.buildActivity(CadastroFotoActivity.class, intent).setup().get();

        // Sem foto escolhida, nada é enviado.
        foto.findViewById(R.id.cadastro_foto_btn).performClick();
        assertEquals(foto.getString(R.string.msg_cadastro_foto_vazio), ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity returns null only when nothing was started, which proves the
        // empty submit stopped at validation.
        assertNull(shadowOf(foto).peekNextStartedActivity());

        foto.findViewById(R.id.cadastro_foto_btn_escolher).performClick();
        // Supplies the picked image as the result of the chooser that the click above opened.
        ContaTeste.escolherImagem(foto);
        foto.findViewById(R.id.cadastro_foto_btn).performClick();

        // Blocks until the upload finishes and the next activity starts, then returns that
        // activity's intent.
        Intent endereco = TesteApp.esperarProximaTela(foto);
        assertEquals(CadastroEnderecoActivity.class.getName(), endereco.getComponent().getClassName());
    }
}
