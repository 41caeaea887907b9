/*
 * Drives SolicitacaoAndamentoDetalheActivity under Robolectric in its two entry modes. With no
 * extras it loads the next queued ride from ids saved in preferences; with a SolicitacaoPrestador
 * extra it shows the ride in progress. setUp starts the web API and edits the first two rides in
 * the shared WebApiStandIn state so that they belong to user 1 with status 2. tearDown stops the
 * server after each test, so every test starts from the same state. Tests read the server-side
 * status back through status(i), listen for local broadcasts, and inspect the activity's result
 * and started intents through its shadow.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.concurrent.atomic.AtomicReference;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * O detalhe da corrida em andamento (botão de informações do MapsFragment, com a corrida) e da
 * próxima corrida da fila (botão da próxima, sem extras), contra o stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SolicitacaoAndamentoDetalheActivityTest {

    /**
     * App preferences shared with the activity; the tests write the user id and the active ride
     * ids here before opening the screen.
     */
    private SharedPreferences prefs;
    /**
     * The screen under test, assigned by abrir; it stays null until a test opens a screen.
     */
    private SolicitacaoAndamentoDetalheActivity tela;

    @Before
    public void setUp() {
        TesteApp.iniciarWebApi();
        prefs = SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication());
        // The activity reads USUARIO_ID, and the value 1 matches the PrestadorID written into both
        // rides below, so the rides count as this user's.
        prefs.edit().putLong("USUARIO_ID", 1).commit();
        // As corridas 101 e 102 aceitas pelo prestador
        synchronized (WebApiStandIn.estado()) {
            // Indexes 0 and 1 are rides 101 and 102, and status(0) and status(1) read those same
            // entries later.
            for (int i = 0; i < 2; i++) {
                // The ride fields live in the nested objSolicitacao object, not at the top level
                // of each array entry.
                JsonObject o = WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(i).getAsJsonObject().getAsJsonObject("objSolicitacao");
                o.addProperty("PrestadorID", 1);
                o.addProperty("StatusSolicitacaoID", 2);
            }
        }
    }

    @After
    public void tearDown() {
        // Stops WebApiStandIn after every test, pairing with the start in setUp.
        WebApiStandIn.stop();
    }

    private void abrir(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // intent has been read when this returns.
        tela = Robolectric.buildActivity(SolicitacaoAndamentoDetalheActivity.class, intent).setup().get();
    }

    /** Como o botão da próxima corrida do MapsFragment abre: sem extras, a corrida vem da fila guardada. */
    private void abrirProxima() throws InterruptedException {
        // Only ids are stored; the screen itself must resolve ride 102 as the next ride after the
        // active 101.
        prefs.edit().putLong("ATIVO_SOLICITACAO_ID", 101).putLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 102).commit();
        abrir(new Intent(RuntimeEnvironment.getApplication(), SolicitacaoAndamentoDetalheActivity.class));
        // The list adapter is set only once the ride has been loaded, so waiting for it keeps the
        // assertions from reading empty views.
        esperar(() -> ((RecyclerView) tela.findViewById(R.id.solicitacao_andamento_detalhe_recyclerView)).getAdapter() != null);
    }

    /** Como o botão de informações do MapsFragment abre: com a corrida em andamento. */
    private void abrirAtual() throws Exception {
        // The active id matches the ride placed in the extra below, 101.
        prefs.edit().putLong("ATIVO_SOLICITACAO_ID", 101).commit();
        abrir(new Intent(RuntimeEnvironment.getApplication(), SolicitacaoAndamentoDetalheActivity.class)
                .putExtra(SolicitacaoPrestador.EXTRA_KEY, DevolucaoDetalheActivityTest.solicitacao(101)));
    }

    private void cancelar() throws InterruptedException {
        // Cancelling first shows a confirmation dialog; the positive button of the latest dialog
        // confirms it.
        tela.findViewById(R.id.solicitacao_andamento_detalhe_btn_cancelar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen finishes once the cancel has gone through, which is the condition waited on
        // before any assertion.
        esperar(tela::isFinishing);
    }

    /**
     * Reads StatusSolicitacaoID of entry i under the same lock setUp uses, because the state is
     * shared with the server side.
     */
    private int status(int i) {
        synchronized (WebApiStandIn.estado()) {
            return WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(i).getAsJsonObject()
                    .getAsJsonObject("objSolicitacao").get("StatusSolicitacaoID").getAsInt();
        }
    }

    @Test
    public void mostraAProximaCorridaELigaParaOCliente() throws Exception {
        // The same number must appear in the tel: URI asserted at the end of this test.
        DevolucaoDetalheActivityTest.discador("011955550002");
        abrirProxima();
        assertEquals("João Lima", ((TextView) tela.findViewById(R.id.solicitacao_andamento_detalhe_text_cliente)).getText().toString());
        assertEquals("Rua Augusta, 2000 - Jardins, São Paulo - SP",
                ((TextView) tela.findViewById(R.id.solicitacao_andamento_detalhe_text_endereco)).getText().toString());
        // The next ride's list must hold two items once loaded.
        assertEquals(2, ((RecyclerView) tela.findViewById(R.id.solicitacao_andamento_detalhe_recyclerView)).getAdapter().getItemCount());

        tela.findViewById(R.id.solicitacao_andamento_btn_telefone).performClick();
        // The phone button starts an activity whose data is a tel: URI; the shadow records it
        // without any real dialer running.
        assertEquals("tel:011955550002", shadowOf(tela).getNextStartedActivity().getDataString());
    }

    @Test
    public void abreOChatDaCorrida() throws Exception {
        abrirAtual();
        tela.findViewById(R.id.solicitacao_andamento_btn_chat).performClick();
        Intent chat = shadowOf(tela).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the ride id as a long extra, 101 from abrirAtual; the default 0 makes
        // a missing extra fail.
        assertEquals(101L, chat.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
    }

    @Test
    public void cancelaAProximaCorridaDaFila() throws Exception {
        // Starts as null so the wait below can tell whether the broadcast arrived at all.
        final AtomicReference<Boolean> proxima = new AtomicReference<>();
        // Registered before the screen opens, so a broadcast sent during the cancel cannot be
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default true means a broadcast without the extra also fails the assertFalse
                // below.
                proxima.set(intent.getBooleanExtra("EXTRA_PROXIMA_SOLICITACAO", true));
            }
        }, new IntentFilter("ACTION_PROXIMA_SOLICITACAO"));
        abrirProxima();
        cancelar();

        // Entry 1 is ride 102; cancelling the next ride must leave status 5 on the server.
        assertEquals(5, status(1));
        // The queued next-ride id is removed from preferences after the cancel.
        assertFalse(prefs.contains("ATIVO_PROXIMA_SOLICITACAO_ID "));
        // The broadcast can arrive after the screen finishes, so the test waits for it before
        // checking its value.
        esperar(() -> proxima.get() != null);
        assertFalse(proxima.get());
    }

    @Test
    public void cancelaACorridaAtualEPedeOMotivo() throws Exception {
        // With this flag set, the screen must also open MotivoCancelamentoActivity after the
        // cancel.
        prefs.edit().putBoolean("UTILIZA_MOTIVO_CANCELAMENTO", true).commit();
        abrirAtual();
        cancelar();

        // Entry 0 is ride 101, the ride in progress.
        assertEquals(5, status(0));
        ShadowActivity shadow = shadowOf(tela);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The defaults passed here are the opposite of the expected values, so a missing extra
        // fails both checks.
        assertTrue(shadow.getResultIntent().getBooleanExtra("EXTRA_CANCELADO", false));
        assertFalse(shadow.getResultIntent().getBooleanExtra("EXTRA_SUSPENSO", true));
        assertEquals(MotivoCancelamentoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
