/*
 * Checks that NotificationService still shows a notification queued after the driver opened an
 * earlier one. tratarEAbrir runs onHandleIntent on its own thread, as an IntentService worker
 * would, and polls the shadow NotificationManager for the expected id. It then opens the
 * notification by passing its content Intent to breakLoop, so the handling thread can return
 * before the next request starts.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceLoopTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);

    /** Trata o pedido como o IntentService faz (fora da main thread) e, quando a notificação sai, a abre. */
    private void tratarEAbrir(final NotificationService service, final Intent pedido, int notificationId) throws Exception {
        Thread fila = new Thread(() -> service.onHandleIntent(pedido));
        fila.start();
        Notification notificacao = null;
        // Polls every 10 ms, at most 300 times, which gives the notification about 3 seconds to
        // appear before the assertion fails.
        for (int i = 0; i < 300 && notificacao == null; i++) {
            Thread.sleep(10);
            notificacao = shadowOf(manager).getNotification(notificationId);
        }
        assertNotNull("a notificação não foi mostrada", notificacao);
        // A tela aberta pela notificação interrompe o laço (CanceladoActivity/AceitarActivity: breakLoop)
        NotificationService.breakLoop(app, shadowOf(notificacao.contentIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most 5 s for onHandleIntent to return, so the second request is not handled
        // while the first is still looping.
        fila.join(5000);
    }

    @Test
    public void aNotificationQueuedAfterOneTheDriverOpenedIsStillShown() throws Exception {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

        tratarEAbrir(service, new Intent().putExtra(NotificationService.EXTRA_NOTIFICATION_TYPE, NotificationService.TYPE_TRAJETO), 93);
        tratarEAbrir(service, new Intent().putExtra(NotificationService.EXTRA_NOTIFICATION_TYPE, NotificationService.TYPE_CANCELAR)
                .putExtra("EXTRA_STATUS_SOLICITACAO_ID", 6L), 92);
    }
}
