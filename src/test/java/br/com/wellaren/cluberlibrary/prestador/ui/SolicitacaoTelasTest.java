/*
 * Exercises the ride screens against WebApiStandIn: the ride detail, the end-of-ride screen, the
 * values breakdown, the service value detail, the pickup of a delivery, and the cancel-reason
 * list. Each test fetches a ride from the server with corrida, wraps it in an intent with com, and
 * opens the screen with abrir. It then checks views, toasts and started intents. Where a screen
 * opens a child for a result, the test runs the child by hand and hands its result back with
 * receiveResult. Server-side effects are read from the shared estado() JSON under its lock. setUp
 * starts the web API before each test and tearDown stops it.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.adapter.MotivoCancelamentoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Avaliacao;
import br.com.wellaren.cluberlibrary.prestador.classe.CalculoServicoItem;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.NumericEditText;
import webapi.WebApiStandIn;

/**
 * As telas de uma corrida (detalhe, fim, valores, motivo do cancelamento), o detalhe do valor de
 * um serviço e a coleta de uma entrega, contra o stand-in: 104 (finalizada, em dinheiro), 105
 * (finalizada, paga pelo app, sem avaliação), 106 (cancelada), 107 (entrega a coletar).
 */
@RunWith(RobolectricTestRunner.class)
public class SolicitacaoTelasTest {

