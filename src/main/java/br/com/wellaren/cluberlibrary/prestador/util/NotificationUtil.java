/*
 * Posts and removes notifications by id. sendNotification makes sure the channel exists on Android
 * 8 and later, wraps contentIntent in a PendingIntent keyed by the notification id, builds a
 * high-priority notification whose long text can expand, and posts it, logging instead of throwing
 * when the system refuses it; clearNotification cancels by the same id.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.wellaren.cluberlibrary.prestador.R;

public class NotificationUtil {

    /**
     * Mostra (ou substitui, pelo mesmo notificationId) uma notificação que abre contentIntent ao
     * ser tocada. O canal é criado na primeira vez (Android 8+).
     *
     * @param ongoing true: a notificação não pode ser dispensada pelo usuário
     */
    public static void sendNotification(Context context, String channelId, int notificationId, @DrawableRes int smallIcon,
                                        String title, String text, boolean ongoing, Intent contentIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created once with IMPORTANCE_HIGH; an existing channel is left as it
            // is, so later calls never change its name or importance.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(R.string.notificacao_canal_servico), NotificationManager.IMPORTANCE_HIGH));
            }
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with those of
        // contentIntent; FLAG_IMMUTABLE, available from Android 6, is needed because Android 12
        // and later require the mutability to be declared.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // notificationId is also the request code, so each notification id keeps its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, contentIntent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(!ongoing)
                .setOngoing(ongoing);

        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        } catch (SecurityException e) {
            // Android 13+: sem a permissão POST_NOTIFICATIONS a notificação não é mostrada
            LogUtil.w("NotificationUtil", "sendNotification: " + e.getMessage());
        }
    }

    public static void clearNotification(int notificationId, Context context) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
