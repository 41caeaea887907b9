/*
 * Drives AceitarActivity, the ride-offer screen, with an Intent shaped like the push one: a
 * notification token plus a SolicitacaoPush parsed from OFERTA. abrir merges per-test overrides
 * into OFERTA before parsing, so each test changes only the keys it cares about. Server effects
 * are checked in WebApiStandIn state under its lock. Local effects are checked in
 * SharedPreferences and in broadcasts collected by ouvir. Several actions complete off the test
 * thread, so tests wait with TesteApp.esperar for finishing, for a dialog or for a state change
 * before asserting.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPush;
import br.com.wellaren.cluberlibrary.prestador.service.NotificationService;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * A oferta de corrida aberta do Intent que o push (FcmService / NotificationService) monta, com a
 * oferta 101 do stand-in (corrida na Av. Paulista) e o motorista 1 logado.
 */
@RunWith(RobolectricTestRunner.class)
public class AceitarActivityTest {

    /**
     * Uses unquoted keys and single-quoted strings, which Gson's fromJson accepts because it
     * parses leniently; coordinates are strings, and TempoRestanteTipo 15 is overridden to 2 in
     * the timeout test.
     */
    private static final String OFERTA = "{SolicitacaoID: 101, TipoSolicitacao: 1, ServicoNome: 'Carro', TipoPagamentoDesc: 'Dinheiro',"
            + " DistanciaEstimada: 4.2, TempoEstimado: 14, PrestadorLat: '-23.5570', PrestadorLon: '-46.6620',"
            + " OrigemLat: '-23.561414', OrigemLon: '-46.655881', OrigemEndereco: 'Av. Paulista, 1578 - Bela Vista, São Paulo - SP',"
            + " lstDestino: [{Lat: '-23.587416', Lon: '-46.657634', DestinoEndereco: 'Parque Ibirapuera - Vila Mariana, São Paulo - SP'}],"
            + " ExibeEndereco: true, ExibeCliente: true, ClienteNome: 'Ana Lima', ClienteNota: 4.9,"
            + " ValorVisivel: true, ExibirValor: true, Valor: 18.4, TempoRestanteTipo: 15}";

