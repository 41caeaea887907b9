/*
 * Checks profile editing for the provider stored as USUARIO_ID 1. The screen must prefill from
 * preferences and save a changed name through the web API. It must then close with a success toast
 * and write the new name back to preferences while other keys such as TELEFONE keep their values.
 * setUp seeds those preferences with commit so they exist before the activity is built.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.EditText;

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
public class CadastroUpdActivityTest {

    /**
     * Kept so the test can read back the values the screen writes after saving.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putLong("USUARIO_ID", 1).putString("NOME", "Carlos Motorista")
                .putString("EMAIL", "motorista@exemplo.com").putString("TELEFONE", "11987654321").commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void savesTheProfileAndKeepsItForTheDrawerHeader() throws Exception {
        final CadastroUpdActivity tela = Robolectric.buildActivity(CadastroUpdActivity.class).setup().get();
        assertEquals("Carlos Motorista", ((EditText) tela.findViewById(R.id.cadastro_upd_edit_nome)).getText().toString());

        TesteApp.digitar(tela, R.id.cadastro_upd_edit_nome, "Carlos Silva");
        tela.findViewById(R.id.cadastro_upd_btn).performClick();

        // Saving is asynchronous, so the test polls until the activity is finishing; only then are
        // the toast and preferences final.
        TesteApp.esperar(tela::isFinishing);
        assertEquals(tela.getString(R.string.msg_cadastro_upd_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Carlos Silva", prefs.getString("NOME", ""));
        // The unchanged phone shows that saving leaves untouched fields as they were and does not
        // blank them.
        assertEquals("11987654321", prefs.getString("TELEFONE", ""));
    }
}
