/*
 * Walks through the street-ride flow of MacanetaActivity: the novelty notice, choosing addresses,
 * listing services, pricing the route, identifying or creating a passenger, picking a payment
 * method and confirming the ride. The helpers are used in order. abrir opens the screen at fixed
 * coordinates, and escolherEnderecos answers the address request and returns the service adapter.
 * escolherServico then taps a service by name, and escolherPagamento answers the payment request
 * with cash. Other activities never run; their results are delivered with receiveResult. Outcomes
 * are checked in the server state through ultimaCorrida and in the shared preferences.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.CalculoServicoItem;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamento;
import br.com.wellaren.cluberlibrary.prestador.classe.ServicoItem;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericAdapter;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;
import br.com.wellaren.cluberlibrary.prestador.view.NumericEditText;
import webapi.WebApiStandIn;

/** A corrida de rua (maçaneta), aberta como o MapsFragment abre, contra o stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MacanetaActivityTest {

    private SharedPreferences prefs;
    private MacanetaActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putLong("USUARIO_ID", 1).commit();
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    private void abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MacanetaActivity.class)
                .putExtra("EXTRA_LATITUDE", -23.5614).putExtra("EXTRA_LONGITUDE", -46.6559);
        tela = Robolectric.buildActivity(MacanetaActivity.class, intent).setup().get();
    }

    /**
     * Uses the same text for the address and display fields and builds the place id from the
     * latitude, so places with different latitudes get different ids.
     */
    private static Geocode lugar(String endereco, double lat, double lng) {
        return new Geocode("", endereco, "", "São Paulo", "SP", "BR", "01310200", lat, lng, endereco, endereco, "lugar-" + lat, 1);
    }

    /** Responde à DestinoActivity com a origem na Paulista e o destino no Ibirapuera; devolve a lista de serviços. */
    private GenericAdapter<?, ?> escolherEnderecos() throws InterruptedException {
        // This helper expects the address request to be the next started activity, so the notice
        // must already be switched off before abrir.
        ShadowActivity.IntentForResult destino = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(DestinoActivity.class.getName(), destino.intent.getComponent().getClassName());
        assertEquals(MacanetaActivity.REQUEST_ENDERECO, destino.requestCode);
        Intent resultado = new Intent().putExtra(Geocode.EXTRA_KEY, lugar("Av. Paulista, 1578", -23.561414, -46.655881))
                .putExtra("EXTRA_DESTINOS", new ArrayList<>(Arrays.asList(lugar("Parque Ibirapuera", -23.587416, -46.657634))));
        // RESULT_OK with an origin and a one-element destination list is what makes the screen
        // load the services, whose adapter is then awaited.
        shadowOf(tela).receiveResult(destino.intent, Activity.RESULT_OK, resultado);
        final RecyclerView lista = tela.findViewById(R.id.macaneta_recyclerView_servico);
        esperar(() -> lista.getAdapter() != null);
        return (GenericAdapter<?, ?>) lista.getAdapter();
    }

    /** Toca o serviço de nome dado na lista. */
    private void escolherServico(GenericAdapter<?, ?> servicos, String nome) {
        // This is a linear search by name. An unknown name runs past the list and throws
        // IndexOutOfBoundsException.
        int i = 0;
        while (!nome.equals(((ServicoItem) servicos.getList().get(i)).getServicoNome())) i++;
        servicos.onClick(tela.findViewById(R.id.macaneta_recyclerView_servico), i);
    }

    private String valor() {
        return ((TextView) tela.findViewById(R.id.macaneta_text_servico_valor)).getText().toString();
    }

    /** Escolhe a forma de pagamento na FormaPagamentoActivity aberta pela tela. */
    private void escolherPagamento() {
        tela.findViewById(R.id.macaneta_btn_forma_pagamento).performClick();
        ShadowActivity.IntentForResult forma = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(FormaPagamentoActivity.class.getName(), forma.intent.getComponent().getClassName());
        assertTrue(forma.intent.getBooleanExtra("EXTRA_SOLICITACAO", false));
        // The returned method is built from JSON with TipoPagamentoID 1, and the button must then
        // show its description.
        FormaPagamento dinheiro = new Gson().fromJson("{\"TipoPagamentoID\":1,\"TipoPagamentoDesc\":\"Dinheiro\"}", FormaPagamento.class);
        shadowOf(tela).receiveResult(forma.intent, Activity.RESULT_OK, new Intent().putExtra(FormaPagamento.EXTRA_KEY, dinheiro));
        assertEquals("Dinheiro", ((TextView) tela.findViewById(R.id.macaneta_btn_forma_pagamento)).getText().toString());
    }

    private JsonObject ultimaCorrida() {
        synchronized (WebApiStandIn.estado()) {
            JsonArray corridas = WebApiStandIn.estado().getAsJsonArray("Solicitacao");
            // Reads the last Solicitacao under the state lock and returns a deep copy, so the
            // assertions work on a snapshot after the lock is released.
            return corridas.get(corridas.size() - 1).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void avisoDaNovidadeLevaAosEnderecos() {
        abrir();
        // The notice appears on first opening. Ticking do-not-show and advancing stores
        // NAO_EXIBIR_AVISO_NOVIDADE_MACANETA and starts DestinoActivity with the screen's
        // latitude.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.macaneta_layout_aviso).getVisibility());
        tela.findViewById(R.id.macaneta_aviso_check_nao_exibir).performClick();
        tela.findViewById(R.id.macaneta_aviso_btn_avancar).performClick();

        assertTrue(prefs.getBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", false));
        ShadowActivity.IntentForResult destino = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(DestinoActivity.class.getName(), destino.intent.getComponent().getClassName());
        assertEquals(-23.5614, destino.intent.getDoubleExtra("EXTRA_LATITUDE", 0), 1e-6);

        // Sem endereços não há corrida: a tela fecha
        shadowOf(tela).receiveResult(destino.intent, Activity.RESULT_CANCELED, null);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void calculaARotaEOValorDoServico() throws Exception {
        // Setting the flag first skips the notice, so opening goes straight to the address request
        // that escolherEnderecos expects.
        prefs.edit().putBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", true).commit();
        abrir();
        GenericAdapter<?, ?> servicos = escolherEnderecos();
        // Os serviços habilitados do prestador
        assertEquals(3, servicos.getItemCount());

        escolherServico(servicos, "Carro");
        // The price text stays empty until the route and price have been computed.
        esperar(() -> !valor().isEmpty());

        // Rota de 2,9 km e 5,8 min: 5 + 2,9 x 2 + 5,8 x 0,3, vezes a tarifa dinâmica de 1,4 da Paulista
        assertEquals("Valor calculado: R$ 17.54", valor());
        // The simulation saved on the server must keep the origin address and a non-empty route.
        synchronized (WebApiStandIn.estado()) {
            JsonObject simulacao = WebApiStandIn.estado().getAsJsonArray("Simulacao").get(0).getAsJsonObject();
            assertEquals("Av. Paulista, 1578", simulacao.get("EnderecoOrigem").getAsString());
            assertFalse(simulacao.get("RotaSimulacao").getAsString().isEmpty());
        }
        ((SupportMapFragment) tela.getSupportFragmentManager().findFragmentById(R.id.mapView))
                .getMapAsync(map -> assertEquals(1, map.getPolylines().size()));
        // The getMapAsync callback runs on the main looper, so idling the looper is what makes the
        // one-polyline assertion run at all.
        shadowOf(Looper.getMainLooper()).idle();

        // O detalhe do valor
        tela.findViewById(R.id.macaneta_layout_servico_item).performClick();
        // Tapping the service row starts ServicoItemDetalheActivity with the calculation
        // serialized, and its value must match the 17.54 shown.
        Intent detalhe = shadowOf(tela).getNextStartedActivity();
        assertEquals(ServicoItemDetalheActivity.class.getName(), detalhe.getComponent().getClassName());
        assertEquals(17.54, ((CalculoServicoItem) detalhe.getSerializableExtra(CalculoServicoItem.EXTRA_KEY)).getValor(), 0.001);
    }

    @Test
    public void identificaOPassageiroPeloCelular() throws Exception {
        prefs.edit().putBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", true).commit();
        abrir();
        escolherEnderecos();
        tela.findViewById(R.id.macaneta_check_cliente).performClick();
        TesteApp.digitar(tela, R.id.macaneta_edit_celular, "11955550001");
        // A registered mobile number must end with the client selector holding that client once
        // the lookup returns.
        tela.findViewById(R.id.macaneta_celular_btn_search).performClick();

        final ClickToSelectEditText<?> clientes = tela.findViewById(R.id.macaneta_edit_nomes);
        esperar(() -> clientes.getSelectedItem() != null);
        assertEquals("Beatriz Souza", clientes.getSelectedItem().getLabel());
    }

    @Test
    public void criaACorridaComUmPassageiroNovo() throws Exception {
        prefs.edit().putBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", true).commit();
        abrir();
        GenericAdapter<?, ?> servicos = escolherEnderecos();

        // Celular sem cadastro: pede o nome do pré-cliente
        tela.findViewById(R.id.macaneta_check_cliente).performClick();
        TesteApp.digitar(tela, R.id.macaneta_edit_celular, "11955559999");
        tela.findViewById(R.id.macaneta_celular_btn_search).performClick();
        // An unknown number reveals the name field for a new client, and the wait covers the
        // asynchronous lookup.
        esperar(() -> tela.findViewById(R.id.macaneta_textInput_nome).getVisibility() == View.VISIBLE);
        TesteApp.digitar(tela, R.id.macaneta_edit_nome, "Zé Novo");
        escolherServico(servicos, "Carro");
        esperar(() -> !valor().isEmpty());

        // Sem forma de pagamento a corrida não é criada
        tela.findViewById(R.id.macaneta_btn_confirmar).performClick();
        // Confirming without a payment method only shows a toast and does not finish the screen.
        assertEquals(tela.getString(R.string.msg_macaneta_forma_pagamento_nao_selecionado), ShadowToast.getTextOfLatestToast());

        escolherPagamento();
        tela.findViewById(R.id.macaneta_btn_confirmar).performClick();
        // The screen finishing is taken as the sign that the ride was created.
        esperar(tela::isFinishing);

        JsonObject corrida = ultimaCorrida();
        long id = corrida.getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong();
        // The new ride becomes the active one with ATIVO_SELECIONA_CODIGO set, and its value and
        // first destination must be the ones chosen.
        assertEquals(id, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertTrue(prefs.getBoolean("ATIVO_SELECIONA_CODIGO", false));
        assertEquals(17.54, corrida.get("Valor").getAsDouble(), 0.001);
        assertEquals("Parque Ibirapuera", corrida.getAsJsonArray("lstDestino").get(0).getAsJsonObject().get("DestinoEndereco").getAsString());
        synchronized (WebApiStandIn.estado()) {
            JsonArray clientes = WebApiStandIn.estado().getAsJsonArray("Cliente");
            JsonObject novo = clientes.get(clientes.size() - 1).getAsJsonObject();
            assertEquals("Zé Novo", novo.get("ClienteNome").getAsString());
            // The new client is the last Cliente record, and the ride refers to it by ClienteID.
            assertEquals(novo.get("ClienteID").getAsLong(), corrida.getAsJsonObject("objSolicitacao").get("ClienteID").getAsLong());
        }
    }

    @Test
    public void valorCombinadoComUmaCorridaEmAndamentoFicaComoProxima() throws Exception {
        // ATIVO_SOLICITACAO_ID 108 marks a ride already in progress before the screen opens.
        prefs.edit().putBoolean("NAO_EXIBIR_AVISO_NOVIDADE_MACANETA", true).putLong("ATIVO_SOLICITACAO_ID", 108).commit();
        abrir();
        escolherServico(escolherEnderecos(), "Valor combinado");
        // Choosing the agreed-value service shows the value buttons in place of a computed price.
        esperar(() -> tela.findViewById(R.id.macaneta_layout_valor_btns).getVisibility() == View.VISIBLE);

        tela.findViewById(R.id.macaneta_btn_informar_valor).performClick();
        // Idling lets ValorCombinadoDialogFragment be shown before its dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) tela.getSupportFragmentManager()
                .findFragmentByTag("ValorCombinadoDialogFragment")).getDialog();
        ((NumericEditText) dialog.findViewById(R.id.valor_combinado_edit_valor)).setNumericValue(25);
        // Confirming 25 shows it as the agreed value with two decimals.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Valor combinado: R$ 25.00", valor());

        escolherPagamento();
        tela.findViewById(R.id.macaneta_btn_confirmar).performClick();
        esperar(tela::isFinishing);

        JsonObject corrida = ultimaCorrida();
        assertTrue(corrida.get("ValorCombinado").getAsBoolean());
        assertEquals(25, corrida.get("Valor").getAsDouble(), 0.001);
        // Because a ride was already active, the active id stays 108 and the new ride's id goes
        // under the next-ride key, exactly as the key is spelled below.
        assertEquals(108, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertEquals(corrida.getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong(), prefs.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0));
    }
}