    /**
     * App preferences the screens read; tests set flags and active ids here before opening a
     * screen.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        WebApiTeste.iniciar();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** A corrida como as listas e o fim da corrida a recebem do servidor. */
    private static SolicitacaoPrestador corrida(long id) throws Exception {
        // The server returns a list filtered by id, and only the first element is used; if the
        // list is empty, get(0) throws and the test fails before any screen opens.
        return SolicitacaoPrestador.decodeJsonList(WebApiTeste.chamar("GET", "Prestador/Solicitacoes?prestadorID=1&solicitacaoID=" + id)
                .getJSONArray("SolicitacaoPrestador").toString()).get(0);
    }

    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        // setClass sets the component to the class under test, since intents from com or new
        // Intent() carry no component until this point.
        return Robolectric.buildActivity(tela, intent.setClass(RuntimeEnvironment.getApplication(), tela)).setup().get();
    }

    private static Intent com(SolicitacaoPrestador corrida) {
        // The intent has no component yet; abrir adds it.
        return new Intent().putExtra(SolicitacaoPrestador.EXTRA_KEY, corrida);
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static long idDe(Intent intent) {
        // Reads the ride back from a started intent; the cast fails if the extra holds another
        // type.
        return ((SolicitacaoPrestador) intent.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID();
    }

    private static void assertTela(Class<?> esperada, Intent intent) {
        // Compares class names because a started intent identifies its target only by its
        // component.
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
    }

    // ********** SolicitacaoDetalheActivity (o histórico a abre com a corrida)

    @Test
    public void detalheMostraACorrida() throws Exception {
        SolicitacaoDetalheActivity tela = abrir(SolicitacaoDetalheActivity.class, com(corrida(104)));
        assertEquals("Praça da Sé - Sé, São Paulo - SP", texto(tela, R.id.solicitacao_detalhe_text_endereco));
        // The ride number is shown as plain text, 104 here.
        assertEquals("104", texto(tela, R.id.solicitacao_detalhe_text_numero_pedido));
        assertEquals("João Lima", texto(tela, R.id.solicitacao_detalhe_cliente_nome));
        assertEquals("Dinheiro", texto(tela, R.id.solicitacao_detalhe_text_forma_pagamento));
        assertEquals(5f, ((RatingBar) tela.findViewById(R.id.solicitacao_detalhe_cliente_avaliacao)).getRating(), 0.01);
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.solicitacao_detalhe_recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void detalheConsultaACorridaPeloId() throws Exception {
        // Only the id is passed, so the screen must fetch ride 105 itself.
        SolicitacaoDetalheActivity tela = abrir(SolicitacaoDetalheActivity.class, new Intent().putExtra("EXTRA_SOLICITACAO_ID", 105L));
        // The number field changes to 105 only when the fetch has finished, which makes it the
        // signal to stop waiting.
        TesteApp.esperar(() -> texto(tela, R.id.solicitacao_detalhe_text_numero_pedido).equals("105"));
        assertEquals("Estação da Luz - Luz, São Paulo - SP", texto(tela, R.id.solicitacao_detalhe_text_endereco));
    }

    @Test
    public void detalheAbreOsValores() throws Exception {
        SolicitacaoDetalheActivity tela = abrir(SolicitacaoDetalheActivity.class, com(corrida(104)));
        // Tapping the value opens the values screen with the same ride.
        tela.findViewById(R.id.solicitacao_detalhe_text_valor).performClick();
        Intent valores = shadowOf(tela).getNextStartedActivity();
        assertTela(SolicitacaoOkDetalheActivity.class, valores);
        assertEquals(104, idDe(valores));
    }

    @Test
    public void detalheAvaliaOClienteAindaNaoAvaliado() throws Exception {
        SolicitacaoDetalheActivity tela = abrir(SolicitacaoDetalheActivity.class, com(corrida(105)));
        RatingBar nota = tela.findViewById(R.id.solicitacao_detalhe_cliente_avaliacao);
        // A synthetic ACTION_UP at (5, 5) on the rating bar; for ride 105, which has no rating
        // yet, this must start AvaliacaoActivity for a result.
        nota.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertTela(AvaliacaoActivity.class, pedido.intent);

        // Robolectric records the started intent but does not run the child, so the child is built
        // by hand from that same intent.
        AvaliacaoActivity avaliacao = Robolectric.buildActivity(AvaliacaoActivity.class, pedido.intent).setup().get();
        ((RatingBar) avaliacao.findViewById(R.id.avaliacao_rating)).setRating(4);
        avaliacao.findViewById(R.id.avaliacao_btn_avaliar).performClick();
        TesteApp.esperar(avaliacao::isFinishing);
        // Hands the child's result code and data back to the detail screen, as Android would when
        // the child returns.
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(avaliacao).getResultCode(), shadowOf(avaliacao).getResultIntent());

        // The grade 4 chosen in the child shows on the detail screen's bar.
        assertEquals(4f, nota.getRating(), 0.01);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The detail screen passes the new Avaliacao up to its own caller with RESULT_OK.
        assertEquals(4f, ((Avaliacao) shadowOf(tela).getResultIntent().getSerializableExtra(Avaliacao.EXTRA_KEY)).getNota(), 0.01);
    }

    @Test
    public void detalheAbreAOcorrencia() throws Exception {
        SolicitacaoDetalheActivity tela = abrir(SolicitacaoDetalheActivity.class, com(corrida(104)));
        tela.findViewById(R.id.solicitacao_detalhe_btn_ocorrencia).performClick();
        Intent ocorrencia = shadowOf(tela).getNextStartedActivity();
        assertTela(OcorrenciaActivity.class, ocorrencia);
        // The occurrence screen receives the ride id as a long extra; the default 0 makes a
        // missing extra fail.
        assertEquals(104, ocorrencia.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
    }

    // ********** SolicitacaoOkActivity (o mapa a abre ao finalizar, com a corrida e o anúncio)

    @Test
    public void fimMostraQuantoCobrarOuQueNaoCobra() throws Exception {
        SolicitacaoOkActivity dinheiro = abrir(SolicitacaoOkActivity.class, com(corrida(104)));
        // Ride 104 is paid in cash, so the collect section shows the client's name and the value
        // 15.2, formatted with the currency string.
        assertEquals(View.VISIBLE, dinheiro.findViewById(R.id.solicitacao_ok_layout_cobrar).getVisibility());
        assertEquals(dinheiro.getString(R.string.solicitacao_ok_label_msg_cobrar, "João Lima"), texto(dinheiro, R.id.solicitacao_ok_text_msg));
        assertEquals(dinheiro.getString(R.string.valor, dinheiro.getString(R.string.moeda), 15.2), texto(dinheiro, R.id.solicitacao_ok_text_valor));

        SolicitacaoOkActivity app = abrir(SolicitacaoOkActivity.class, com(corrida(105)));
        // Ride 105 is paid through the app, so the collect section is hidden and the no-charge
        // message is shown instead.
        assertEquals(View.GONE, app.findViewById(R.id.solicitacao_ok_layout_cobrar).getVisibility());
        assertEquals(app.getString(R.string.solicitacao_ok_label_msg_nao_cobrar, "Beatriz Souza"), texto(app, R.id.solicitacao_ok_text_nao_cobrar_msg));
    }

    @Test
    public void fimMostraOAnuncio() throws Exception {
        // The ad comes from the server's ad endpoint and is decoded with Gson, the way the map
        // passes it to this screen.
        ModelAnuncios anuncio = new Gson().fromJson(WebApiTeste.chamar("GET", "Anuncio/Consultar?prestadorID=1&tipoTela=1")
                .getString("Anuncio"), ModelAnuncios.class);
        SolicitacaoOkActivity tela = abrir(SolicitacaoOkActivity.class, com(corrida(105)).putExtra(ModelAnuncios.EXTRA_KEY, anuncio));
        // With the ad extra present, the ad view is visible as soon as the screen opens.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.solicitacao_ok_anuncio_view).getVisibility());
        // A página do anúncio abre uma vez
        assertTela(WebViewActivity.class, shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void fimAbreOsValores() throws Exception {
        SolicitacaoOkActivity tela = abrir(SolicitacaoOkActivity.class, com(corrida(104)));
        tela.findViewById(R.id.solicitacao_ok_layout_detalhe).performClick();
        Intent valores = shadowOf(tela).getNextStartedActivity();
        assertTela(SolicitacaoOkDetalheActivity.class, valores);
        assertEquals(104, idDe(valores));
    }

    @Test
    public void fimRegistraODinheiroNaoRecebido() throws Exception {
        // Turns on the preference that lets the screen record an occurrence for an unpaid value.
        prefs.edit().putBoolean("EXIBE_OCORRENCIA_VALOR_NAO_PAGO", true).commit();
        SolicitacaoOkActivity tela = abrir(SolicitacaoOkActivity.class, com(corrida(104)));
        ((CheckBox) tela.findViewById(R.id.solicitacao_ok_check_ocorrencia)).setChecked(true);
        TesteApp.digitar(tela, R.id.solicitacao_ok_edit_ocorrencia_obs, "Passageiro saiu sem pagar");
        // With the box checked, the rating button first sends the occurrence and then moves on to
        // AvaliacaoActivity.
        tela.findViewById(R.id.solicitacao_ok_btn_avaliacao).performClick();

        // The next screen is waited for because it follows the occurrence call; the toast confirms
        // that the call succeeded.
        assertTela(AvaliacaoActivity.class, TesteApp.esperarProximaTela(tela));
        assertEquals(tela.getString(R.string.msg_solicitacao_ok_ocorrencia_enviar_ok), ShadowToast.getTextOfLatestToast());
        synchronized (WebApiStandIn.estado()) {
            // The first occurrence on the server must carry ride 104 and the note typed above.
            JsonObject ocorrencia = WebApiStandIn.estado().getAsJsonArray("Ocorrencia").get(0).getAsJsonObject();
            assertEquals(104, ocorrencia.get("SolicitacaoID").getAsLong());
            assertEquals("Passageiro saiu sem pagar", ocorrencia.get("Observacao").getAsString());
        }
    }

    @Test
    public void fimDaOTrocoOnline() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Edited before corrida(104) is called, so the ride the screen receives is fetched
            // after this change.
            JsonObject s = WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(3).getAsJsonObject();
            s.addProperty("TipoPagamentoID", 5);
            s.addProperty("TrocoOnLine", true);
        }
        // A balance of 50 in preferences, above the 4.8 sent as change below.
        prefs.edit().putFloat("SALDO", 50).commit();
        SolicitacaoOkActivity tela = abrir(SolicitacaoOkActivity.class, com(corrida(104)));
        tela.findViewById(R.id.solicitacao_ok_btn_troco_online).performClick();
        // The change button starts TrocoOnlineActivity for a result.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        // This call drops a further started intent from the queue, so the final check reads only
        // what the screen starts after the result.
        shadowOf(tela).getNextStartedActivity();

        TrocoOnlineActivity troco = Robolectric.buildActivity(TrocoOnlineActivity.class, pedido.intent).setup().get();
        ((NumericEditText) troco.findViewById(R.id.troco_online_edit_troco)).setNumericValue(4.8);
        troco.findViewById(R.id.troco_online_btn_enviar).performClick();
        TesteApp.esperar(troco::isFinishing);
        // Returning the child's result makes the end screen show the success toast, open the
        // rating screen and finish.
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(troco).getResultCode(), shadowOf(troco).getResultIntent());

        assertEquals(tela.getString(R.string.msg_solicitacao_ok_troco_online_enviar_ok), ShadowToast.getTextOfLatestToast());
        assertTela(AvaliacaoActivity.class, shadowOf(tela).getNextStartedActivity());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void fimVaiParaAAvaliacaoOuSoFechaOffline() throws Exception {
        SolicitacaoOkActivity tela = abrir(SolicitacaoOkActivity.class, com(corrida(105)));
        tela.findViewById(R.id.solicitacao_ok_btn_avaliacao).performClick();
        Intent avaliacao = shadowOf(tela).getNextStartedActivity();
        // With a normal finish, the rating button opens AvaliacaoActivity with the same ride and
        // closes the end screen.
        assertTela(AvaliacaoActivity.class, avaliacao);
        assertEquals(105, idDe(avaliacao));
        assertTrue(tela.isFinishing());

        // With EXTRA_FINALIZAR_OFFLINE the same button starts nothing and only finishes the
        // screen.
        SolicitacaoOkActivity offline = abrir(SolicitacaoOkActivity.class, com(corrida(105)).putExtra(SolicitacaoOkActivity.EXTRA_FINALIZAR_OFFLINE, true));
        offline.findViewById(R.id.solicitacao_ok_btn_avaliacao).performClick();
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertTrue(offline.isFinishing());
    }

    // ********** SolicitacaoOkDetalheActivity

    @Test
    public void valoresDaCorridaFinalizada() throws Exception {
        SolicitacaoOkDetalheActivity tela = abrir(SolicitacaoOkDetalheActivity.class, com(corrida(105)));
        // Ride 105 took 20 minutes, was paid by card through the app, and totals 22.0; its
        // subtotal row is hidden.
        assertEquals("20 min", texto(tela, R.id.solicitacao_ok_text_tempo));
        assertEquals("105", texto(tela, R.id.solicitacao_ok_text_numero_viagem));
        assertEquals("Cartão pelo app", texto(tela, R.id.solicitacao_ok_text_forma_pagamento));
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 22.0), texto(tela, R.id.solicitacao_ok_text_valor_total));
        assertEquals(View.GONE, tela.findViewById(R.id.solicitacao_ok_layout_valor_subtotal).getVisibility());
    }

    // ********** ServicoItemDetalheActivity (a corrida de maçaneta a abre com o cálculo do serviço)

    @Test
    public void valoresDoServicoCalculado() throws Exception {
        // Calculates the service on the server for one destination, distance 5 and time 10 at the
        // given point, then decodes it with Gson for use as the screen's extra.
        CalculoServicoItem calculo = new Gson().fromJson(WebApiTeste.chamar("POST", "ServicoItem/CalcularValoresPrestador?servicoItemID=1&prestadorID=1"
                + "&quantidadeDestinos=1&distancia=5&tempo=10&latitude=-23.5614&longitude=-46.6559").getString("CalculoServicoItem"), CalculoServicoItem.class);
        ServicoItemDetalheActivity tela = abrir(ServicoItemDetalheActivity.class, new Intent()
                .putExtra(CalculoServicoItem.EXTRA_KEY, calculo).putExtra(ServicoItemDetalheActivity.EXTRA_FLAG_DESTINO, true));
        assertEquals("Carro", texto(tela, R.id.servico_item_detalhe_text_nome));
        // With EXTRA_FLAG_DESTINO set, the distance row is shown and the minimum-fare row stays
        // hidden.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.servico_item_detalhe_layout_valor_distancia).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.servico_item_detalhe_layout_valor_tarifa_minima).getVisibility());
        // Área de tarifa dinâmica 1,4: R$ 18 viram R$ 25,20
        assertEquals(View.VISIBLE, tela.findViewById(R.id.servico_item_detalhe_text_tarifa_dinamica).getVisibility());
        assertEquals(tela.getString(R.string.valor, tela.getString(R.string.moeda), 25.2), texto(tela, R.id.servico_item_detalhe_text_valor_total));
    }

    // ********** SolicitacaoRealizarActivity (o mapa a abre ao chegar na coleta)

    private SolicitacaoRealizarActivity abrirColeta() throws Exception {
        // Only the trip is started, not the collection, so the delivery is still at its pickup
        // stop; isColeta confirms this below.
        WebApiTeste.chamar("POST", "Prestador/IniciarViagem?solicitacaoID=107");
        SolicitacaoAndamentoEntrega entrega = SolicitacaoAndamentoEntrega.decodeJson(WebApiTeste.chamar("GET",
                "Prestador/Solicitacoes?prestadorID=1&solicitacaoID=107").getString("SolicitacaoAndamentoEntrega"));
        assertTrue(entrega.isColeta());
        // APP_MAPA_APP keeps the app's own map, and ATIVO_SOLICITACAO_ID marks 107 as active; the
        // not-done test expects this id to be cleared.
        prefs.edit().putBoolean("APP_MAPA_APP", true).putLong("ATIVO_SOLICITACAO_ID", 107).commit();
        return abrir(SolicitacaoRealizarActivity.class, new Intent().putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, entrega));
    }

    /** Conta os pedidos de volta ao mapa (ACTION_ABRIR_NAV_ITEM com nav_mapa). */
    private static AtomicInteger voltasAoMapa() {
        // Registered before the screen opens so no broadcast is missed; only requests for nav_mapa
        // are counted.
        AtomicInteger voltas = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("EXTRA_NAV_ITEM_ID", 0) == R.id.nav_mapa) voltas.incrementAndGet();
            }
        }, new IntentFilter("ACTION_ABRIR_NAV_ITEM"));
        return voltas;
    }

    @Test
    public void coletaMostraAParada() throws Exception {
        SolicitacaoRealizarActivity tela = abrirColeta();
        // At a pickup stop, the done button uses the collection label instead of the delivery one.
        assertEquals(tela.getString(R.string.solicitacao_realizar_btn_realizado_coleta), texto(tela, R.id.solicitacao_realizar_btn_realizado));
        assertEquals("Rua 25 de Março, 800 - Centro, São Paulo - SP", texto(tela, R.id.solicitacao_realizar_text_endereco));
        assertEquals("Retirar no balcão", texto(tela, R.id.solicitacao_realizar_text_obs));
        // The pickup shows a no-charge message naming the contact at the stop.
        assertEquals(tela.getString(R.string.solicitacao_realizar_label_msg_nao_cobrar, "Marcos (Loja Central)"),
                texto(tela, R.id.solicitacao_realizar_text_nao_cobrar_msg));
    }

    @Test
    public void coletaFeitaIniciaAProximaEntregaEVoltaAoMapa() throws Exception {
        AtomicInteger voltas = voltasAoMapa();
        SolicitacaoRealizarActivity tela = abrirColeta();
        tela.findViewById(R.id.solicitacao_realizar_btn_realizado).performClick();
        // Confirming the pickup goes through the positive button of the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TesteApp.esperar(tela::isFinishing);
        // Drains the main looper after the finish, so the local broadcast back to the map is
        // delivered before it is counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tela.getString(R.string.msg_solicitacao_realizar_retirada_ok), ShadowToast.getTextOfLatestToast());
        // After the pickup, 107 stays active with its first destination, 1071, and exactly one
        // return to the map is sent.
        assertEquals(107, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertEquals(1071, prefs.getLong("ATIVO_DESTINO_ID", 0));
        assertEquals(1, voltas.get());
    }

    @Test
    public void coletaNaoRealizadaRegistraOcorrenciaELimpaAAtiva() throws Exception {
        AtomicInteger voltas = voltasAoMapa();
        SolicitacaoRealizarActivity tela = abrirColeta();
        tela.findViewById(R.id.solicitacao_realizar_btn_nao_realizado).performClick();
        // Not done opens OcorrenciaActivity for a result, carrying the ride id and EXTRA_ENTREGAS
        // set to true.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertTela(OcorrenciaActivity.class, pedido.intent);
        assertEquals(107, pedido.intent.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
        assertTrue(pedido.intent.getBooleanExtra("EXTRA_ENTREGAS", false));

        // A OcorrenciaActivity devolve RESULT_OK quando registra
        shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        // Idles the looper so that the map broadcast sent while handling the result is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The active ride is cleared, and the key reads as the default 0.
        assertEquals(0, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertEquals(1, voltas.get());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void coletaAbreODetalhe() throws Exception {
        SolicitacaoRealizarActivity tela = abrirColeta();
        tela.findViewById(R.id.solicitacao_realizar_btn_detalhe).performClick();
        // The detail screen is started for a result, so it is read from the for-result queue.
        Intent detalhe = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertTela(EntregaSolicitacaoAndamentoDetalheActivity.class, detalhe);
        // The detail receives the same delivery, 107, as the pickup screen.
        assertEquals(107, ((SolicitacaoAndamentoEntrega) detalhe.getSerializableExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY)).getSolicitacaoID());
    }

    // ********** MotivoCancelamentoActivity (a corrida em andamento a abre depois de cancelar)

    private static MotivoCancelamentoAdapter motivos(Activity tela) throws InterruptedException {
        RecyclerView lista = tela.findViewById(R.id.motivo_cancelamento_recyclerView);
        // The adapter is set only after the reasons arrive from the server; without this wait, the
        // method could return null.
        TesteApp.esperar(() -> lista.getAdapter() != null);
        return (MotivoCancelamentoAdapter) lista.getAdapter();
    }

    @Test
    public void motivosDoPrestador() throws Exception {
        MotivoCancelamentoAdapter adapter = motivos(abrir(MotivoCancelamentoActivity.class, com(corrida(106))));
        // The server lists three reasons for the provider, in the order the adapter shows them.
        assertEquals(3, adapter.getItemCount());
        assertEquals("Passageiro não apareceu", adapter.getList().get(0).getMotivoCancelamentoDesc());
    }

    @Test
    public void motivoEscolhidoVaiParaACorrida() throws Exception {
        MotivoCancelamentoActivity tela = abrir(MotivoCancelamentoActivity.class, com(corrida(106)));
        MotivoCancelamentoAdapter adapter = motivos(tela);
        tela.findViewById(R.id.motivo_cancelamento_btn_ok).performClick();
        // OK with nothing chosen shows a toast and leaves the screen open.
        assertEquals(tela.getString(R.string.msg_motivo_cancelamento_nao_selecionado), ShadowToast.getTextOfLatestToast());

        // Selects position 2, the third reason, which the server then stores as id 3.
        adapter.selectView(2);
        tela.findViewById(R.id.motivo_cancelamento_btn_ok).performClick();
        // The screen finishes only after the chosen reason has been sent, so the server state can
        // be checked right after.
        TesteApp.esperar(tela::isFinishing);
        synchronized (WebApiStandIn.estado()) {
            // The sixth Solicitacao entry's objSolicitacao is where the chosen reason must appear.
            JsonObject s = WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(5).getAsJsonObject().getAsJsonObject("objSolicitacao");
            assertEquals(3, s.get("MotivoCancelamentoID").getAsLong());
        }
    }
}
