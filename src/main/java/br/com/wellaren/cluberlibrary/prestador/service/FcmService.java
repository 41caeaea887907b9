/*
 * Handles Firebase Cloud Messaging callbacks for the provider app. onNewToken stores the new token
 * and queues VerificarFcmService to act on it. onMessageReceived reads "Tipo" and, depending on
 * the type, decodes the payload, updates preferences, sends a local broadcast, opens a screen, or
 * hands the work to NotificationService or RecebeuMensagemChatService. The choice between opening
 * a screen and raising a notification rests on a single foreground or overlay check made once per
 * message. A missing or unknown type matches no case and has no effect.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.FollowUpObjetos;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPush;
import br.com.wellaren.cluberlibrary.prestador.ui.AceitarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CanceladoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ChatActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.DevolucaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import br.com.wellaren.cluberlibrary.prestador.util.NotificationUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * Recebe os pushes do servidor e entrega cada tipo ("Tipo" nos dados) a quem trata dele: oferta
 * (ACEITAR, "SolicitacaoPush"), cancelamento (CANCELAR, "StatusSolicitacaoID"), trajeto alterado
 * (TRAJETO), corrida atualizada (SOLICITACAO_ATUALIZADA, "SolicitacaoPrestador"), saldo além do limite
 * negativo (SALDO_ULTRAPASSOU_LIMITE) e de volta ao positivo (SALDO_POSITIVO), mensagem de chat (CHAT,
 * "MensagemChat", "TipoChat"), Pix (PIX, "Pix"), follow up de objeto perdido (FOLLOW_UP,
 * "FollowUpObjetos", "SolicitacaoID" da devolução) e alerta (ALERTA, "Indicador": alertas não lidos).
 * Os objetos vêm em JSON, como nas respostas da web API.
 */
public class FcmService extends FirebaseMessagingService {

    private static final String TAG = FcmService.class.getSimpleName();

    @Override
    public void onNewToken(@NonNull String token) {
        // O login envia o FCM_ID; com o prestador já logado, a VerificarFcmService o atualiza.
        SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).edit().putString("FCM_ID", token).commit();
        VerificarFcmService.enqueueWork(this, new Intent(this, VerificarFcmService.class));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String tipo = data.get("Tipo");
        LogUtil.d(TAG, "onMessageReceived: " + tipo);

        // Dates inside the payloads must follow this pattern exactly, with no zone and no fraction
        // of a second; other date forms do not parse.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Como na MapsFragment: com o app à vista (ou podendo abrir sobre os outros) a tela abre já;
        // do contrário, a NotificationService toca e notifica até ser tocada.
        boolean abrirTela = MyLifecycleHandler.isApplicationInForeground() || AppUtil.canDrawOverlays(this);

