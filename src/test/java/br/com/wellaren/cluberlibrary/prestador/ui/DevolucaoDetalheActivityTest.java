/*
 * Robolectric tests of the object-return detail screen for request 108, built from the same JSON
 * that the lists and map receive from the API. Helpers fetch the request over HTTP, register a
 * dialer for a number, open the screen and wait for its follow-up list adapter, and copy request
 * 108 out of the server state under its lock. The tests cover showing the return and its messages,
 * sending a message, and receiving one live or as a notification while the screen is closed. They
 * also cover cancelling, starting the return trip, and rating the client once the request is
 * finished.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static br.com.wellaren.cluberlibrary.prestador.TesteApp.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.Avaliacao;
import br.com.wellaren.cluberlibrary.prestador.classe.FollowUpObjetos;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.service.FcmServiceTest;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** A devolução de objeto (108 no stand-in), aberta como o MapsFragment e a lista de devoluções abrem. */
@RunWith(RobolectricTestRunner.class)
public class DevolucaoDetalheActivityTest {

    /**
     * Used to seed USUARIO_ID and to read the ATIVO_ keys the screen writes when the trip starts.
     */
    private SharedPreferences prefs;
    private DevolucaoDetalheActivity tela;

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

    /** A solicitação como as listas e o mapa a recebem do servidor. */
    static SolicitacaoPrestador solicitacao(long id) throws Exception {
        // A real HTTP GET to the running server, read whole and decoded as UTF-8, so the screen
        // gets the object exactly as the app would.
        String json = new String(new URL(WebApiStandIn.url() + "Prestador/Solicitacoes?prestadorID=1&solicitacaoID=" + id)
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The answer wraps a list under SolicitacaoPrestador. The test filters by solicitacaoID
        // and takes the first element as the requested one.
        return SolicitacaoPrestador.decodeJsonList(JsonParser.parseString(json).getAsJsonObject().get("SolicitacaoPrestador").toString()).get(0);
    }

    /** Um discador no aparelho, para o ACTION_DIAL do número dado. */
    static void discador(String numero) {
        // Robolectric's package manager resolves no activity for an intent unless one is
        // registered. This entry makes ACTION_DIAL for tel:numero resolvable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "discador";
        info.activityInfo.name = "Discador";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numero)), info);
    }

    private void abrir() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevolucaoDetalheActivity.class)
                .putExtra(SolicitacaoPrestador.EXTRA_KEY, solicitacao(108));
        tela = Robolectric.buildActivity(DevolucaoDetalheActivity.class, intent).setup().get();
        // The adapter appears only after the follow-up messages load, so waiting for it means the
        // screen's data is shown.
        esperar(() -> recados().getAdapter() != null);
    }

    private RecyclerView recados() {
        return tela.findViewById(R.id.devolucao_detalhe_recyclerView_follow_up);
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private JsonObject objSolicitacao108() {
        synchronized (WebApiStandIn.estado()) {
            // deepCopy returns a snapshot taken under the lock, not the live object the server
            // thread may keep changing.
            return WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(7).getAsJsonObject().getAsJsonObject("objSolicitacao").deepCopy();
        }
    }

    @Test
    public void mostraADevolucaoEOsRecados() throws Exception {
        // The dialer is registered before the screen opens, using the number that the phone button
        // is expected to dial.
        discador("011955550001");
        abrir();
        assertEquals("Guarda-chuva preto esquecido no banco de trás", texto(R.id.devolucao_detalhe_text_objeto));
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP", texto(R.id.devolucao_detalhe_text_endereco_destino));
        assertEquals("Beatriz Souza", texto(R.id.devolucao_detalhe_cliente_nome));
        // O recado do cliente, que pede resposta
        assertEquals(1, recados().getAdapter().getItemCount());
        // The hint is compared with the string resource, not literal text.
        assertEquals(tela.getString(R.string.follow_up_observacao_resposta_hint),
                ((EditText) tela.findViewById(R.id.devolucao_detalhe_edit_follow_up_obs)).getHint().toString());

        tela.findViewById(R.id.devolucao_detalhe_btn_telefone).performClick();
        // The phone button's started Intent carries the tel: Uri with the client's number.
        assertEquals("tel:011955550001", shadowOf(tela).getNextStartedActivity().getDataString());
    }

    @Test
    public void enviaUmRecado() throws Exception {
        abrir();
        TesteApp.digitar(tela, R.id.devolucao_detalhe_edit_follow_up_obs, "Deixo na portaria às 18h");
        tela.findViewById(R.id.devolucao_detalhe_btn_follow_up_enviar).performClick();
        // Two items means the original message plus the one just sent, shown once the API
        // answered.
        esperar(() -> recados().getAdapter().getItemCount() == 2);

        // The input field is cleared after a successful send.
        assertEquals("", texto(R.id.devolucao_detalhe_edit_follow_up_obs));
        synchronized (WebApiStandIn.estado()) {
            // The new record is appended at index 1. The screen sends 2 as TipoClientePrestadorID,
            // together with the typed text.
            JsonObject recado = WebApiStandIn.estado().getAsJsonArray("FollowUpObjetos").get(1).getAsJsonObject();
            assertEquals(2, recado.get("TipoClientePrestadorID").getAsInt());
            assertEquals("Deixo na portaria às 18h", recado.get("Observacao").getAsString());
        }
    }

    @Test
    public void recebeORecadoDoClienteAoVivo() throws Exception {
        abrir();
        FollowUpObjetos recado = new Gson().fromJson("{\"SolicitacaoID\":108,\"TipoClientePrestadorID\":1,\"Observacao\":\"Obrigada!\"}", FollowUpObjetos.class);
        // A local ACTION_FOLLOW_UP broadcast carries the message. Idling the main looper delivers
        // it, and the list grows from 1 to 2.
        LocalBroadcastManager.getInstance(tela).sendBroadcast(new Intent("ACTION_FOLLOW_UP").putExtra(FollowUpObjetos.EXTRA_KEY, recado));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recados().getAdapter().getItemCount());
    }

    @Test
    public void recadoComATelaFechadaNotificaEAbreADevolucao() throws Exception {
        DevolucaoDetalheActivity.mResume = false; // a tela fechada (um teste anterior a deixa aberta)
        // push passes alternating key and value strings. With mResume false, the message must end
        // up in a notification, checked next.
        FcmServiceTest.push("Tipo", "FOLLOW_UP", "SolicitacaoID", "108", "FollowUpObjetos", "{\"TipoClientePrestadorID\": 1, \"Observacao\": \"Obrigada!\"}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacao = shadowOf(manager).getNotification(2);
        assertEquals("Obrigada!", notificacao.extras.getString(Notification.EXTRA_TEXT));

        // Builds the screen from the notification's saved contentIntent, as tapping the
        // notification would.
        tela = Robolectric.buildActivity(DevolucaoDetalheActivity.class, shadowOf(notificacao.contentIntent).getSavedIntent()).setup().get();
        esperar(() -> recados().getAdapter() != null);
        assertEquals("Guarda-chuva preto esquecido no banco de trás", texto(R.id.devolucao_detalhe_text_objeto));
        // After the screen opens from the notification, that notification is no longer posted.
        assertNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void cancelaADevolucao() throws Exception {
        abrir();
        tela.findViewById(R.id.devolucao_detalhe_btn_cancelar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(tela::isFinishing);

        // The stored request now has status 5, read from the server state after the screen
        // finished.
        assertEquals(5, objSolicitacao108().get("StatusSolicitacaoID").getAsInt());
        ShadowActivity shadow = shadowOf(tela);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // EXTRA_CANCELADO true in the result lets the caller tell a cancel apart from other OK
        // results.
        assertTrue(shadow.getResultIntent().getBooleanExtra("EXTRA_CANCELADO", false));
    }

    @Test
    public void iniciaAViagemDeDevolucao() throws Exception {
        // An AtomicInteger carries the nav item out of the receiver. It is registered before abrir
        // so the broadcast is caught.
        final AtomicInteger navItem = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                navItem.set(intent.getIntExtra("EXTRA_NAV_ITEM_ID", 0));
            }
        }, new IntentFilter("ACTION_ABRIR_NAV_ITEM"));
        abrir();
        tela.findViewById(R.id.devolucao_detalhe_btn_devolver).performClick();
        esperar(tela::isFinishing);

        // Starting the trip sets status 3 on the server. It also stores 108 and ATIVO_DEVOLUCAO in
        // preferences and asks, by broadcast, for the map item R.id.nav_mapa.
        assertEquals(3, objSolicitacao108().get("StatusSolicitacaoID").getAsInt());
        assertEquals(108, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertTrue(prefs.getBoolean("ATIVO_DEVOLUCAO", false));
        assertEquals(R.id.nav_mapa, navItem.get());
    }

    @Test
    public void devolucaoFinalizadaAvaliaOClienteEAbreAOcorrencia() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // Status 4 is written before abrir, so the screen loads the request already in that
            // state.
            WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(7).getAsJsonObject().getAsJsonObject("objSolicitacao").addProperty("StatusSolicitacaoID", 4);
        }
        abrir();
        RatingBar nota = tela.findViewById(R.id.devolucao_detalhe_cliente_avaliacao);
        // A synthetic ACTION_UP at (5, 5) inside the RatingBar. Here the touch does not set a
        // rating but starts AvaliacaoActivity for result.
        nota.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowActivity.IntentForResult avaliar = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(AvaliacaoActivity.class.getName(), avaliar.intent.getComponent().getClassName());
        Avaliacao avaliacao = new Gson().fromJson("{\"AvaliacaoID\":7,\"Nota\":4}", Avaliacao.class);
        // Answers that request with AvaliacaoID 7 and Nota 4. The screen copies the note into the
        // bar and sets its own result to RESULT_OK.
        shadowOf(tela).receiveResult(avaliar.intent, Activity.RESULT_OK, new Intent().putExtra(Avaliacao.EXTRA_KEY, avaliacao));
        assertEquals(4f, nota.getRating(), 0.01);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());

        tela.findViewById(R.id.devolucao_detalhe_btn_ocorrencia).performClick();
        Intent ocorrencia = shadowOf(tela).getNextStartedActivity();
        assertEquals(OcorrenciaActivity.class.getName(), ocorrencia.getComponent().getClassName());
        // The incident screen receives request 108 as a long under EXTRA_SOLICITACAO_ID.
        assertEquals(108L, ocorrencia.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
    }
}
