/*
 * Opens CartaoTokenActivity the way the payment choice does, with the second card of
 * WebApiStandIn's "Cartao" array and branch id 1. The card comes from the shared JSON state,
 * converted into a Cartao with Gson. Tests type the full number and the CVV, then check the result
 * code, the toast shown for missing data, or the TokenValido flag that the server stored on that
 * same array element.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.Cartao;
import webapi.WebApiStandIn;

/** O cartão 2 (final 4444, ainda sem token), aberto como a escolha da forma de pagamento o abre. */
@RunWith(RobolectricTestRunner.class)
public class CartaoTokenActivityTest {

    private CartaoTokenActivity tela;

    @Before
    public void setUp() {
        // Every test starts the web API before reading its state and stops it in tearDown.
        WebApiTeste.iniciar();
        Cartao cartao;
        // The state is read under the same lock the web API code uses, and index 1 is the same
        // card that tokenValido() checks later.
        synchronized (WebApiStandIn.estado()) {
            cartao = new Gson().fromJson(WebApiStandIn.estado().getAsJsonArray("Cartao").get(1), Cartao.class);
        }
        // The Cartao goes in under Cartao.EXTRA_KEY, so the screen shows this card's masked number
        // and expiry without a server call.
        tela = TelaTeste.abrir(CartaoTokenActivity.class, new Intent()
                .putExtra(Cartao.EXTRA_KEY, cartao).putExtra(CartaoTokenActivity.EXTRA_FILIAL_ID, 1L));
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /**
     * Reads the flag fresh from the shared state each time. getAsBoolean would throw if the server
     * had not set TokenValido on the card.
     */
    private static boolean tokenValido() {
        synchronized (WebApiStandIn.estado()) {
            return WebApiStandIn.estado().getAsJsonArray("Cartao").get(1).getAsJsonObject().get("TokenValido").getAsBoolean();
        }
    }

    @Test
    public void mostraOCartao() {
        assertEquals("**** **** **** 4444", ((TextView) tela.findViewById(R.id.cartao_token_text_cartao_numero)).getText().toString());
        assertEquals(tela.getString(R.string.cartao_validade, "08", "2029"), ((TextView) tela.findViewById(R.id.cartao_token_text_cartao_validade)).getText().toString());
    }

    @Test
    public void numeroECvvConferidosValidamOCartao() throws Exception {
        // The typed number ends in 4444, matching the last four digits of the masked card.
        TesteApp.digitar(tela, R.id.cartao_token_edit_numero_cartao, "5555666677774444");
        TesteApp.digitar(tela, R.id.cartao_token_edit_cvv, "123");
        tela.findViewById(R.id.cartao_token_btn_ok).performClick();
        // Validation goes through the server, so the test waits for finish() before checking the
        // result and the stored flag.
        TesteApp.esperar(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(tokenValido());
    }

    @Test
    public void semOCvvNaoEnvia() {
        TesteApp.digitar(tela, R.id.cartao_token_edit_numero_cartao, "5555666677774444");
        tela.findViewById(R.id.cartao_token_btn_ok).performClick();

        assertEquals(tela.getString(R.string.msg_cartao_token_dados_vazio), ShadowToast.getTextOfLatestToast());
        // With no progress dialog showing, nothing was sent to the server after the validation
        // toast.
        assertFalse(tela.isShowingProgressDialog());
    }

    @Test
    public void cancelarFechaSemResultado() {
        tela.findViewById(R.id.cartao_token_btn_cancelar).performClick();

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tela).getResultCode());
    }
}
