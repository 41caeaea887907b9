/*
 * Checks a sign-up that arrives from a Google login. A LoginOAuthModelApp parsed from JSON is put
 * on the intent under LoginOAuthModelApp.EXTRA_KEY. The screen must prefill name and email and
 * hide the password field. After phone and document are typed, the submit must create the
 * provider, start CadastroFotoActivity with the sign-up flag and a LoginPrestador, and finish
 * itself. The web API is started before and stopped after each test.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginOAuthModelApp;
import br.com.wellaren.cluberlibrary.prestador.classe.LoginPrestador;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class CadastroActivityTest {

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void signUpFromGoogleHasNoPasswordAndGoesToThePhotoStep() throws Exception {
        // The JSON keys must match how Gson maps LoginOAuthModelApp's fields; a key that does not
        // match leaves that value unset and the prefill assertions fail.
        LoginOAuthModelApp oauth = new Gson().fromJson("{\"GoogleID\":\"g-777\",\"Email\":\"clara@exemplo.com\",\"Nome\":\"Clara Google\"}", LoginOAuthModelApp.class);
        Intent intent = new Intent().putExtra(LoginOAuthModelApp.EXTRA_KEY, oauth);
        CadastroActivity cadastro = Robolectric.buildActivity(CadastroActivity.class, intent).setup().get();

        assertEquals("Clara Google", ((EditText) cadastro.findViewById(R.id.cadastro_edit_nome)).getText().toString());
        assertEquals("clara@exemplo.com", ((EditText) cadastro.findViewById(R.id.cadastro_edit_email)).getText().toString());
        // GONE, not just INVISIBLE: an OAuth sign-up asks for no password, so the field must take
        // no space at all.
        assertEquals(View.GONE, cadastro.findViewById(R.id.cadastro_textInput_senha).getVisibility());

        TesteApp.digitar(cadastro, R.id.cadastro_edit_telefone, "11987659999");
        TesteApp.digitar(cadastro, R.id.cadastro_edit_documento, "11144477735");
        cadastro.findViewById(R.id.cadastro_btn).performClick();

        // Blocks until the submit has started the next activity and returns its intent, which
        // carries what the photo step needs.
        Intent foto = TesteApp.esperarProximaTela(cadastro);
        assertEquals(CadastroFotoActivity.class.getName(), foto.getComponent().getClassName());
        assertTrue(foto.getBooleanExtra("EXTRA_FLAG_CADASTRO", false));
        LoginPrestador login = (LoginPrestador) foto.getSerializableExtra(LoginPrestador.EXTRA_KEY);
        // A positive id shows that the API created the provider and returned it inside the
        // LoginPrestador handed to the photo step.
        assertTrue(login.getPrestador().getPrestadorID() > 0);
        assertTrue(cadastro.isFinishing());
    }
}
