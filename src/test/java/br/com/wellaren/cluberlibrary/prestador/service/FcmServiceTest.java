/*
 * Feeds FcmService push messages built like those Firebase messaging delivers, and checks where
 * each Tipo ends up: a started service, a started activity, a local broadcast or shared
 * preferences. push turns key/value pairs into a RemoteMessage, calls onMessageReceived on a new
 * service and drains the main looper so posted work runs before the assertions. setUp puts the app
 * in background and clears CanceladoActivity.mCreated, because routing depends on both. The token
 * test also resets the static enqueuers of JobIntentService and starts the local web API, which
 * tearDown stops.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Map;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.FollowUpObjetos;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPush;
import br.com.wellaren.cluberlibrary.prestador.ui.AceitarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CanceladoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ChatActivity;
import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** Cada tipo de push, entregue ao FcmService como o serviço de push entrega, chega a quem trata dele. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last intent caught by the receiver that ouvir registers; it stays null until a matching
     * broadcast arrives.
     */
    private Intent recebido;

    @Before
    public void setUp() {
        // O app em segundo plano, sem a tela de cancelamento aberta (os testes anteriores deixam telas abertas).
        while (MyLifecycleHandler.isApplicationInForeground()) {
            // Calls onActivityStopped until isApplicationInForeground turns false, however many
            // screens are still counted as started.
            new MyLifecycleHandler().onActivityStopped(null);
        }
        CanceladoActivity.mCreated = false;
    }

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    /** Entrega o push ao FcmService como o serviço de push entrega. */
    public static void push(String... dados) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("x");
        // dados alternates key and value, so it must hold pairs; an odd count indexes past the end
        // and throws.
        for (int i = 0; i < dados.length; i += 2) {
            builder.addData(dados[i], dados[i + 1]);
        }
        // onMessageReceived is called directly on the test thread, after the service has gone
        // through onCreate.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(builder.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Escuta o broadcast local como as telas escutam. */
    private void ouvir(String action) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recebido = intent;
            }
        }, new IntentFilter(action));
    }

    private Intent servicoIniciado(Class<?> servico) {
        // Takes the next service start Robolectric recorded, in start order. It fails if that
        // start is of another class, even when the expected one comes later.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(servico.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void ofertaTocaOuAbreAAceitar() {
        String oferta = "{\"SolicitacaoID\": 108, \"TempoRestanteTipo\": 15, \"PrestadorLat\": \"-23.5\", \"PrestadorLon\": \"-46.6\"}";
        // Without overlay permission, the offer goes to NotificationService with TYPE_ACEITAR and
        // the parsed SolicitacaoPush.
        push("Tipo", "ACEITAR", "SolicitacaoPush", oferta);
        Intent intent = servicoIniciado(NotificationService.class);
        assertEquals(NotificationService.TYPE_ACEITAR, intent.getIntExtra(NotificationService.EXTRA_NOTIFICATION_TYPE, 0));
        assertEquals(108L, ((SolicitacaoPush) intent.getSerializableExtra(SolicitacaoPush.EXTRA_KEY)).getSolicitacaoID());

        // Podendo abrir sobre os outros apps, a oferta abre já a AceitarActivity.
        ShadowSettings.setCanDrawOverlays(true);
        push("Tipo", "ACEITAR", "SolicitacaoPush", oferta);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AceitarActivity.class.getName(), intent.getComponent().getClassName());
        // TempoRestanteTipo 15 is read as seconds: 15 × 1000 = 15000 ms.
        assertEquals(15000L, ((SolicitacaoPush) intent.getSerializableExtra(SolicitacaoPush.EXTRA_KEY)).getTempoRestanteTipoInMillis());
    }

    @Test
    public void cancelamentoNotifica() {
        push("Tipo", "CANCELAR", "StatusSolicitacaoID", "6");
        Intent intent = servicoIniciado(NotificationService.class);
        assertEquals(NotificationService.TYPE_CANCELAR, intent.getIntExtra(NotificationService.EXTRA_NOTIFICATION_TYPE, 0));
        // The StatusSolicitacaoID string "6" arrives as a long extra.
        assertEquals(6L, intent.getLongExtra("EXTRA_STATUS_SOLICITACAO_ID", 0));
    }

    @Test
    public void trajetoAlteradoNotifica() {
        push("Tipo", "TRAJETO");
        Intent intent = servicoIniciado(NotificationService.class);
        assertEquals(NotificationService.TYPE_TRAJETO, intent.getIntExtra(NotificationService.EXTRA_NOTIFICATION_TYPE, 0));
    }

    @Test
    public void mensagemDeChatConfirmaORecebimentoEChegaAoChat() {
        ouvir("ACTION_CHAT_MENSAGEM");
        // TipoChat "1" is expected to become ChatActivity.CHAT_ADM on the broadcast. The same
        // message starts RecebeuMensagemChatService and is broadcast to the chat screen.
        push("Tipo", "CHAT", "TipoChat", "1", "MensagemChat",
                "{\"MensagemChatID\": 2, \"SolicitacaoID\": 107, \"DeTipoEntidadeID\": 3, \"Mensagem\": \"Confirme a coleta\", \"DataHoraEnviou\": \"2024-05-10T14:30:00-03:00\"}");
        Intent intent = servicoIniciado(RecebeuMensagemChatService.class);
        assertEquals(2L, ((MensagemChat) intent.getSerializableExtra(MensagemChat.EXTRA_KEY)).getMensagemChatID());

        MensagemChat mensagem = (MensagemChat) recebido.getSerializableExtra(MensagemChat.EXTRA_KEY);
        assertEquals(107L, mensagem.getSolicitacaoID());
        assertEquals("Confirme a coleta", mensagem.getMensagem());
        assertEquals(ChatActivity.CHAT_ADM, recebido.getIntExtra(ChatActivity.EXTRA_CHAT_TIPO, -1));
    }

    @Test
    public void pixAtualizadoChegaAoPix() {
        ouvir("ACTION_ATUALIZAR_PIX");
        push("Tipo", "PIX", "Pix", "{\"PixID\": 1, \"StatusPixID\": 2, \"Valor\": 20.0, \"DataHoraPagamento\": \"2024-05-10T14:30:00\"}");
        // If no ACTION_ATUALIZAR_PIX broadcast were sent, recebido would still be null and this
        // line would throw.
        assertEquals(1L, ((Pix) recebido.getSerializableExtra(Pix.EXTRA_KEY)).getPixID());
    }

    @Test
    public void followUpChegaADevolucao() {
        ouvir("ACTION_FOLLOW_UP");
        push("Tipo", "FOLLOW_UP", "SolicitacaoID", "108", "FollowUpObjetos", "{\"TipoClientePrestadorID\": 1, \"DataHora\": \"2024-05-10T14:30:00\", \"Observacao\": \"Achei o guarda-chuva\"}");
        // The follow-up object arrives parsed from its JSON string in the broadcast extra.
        assertEquals("Achei o guarda-chuva", ((FollowUpObjetos) recebido.getSerializableExtra(FollowUpObjetos.EXTRA_KEY)).getObservacao());
    }

    @Test
    public void alertaAtualizaOSino() {
        ouvir("ACTION_ALERTA_NOTIFICACAO_INDICADOR");
        push("Tipo", "ALERTA", "Indicador", "3");
        assertEquals("ACTION_ALERTA_NOTIFICACAO_INDICADOR", recebido.getAction());
        // Besides the broadcast, the Indicador string "3" is stored as an int under
        // ALERTA_NOTIFICACAO_INDICADOR.
        assertEquals(3, SharedPreferencesUtil.getAppSharedPreferences(app).getInt("ALERTA_NOTIFICACAO_INDICADOR", 0));
    }

    @Test
    public void tokenNovoVaiParaOServidor() throws Exception {
        // A JobIntentService guarda o JobScheduler do primeiro uso, que pode ser de um teste anterior.
        Field enfileiradores = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // Once the static map is emptied, enqueueWork builds a new enqueuer bound to this test's
        // JobScheduler.
        enfileiradores.setAccessible(true);
        ((Map<?, ?>) enfileiradores.get(null)).clear();
        TesteApp.iniciarWebApi();
        SharedPreferences preferences = SharedPreferencesUtil.getAppSharedPreferences(app);
        // User id 1 is stored before the token arrives; the server state checked below holds the
        // prestador at index 0.
        preferences.edit().putLong("USUARIO_ID", 1).commit();

        Robolectric.buildService(FcmService.class).create().get().onNewToken("token-novo");
        assertEquals("token-novo", preferences.getString("FCM_ID", ""));
        JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // onNewToken both saves the token in preferences and leaves a VerificarFcmService job
        // pending.
        assertEquals(VerificarFcmService.class.getName(), jobScheduler.getAllPendingJobs().get(0).getService().getClassName());

        // O trabalho enfileirado, como o sistema o roda: o token chega ao cadastro do prestador.
        Robolectric.buildService(VerificarFcmService.class).create().get().onHandleWork(new Intent());
        // Reading under the state object's lock keeps the read consistent with writers that lock
        // the same object.
        synchronized (WebApiStandIn.estado()) {
            JsonObject prestador = WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject();
            assertEquals("token-novo", prestador.get("FcmID").getAsString());
        }
    }
}
