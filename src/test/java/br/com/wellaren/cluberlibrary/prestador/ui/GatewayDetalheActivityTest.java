/*
 * Checks that the gateway detail screen, opened with no extras, fills its available and
 * to-be-released balances from the server started by WebApiTeste.iniciar. It also checks that the
 * receivables button starts GatewayUnidadesRecebiveisActivity.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.wellaren.cluberlibrary.prestador.R;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class GatewayDetalheActivityTest {


    @Before
    public void setUp() {
        WebApiTeste.iniciar();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void mostraOSaldoNoGatewayEAbreOsRecebiveis() throws Exception {
        // o dashboard a abre sem extras
        final GatewayDetalheActivity tela = Robolectric.buildActivity(GatewayDetalheActivity.class).setup().get();
        final TextView textDisponivel = tela.findViewById(R.id.gateway_detalhe_text_saldo_disponivel);
        // The available-balance text is empty until the asynchronous load fills it, so non-empty
        // text marks the point where the data has arrived.
        TesteApp.esperar(() -> textDisponivel.getText().length() > 0);

        // The expected strings go through the same R.string.valor format and currency string as
        // the screen, so only the amounts 120.5 and 30.0 are compared.
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 120.5), textDisponivel.getText().toString());
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 30.0),
                ((TextView) tela.findViewById(R.id.gateway_detalhe_text_saldo_liberar)).getText().toString());

        tela.findViewById(R.id.gateway_detalhe_btn_recebiveis).performClick();
        assertEquals(GatewayUnidadesRecebiveisActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}
