/*
 * Tests the receivables list filtered by a date range. setUp starts the server, opens the screen
 * through TelaTeste.abrir and waits for the first adapter, so every test begins from the default
 * range. Changing the end date through the date field either reloads the list or, when the range
 * is inverted, shows an error and leaves the list with no adapter.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import webapi.WebApiStandIn;

/** Os recebíveis do prestador 1 (pagamentos em 2, 10 e 45 dias), abertos pelo detalhe do gateway. */
@RunWith(RobolectricTestRunner.class)
public class GatewayUnidadesRecebiveisActivityTest {

    private GatewayUnidadesRecebiveisActivity tela;
    private RecyclerView lista;

    @Before
    public void setUp() throws Exception {
        WebApiTeste.iniciar();
        tela = TelaTeste.abrir(GatewayUnidadesRecebiveisActivity.class, new Intent());
        lista = tela.findViewById(R.id.gateway_unidades_recebiveis_recyclerView);
        TesteApp.esperar(() -> lista.getAdapter() != null);
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private void dataFim(LocalDate data) {
        // The month passed to the picker is zero-based, as in java.util.Calendar, so LocalDate's
        // 1–12 month is lowered by one. March, month 3, is passed as 2.
        TelaTeste.escolherData(tela, R.id.gateway_unidades_recebiveis_edit_filtro_data_fim, data.getYear(), data.getMonthValue() - 1, data.getDayOfMonth());
    }

    @Test
    public void listaOsProximos30DiasComOAvisoDoServidor() {
        // Only two of the three payments fall inside the default window the test name gives, 30
        // days. The server's notice is read from the message view of the latest dialog.
        assertEquals(2, lista.getAdapter().getItemCount());
        TextView aviso = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Valores sujeitos a confirmação do banco.", aviso.getText().toString());
    }

    @Test
    public void mudarADataFinalRecarrega() throws Exception {
        dataFim(LocalDate.now().plusDays(60));
        // Moving the end date to 60 days ahead takes in the 45-day payment, giving 3 items. The
        // null check covers the moment when the adapter is being replaced during the reload.
        TesteApp.esperar(() -> lista.getAdapter() != null && lista.getAdapter().getItemCount() == 3);
    }

    @Test
    public void periodoInvertidoNaoConsulta() {
        // Five days back is before the start of the range, so the screen rejects the period before
        // any request. The adapter stays null rather than becoming an empty list.
        dataFim(LocalDate.now().minusDays(5));

        assertEquals(tela.getString(R.string.msg_gateway_unidades_recebiveis_periodo_invalido), TelaTeste.mensagem(tela));
        assertEquals(null, lista.getAdapter());
    }
}