        // String.valueOf turns a missing Tipo into the text "null". That text matches no case, so
        // switching on the value never throws a NullPointerException.
        switch (String.valueOf(tipo)) {
            case "ACEITAR":
                SolicitacaoPush objSolicitacaoPush = gson.fromJson(data.get("SolicitacaoPush"), SolicitacaoPush.class);
                // The offer is decoded first in both branches, so the screen and the notification
                // carry the same SolicitacaoPush object.
                if (abrirTela)
                    startActivity(new Intent(this, AceitarActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(SolicitacaoPush.EXTRA_KEY, objSolicitacaoPush));
                else
                    NotificationService.startAceitar(this, objSolicitacaoPush);
                break;

            case "CANCELAR":
            case "TRAJETO":
                // O mapa larga já a corrida cancelada, e a sua consulta de status não avisa outra vez.
                if (tipo.equals("CANCELAR"))
                    broadcastManager.sendBroadcast(new Intent("ACTION_ATUALIZAR_SOLICITACAO_CANCELADO"));
                // mCreated means a cancel screen already exists. The CANCELAR broadcast above is
                // still sent, so the map drops the ride, but no second screen or notification is
                // raised.
                if (CanceladoActivity.mCreated)
                    break;
                // Long.parseLong throws on a missing or non-numeric StatusSolicitacaoID, which
                // ends the handling of this message. TRAJETO carries no such ID and uses 0.
                long statusSolicitacaoID = tipo.equals("CANCELAR") ? Long.parseLong(data.get("StatusSolicitacaoID")) : 0;
                if (abrirTela)
                    startActivity(new Intent(this, CanceladoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("EXTRA_IDENTIFICADOR", tipo.equals("CANCELAR") ? "CA" : "AT")
                            .putExtra("EXTRA_STATUS_SOLICITACAO_ID", statusSolicitacaoID));
                else if (tipo.equals("CANCELAR"))
                    NotificationService.startCancelar(this, statusSolicitacaoID);
                else
                    NotificationService.startTrajeto(this);
                break;

            case "SOLICITACAO_ATUALIZADA":
                // This payload is decoded with the class's own decodeJson, not with the Gson built
                // above, so the date pattern there does not apply to it.
                broadcastManager.sendBroadcast(new Intent("ACTION_ATUALIZAR_SOLICITACAO")
                        .putExtra(SolicitacaoPrestador.EXTRA_KEY, SolicitacaoPrestador.decodeJson(data.get("SolicitacaoPrestador"))));
                break;

            case "SALDO_ULTRAPASSOU_LIMITE":
            case "SALDO_POSITIVO":
                // Guardado como o login guarda, para o mapa aberto depois mostrar o mesmo aviso.
                SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("ABAIXO_LIMITE_NEGATIVO", tipo.equals("SALDO_ULTRAPASSOU_LIMITE")).commit();
                broadcastManager.sendBroadcast(new Intent(tipo.equals("SALDO_POSITIVO")
                        ? "ACTION_PRESTADOR_SALDO_POSITIVO" : "ACTION_PRESTADOR_SALDO_ULTRAPASSOU_LIMITE"));
                break;

            case "CHAT":
                MensagemChat objMensagemChat = gson.fromJson(data.get("MensagemChat"), MensagemChat.class);
                // The chat service is started for every message, while the broadcast only reaches
                // receivers that are registered at that moment.
                startService(new Intent(this, RecebeuMensagemChatService.class).putExtra(MensagemChat.EXTRA_KEY, objMensagemChat));
                broadcastManager.sendBroadcast(new Intent("ACTION_CHAT_MENSAGEM")
                        .putExtra(MensagemChat.EXTRA_KEY, objMensagemChat)
                        .putExtra(ChatActivity.EXTRA_CHAT_TIPO, Integer.parseInt(data.get("TipoChat"))));
                break;

            case "PIX":
                broadcastManager.sendBroadcast(new Intent("ACTION_ATUALIZAR_PIX").putExtra(Pix.EXTRA_KEY, Pix.decodeJson(data.get("Pix"))));
                break;

            case "FOLLOW_UP":
                FollowUpObjetos objFollowUpObjetos = gson.fromJson(data.get("FollowUpObjetos"), FollowUpObjetos.class);
                broadcastManager.sendBroadcast(new Intent("ACTION_FOLLOW_UP").putExtra(FollowUpObjetos.EXTRA_KEY, objFollowUpObjetos));
                // Com a devolução fora da vista, a notificação 2 a abre (a tela a apaga no onResume).
                if (!DevolucaoDetalheActivity.mResume)
                    NotificationUtil.sendNotification(this, "service_channel_id", 2, R.drawable.ic_notification,
                            getString(R.string.nav_menu_devolucao), objFollowUpObjetos.getObservacao(), false,
                            new Intent(this, DevolucaoDetalheActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("EXTRA_SOLICITACAO_ID", Long.parseLong(data.get("SolicitacaoID"))));
                break;

            case "ALERTA":
                SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).edit()
                        .putInt("ALERTA_NOTIFICACAO_INDICADOR", Integer.parseInt(data.get("Indicador"))).commit();
                broadcastManager.sendBroadcast(new Intent("ACTION_ALERTA_NOTIFICACAO_INDICADOR"));
                break;
        }
    }
}
