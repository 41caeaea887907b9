/*
 * Schedules a one-shot alarm for the next change between day and night, at 6:00 or 18:00 device
 * time, and cancels it through an equal PendingIntent. When the alarm fires, MapsStyleReceiver
 * turns it into the local broadcast "ACTION_MAPS_STYLE". Each alarm fires only once, so
 * setMapsStyleAlarm must be called again after each delivery to keep the cycle going.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;

/**
 * Alarme da troca de estilo do mapa no modo automático: dispara na próxima virada entre dia
 * (6h) e noite (18h) e avisa o mapa com o broadcast local "ACTION_MAPS_STYLE" (o mapa então
 * aplica o estilo e agenda o alarme seguinte).
 */
public class AlarmUtil {

    private static final int HORA_DIA = 6;
    private static final int HORA_NOITE = 18;

    /**
     * Example: at 14:30 the hour is 14, so the target is 18:00 today; at 23:10 it is 06:00
     * tomorrow; at exactly 06:00 it is 18:00, never the current instant.
     */
    public static void setMapsStyleAlarm(Context context) {
        Calendar proxima = Calendar.getInstance();
        int hora = proxima.get(Calendar.HOUR_OF_DAY);
        if (hora < HORA_DIA) {
            proxima.set(Calendar.HOUR_OF_DAY, HORA_DIA);
        } else if (hora < HORA_NOITE) {
            proxima.set(Calendar.HOUR_OF_DAY, HORA_NOITE);
        } else {
            // The day is added before the hour is set, so Calendar rolls over the month and year,
            // for example from the last day of a month to the first of the next.
            proxima.add(Calendar.DATE, 1);
            proxima.set(Calendar.HOUR_OF_DAY, HORA_DIA);
        }
        // Zeroing minutes, seconds and milliseconds puts the trigger at the top of the hour;
        // without it the alarm would keep the current minute.
        proxima.set(Calendar.MINUTE, 0);
        proxima.set(Calendar.SECOND, 0);
        proxima.set(Calendar.MILLISECOND, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device, and on newer Android versions set is not exact, so
        // delivery can come later than the target.
        alarmManager.set(AlarmManager.RTC, proxima.getTimeInMillis(), mapsStylePendingIntent(context));
    }

    public static void cancelMapsStyleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(mapsStylePendingIntent(context));
    }

    /**
     * Request code 0 and the same explicit Intent always give an equal PendingIntent; that lets
     * cancel find the alarm set earlier and makes a new set replace it instead of adding a second
     * one.
     */
    private static PendingIntent mapsStylePendingIntent(Context context) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The flag is added only from API 23, the level where the constant exists.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, 0, new Intent(context, MapsStyleReceiver.class), flags);
    }

    /** Recebe o alarme e repassa ao mapa. Declarado no manifest. */
    public static class MapsStyleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent as a local broadcast, so only receivers registered with LocalBroadcastManager
            // in this app's process get it.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("ACTION_MAPS_STYLE"));
        }
    }
}
