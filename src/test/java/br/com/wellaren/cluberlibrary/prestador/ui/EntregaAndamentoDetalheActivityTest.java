/*
 * Stops a delivery in progress from EntregaAndamentoDetalheActivity and checks the outcome. The
 * screen must finish with RESULT_OK and EXTRA_PAROU set. Afterwards the web API must report
 * destinoID 0 for solicitation 107. The delivery comes from
 * SolicitacaoRealizarEntregaActivityTest.entregaNoDestino, and ATIVO_DESTINO_ID is stored before
 * the screen opens, as the map would leave it.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class EntregaAndamentoDetalheActivityTest {


    @Before
    public void setUp() {
        // Paired with WebApiStandIn.stop() in tearDown, so each test begins with its own API
        // state.
        WebApiTeste.iniciar();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void pararAEntregaEmAndamentoDevolveEXTRA_PAROU() throws Exception {
        SolicitacaoAndamentoEntrega entrega = SolicitacaoRealizarEntregaActivityTest.entregaNoDestino();
        // 1071 is the same destination the screen is expected to show as its number below.
        // commit() writes synchronously, so the value is stored before the activity is built.
        SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).edit().putLong("ATIVO_DESTINO_ID", 1071).commit();

        // como o mapa abre o detalhe do destino em entrega
        DestinoMercadoria destino = entrega.getLstDestino().get(0);
        // Copies the delivery's payment form onto the destination before it goes into the intent.
        // The charge values row is asserted visible right after.
        destino.setObjFormaPagamento(entrega.getObjFormaPagamento());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntregaAndamentoDetalheActivity.class)
                .putExtra(DestinoMercadoria.EXTRA_KEY, destino);
        final EntregaAndamentoDetalheActivity tela = Robolectric.buildActivity(EntregaAndamentoDetalheActivity.class, intent).setup().get();

        assertEquals("1071", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_numero_destino)).getText().toString());
        assertEquals("Paula", ((TextView) tela.findViewById(R.id.entrega_detalhe_text_destino_contato)).getText().toString());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.entrega_detalhe_tablerow_cobranca_valores).getVisibility());

        tela.findViewById(R.id.entrega_andamento_detalhe_btn_parar).performClick();
        // The stop must be confirmed in a dialog: the positive button of the latest AlertDialog
        // does that. The test then polls isFinishing, because the screen closes only after its
        // request ends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TesteApp.esperar(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // false is the default, so a missing extra fails the assertion just like an explicit
        // false.
        assertTrue(shadowOf(tela).getResultIntent().getBooleanExtra("EXTRA_PAROU", false));
        // o destino voltou a aguardar: a etapa em andamento é de novo a da solicitação, sem destino
        assertEquals(0, SolicitacaoAndamentoEntrega.decodeJson(WebApiTeste.chamar("GET",
                "Prestador/Solicitacoes?prestadorID=1&solicitacaoID=107").getString("SolicitacaoAndamentoEntrega")).getDestinoID());
    }
}