    private final SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Intents received by the receivers ouvir registers, in arrival order.
     */
    private final List<Intent> avisos = new ArrayList<>();
    /**
     * Set only by abrir, so every test must call abrir before using it.
     */
    private AceitarActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        prefs.edit().putLong("USUARIO_ID", 1).commit();
        // A oferta chega com o telefone bloqueado (desbloqueado, o Robolectric não aceita o callback null do pedido de desbloqueio).
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** Abre a oferta com as chaves de OFERTA trocadas pelas de mudar (JSON). */
    private void abrir(String mudar) {
        JsonObject oferta = new Gson().fromJson(OFERTA, JsonObject.class);
        // asMap is a live view of oferta, so putAll replaces matching keys and adds new ones; for
        // example {TempoRestanteTipo: 2} changes only that field and keeps the rest of OFERTA.
        oferta.asMap().putAll(new Gson().fromJson(mudar, JsonObject.class).asMap());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AceitarActivity.class)
                .putExtra(NotificationService.EXTRA_NOTIFICATION_TOKEN, "t1")
                .putExtra(SolicitacaoPush.EXTRA_KEY, new Gson().fromJson(oferta, SolicitacaoPush.class));
        // setup() runs create through resume, so the screen has already read the extras when tela
        // is assigned.
        tela = Robolectric.buildActivity(AceitarActivity.class, intent).setup().get();
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private void ouvir(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent);
            }
        }, new IntentFilter(action));
    }

    private static JsonObject solicitacao(long id) {
        // Iterates without locking; callers wrap it in the WebApiStandIn lock.
        for (JsonElement s : WebApiStandIn.estado().getAsJsonArray("Solicitacao")) {
            JsonObject o = s.getAsJsonObject().getAsJsonObject("objSolicitacao");
            if (o.get("SolicitacaoID").getAsLong() == id) {
                return o;
            }
        }
        // Fails the test instead of returning null when the id is missing from the state.
        throw new AssertionError("Solicitação " + id + " não está no stand-in");
    }

    /** A última recusa (ou tempo esgotado) que o stand-in registrou, esperando por ela. */
    private static JsonObject recusa() throws InterruptedException {
        // The size is checked under the same lock used for writes, and entry 0, the first
        // rejection recorded, is returned once one exists.
        TesteApp.esperar(() -> {
            synchronized (WebApiStandIn.estado()) {
                return WebApiStandIn.estado().getAsJsonArray("RejeicaoSolicitacao").size() > 0;
            }
        });
        synchronized (WebApiStandIn.estado()) {
            return WebApiStandIn.estado().getAsJsonArray("RejeicaoSolicitacao").get(0).getAsJsonObject();
        }
    }

    private static String mensagemDoAlerta() {
        // Reads the message of the most recently shown AlertDialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void mostraAOferta() {
        abrir("{}");
        assertEquals("Carro", texto(R.id.aceitar_text_tipo_servico));
        assertEquals("Dinheiro", texto(R.id.aceitar_text_tipo_pagamento));
        assertEquals("Ana Lima", texto(R.id.aceitar_text_cliente_nome));
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP", texto(R.id.aceitar_text_endereco_origem));
        // The expected value is built from the same format and currency resources the screen uses,
        // rather than from a literal.
        assertEquals(String.format(tela.getString(R.string.valor), tela.getString(R.string.moeda), 18.4), texto(R.id.aceitar_text_valor));
        // One entry in lstDestino gives one destination row.
        assertEquals(1, ((RecyclerView) tela.findViewById(R.id.aceitar_recyclerView_destino)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.aceitar_btn_aceitar).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.aceitar_btn_recusar).getVisibility());
        // With TipoSolicitacao 1 the offer shows accept and decline but not OK;
        // ofertaSoInformativaFechaNoOk covers the opposite case with type 2.
        assertEquals(View.GONE, tela.findViewById(R.id.aceitar_btn_ok).getVisibility());
    }

    @Test
    public void calculaODeslocamentoAteOPassageiro() throws Exception {
        abrir("{}");
        assertEquals(tela.getString(R.string.aceitar_label_calculando), texto(R.id.aceitar_text_deslocamento));
        // Sem posição do GPS em 3 s, a rota parte da posição que veio no push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The closing parenthesis is taken as the sign that the route calculation finished, after
        // which the final text's shape is checked.
        TesteApp.esperar(() -> texto(R.id.aceitar_text_deslocamento).endsWith(")"));
        assertFalse(texto(R.id.aceitar_text_deslocamento).startsWith("Aprox."));
        assertTrue(texto(R.id.aceitar_text_deslocamento).contains(" até a origem ("));
    }

    @Test
    public void aceitarIniciaOEmbarque() throws Exception {
        ouvir("ACTION_ABRIR_NAV_ITEM");
        abrir("{}");
        // Finishing is the signal that the accept round trip is over; only then are preferences,
        // the broadcast and server state read.
        tela.findViewById(R.id.aceitar_btn_aceitar).performClick();
        TesteApp.esperar(tela::isFinishing);
        assertEquals(101, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertTrue(prefs.getBoolean("ATIVO_SELECIONA_CODIGO", false));
        assertEquals(R.id.nav_mapa, avisos.get(0).getIntExtra("EXTRA_NAV_ITEM_ID", 0));
        synchronized (WebApiStandIn.estado()) {
            assertEquals(2, solicitacao(101).get("StatusSolicitacaoID").getAsInt());
            assertEquals(1, solicitacao(101).get("PrestadorID").getAsLong());
        }
    }

    @Test
    public void aceitarDuranteUmaCorridaGuardaAProxima() throws Exception {
        // With ride 104 running, accepting 101 must keep 104 active and queue 101 as the next
        // request.
        prefs.edit().putLong("ATIVO_SOLICITACAO_ID", 104).commit();
        ouvir("ACTION_PROXIMA_SOLICITACAO");
        abrir("{}");
        tela.findViewById(R.id.aceitar_btn_aceitar).performClick();
        TesteApp.esperar(tela::isFinishing);
        assertEquals(104, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertEquals(101, prefs.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0));
        assertTrue(avisos.get(0).getBooleanExtra("EXTRA_PROXIMA_SOLICITACAO", false));
    }

    @Test
    public void ofertaJaTomadaMostraOErro() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Marking 101 as already taken by driver 2 makes the accept request fail.
            solicitacao(101).addProperty("StatusSolicitacaoID", 2);
            solicitacao(101).addProperty("PrestadorID", 2);
        }
        abrir("{}");
        tela.findViewById(R.id.aceitar_btn_aceitar).performClick();
        // Here the screen stays open, so the wait is for the progress dialog to close instead of
        // for finishing.
        TesteApp.esperar(() -> !tela.isShowingProgressDialog());
        assertEquals("Solicitação não está mais disponível", mensagemDoAlerta());
        // mError is static on AceitarActivity, so its value carries over to later reads.
        assertTrue(AceitarActivity.mError);
        assertEquals(0, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));

        // Only the positive button of the error dialog closes the screen; idle runs the work the
        // click posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void aceitarEntregaIniciaAColeta() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Request 107 is reset to status 1 with no driver so the delivery can be accepted.
            solicitacao(107).addProperty("StatusSolicitacaoID", 1);
            solicitacao(107).addProperty("PrestadorID", 0);
        }
        // TipoSolicitacao 4 with IniciarColetaAoAceitar is expected to move the request straight
        // to status 3, where a plain ride goes to 2.
        abrir("{SolicitacaoID: 107, TipoSolicitacao: 4, IniciarColetaAoAceitar: true, OrigemLat: '-23.541430', OrigemLon: '-46.630640'}");
        tela.findViewById(R.id.aceitar_btn_aceitar).performClick();
        TesteApp.esperar(tela::isFinishing);
        assertEquals(107, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        synchronized (WebApiStandIn.estado()) {
            assertEquals(3, solicitacao(107).get("StatusSolicitacaoID").getAsInt());
        }
    }

    @Test
    public void recusarAvisaOServidor() throws Exception {
        // Recusas demais suspendem: a resposta traz a suspensão em vigor, e o app é avisado.
        String inicio = LocalDateTime.now().minusHours(1).withNano(0).toString();
        synchronized (WebApiStandIn.estado()) {
            // A suspension that started an hour ago is in force now; withNano(0) keeps the ISO
            // timestamp to whole seconds.
            WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject()
                    .add("Suspensao", new Gson().fromJson("{DataHoraInicio: '" + inicio + "'}", JsonObject.class));
        }
        ouvir("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS");
        abrir("{}");
        tela.findViewById(R.id.aceitar_btn_recusar).performClick();
        // Declining finishes the screen at once, while the rejection reaches the server
        // afterwards, which is why recusa waits for it.
        assertTrue(tela.isFinishing());
        JsonObject recusa = recusa();
        assertEquals(101, recusa.get("SolicitacaoID").getAsLong());
        // Timeout false marks a manual decline; tempoEsgotadoAvisaOServidor expects true for the
        // same field.
        assertFalse(recusa.get("Timeout").getAsBoolean());
        TesteApp.esperar(() -> !avisos.isEmpty());
        // The suspension in the server response ends up as the PRESTADOR_SUSPENSAO_PUNICAO flag
        // once the broadcast has been sent.
        assertTrue(prefs.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false));
    }

    @Test
    public void tempoEsgotadoAvisaOServidor() throws Exception {
        abrir("{TempoRestanteTipo: 2}");
        // With TempoRestanteTipo 2 the countdown must run out within 3 s of idled main-looper
        // time, sending a timeout rejection and showing the alert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(recusa().get("Timeout").getAsBoolean());
        assertEquals(tela.getString(R.string.msg_aceitar_previsao_tempo_esgotado), mensagemDoAlerta());
    }

    @Test
    public void ofertaSoInformativaFechaNoOk() {
        // With this offer shape, only the returned object's text and the OK button are expected,
        // and OK alone closes the screen.
        abrir("{TipoSolicitacao: 2, DevolucaoObjeto: 'Guarda-chuva preto'}");
        assertEquals(View.GONE, tela.findViewById(R.id.aceitar_btn_aceitar).getVisibility());
        assertEquals("Guarda-chuva preto", texto(R.id.aceitar_text_devolucao_objeto));
        tela.findViewById(R.id.aceitar_btn_ok).performClick();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void avisaQueATelaFoiExibida() throws Exception {
        abrir("{}");
        TesteApp.esperar(() -> {
            synchronized (WebApiStandIn.estado()) {
                // The test passes once the request gains a TelaExibidaAbertura key, which opening
                // the screen must cause.
                return solicitacao(101).has("TelaExibidaAbertura");
            }
        });
    }
}
