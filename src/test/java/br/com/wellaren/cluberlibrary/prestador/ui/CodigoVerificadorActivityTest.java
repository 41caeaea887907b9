/*
 * Runs CodigoVerificadorActivity the way MapsFragment opens it, for request 101 with expected code
 * 4821 and one earlier error. The screen spreads the code over six buttons, and tests find the
 * right or wrong one by its text, not by position. The right button finishes with RESULT_OK. A
 * wrong one sets RESULT_CANCELED with the error count raised, sends the count to the server, and
 * after the alert shows a field where the code can be typed.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** A conferência do código do passageiro (corrida 101 do stand-in, código 4821), aberta como a MapsFragment a abre. */
@RunWith(RobolectricTestRunner.class)
public class CodigoVerificadorActivityTest {

    /**
     * The six option buttons. botao() scans them in this order, but the code may sit behind any of
     * them.
     */
    private static final int[] BOTOES = {R.id.codigo_verificador_codigo_1, R.id.codigo_verificador_codigo_2, R.id.codigo_verificador_codigo_3,
            R.id.codigo_verificador_codigo_4, R.id.codigo_verificador_codigo_5, R.id.codigo_verificador_codigo_6};

    private CodigoVerificadorActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("USUARIO_ID", 1).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodigoVerificadorActivity.class)
                .putExtra("EXTRA_SOLICITACAO_ID", 101L)
                .putExtra(CodigoVerificadorActivity.EXTRA_CODIGO_VERIFICADOR, 4821)
                .putExtra(CodigoVerificadorActivity.EXTRA_QUANTIDADE_ERROS, 1);
        // The screen is built in setUp, so every test starts with the six options already shown.
        tela = Robolectric.buildActivity(CodigoVerificadorActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** O botão que mostra (ou não) o código certo. */
    private Button botao(boolean certo) {
        // Returns the first button whose text matches (certo true) or differs from (certo false)
        // the expected code.
        for (int id : BOTOES) {
            Button b = tela.findViewById(id);
            // Comparing the equality result with certo picks either case with a single test.
            if (b.getText().toString().equals("4821") == certo) {
                return b;
            }
        }
        // Failing with an AssertionError turns a missing button into a test failure with a
        // readable message.
        throw new AssertionError("nenhum botão " + (certo ? "com" : "sem") + " o código");
    }

    @Test
    public void escolherOCodigoCertoConfirma() {
        Set<String> codigos = new HashSet<>();
        for (int id : BOTOES) {
            codigos.add(((Button) tela.findViewById(id)).getText().toString());
        }
        // Six distinct labels mean exactly one button carries the code and the other five are
        // wrong.
        assertEquals(6, codigos.size());
        botao(true).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void codigoErradoAvisaOServidorEPedeADigitacao() throws Exception {
        botao(false).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
        // The intent brought 1 earlier error, and the wrong choice raises it to 2 in the result
        // intent.
        assertEquals(2, shadowOf(tela).getResultIntent().getIntExtra(CodigoVerificadorActivity.EXTRA_QUANTIDADE_ERROS, 0));
        // The error count reaches the server asynchronously, so the test waits until the request's
        // objSolicitacao has QtdeErrosCodigo.
        TesteApp.esperar(() -> {
            synchronized (WebApiStandIn.estado()) {
                return WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(0).getAsJsonObject()
                        .getAsJsonObject("objSolicitacao").has("QtdeErrosCodigo");
            }
        });

        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tela.getString(R.string.codigo_verificador_codigo_incorreto), ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive-button handling run before the test checks that the
        // typing layout is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.codigo_verificador_layout_informar).getVisibility());

        // Confirming an empty field only sets an error on the TextInputLayout and does not set a
        // new result.
        tela.findViewById(R.id.codigo_verificador_btn_ok).performClick();
        assertEquals(tela.getString(R.string.codigo_verificador_codigo_valido),
                ((TextInputLayout) tela.findViewById(R.id.codigo_verificador_textInput)).getError().toString());
        // Typing the expected code and confirming turns the result into RESULT_OK.
        TesteApp.digitar(tela, R.id.codigo_verificador_edit, "4821");
        tela.findViewById(R.id.codigo_verificador_btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }
}
