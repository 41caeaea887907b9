/*
 * Checks that the GPS calibration screen shows the accuracy of each fix and switches from the
 * calibrating status to the ready status once a fix is accurate enough. A GpsServiceBind is built
 * and registered with the shadow application, so the activity's bind receives this instance's
 * binder. The test can then push locations straight into the service through onLocationChanged and
 * read the screen's reaction.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;

@RunWith(RobolectricTestRunner.class)
public class CalibrarGpsActivityTest {

    /**
     * Builds a GPS fix at a fixed point with the current time; only the accuracy, in metres,
     * differs between the fixes a test sends.
     */
    private static Location posicao(float precisao) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
        location.setAccuracy(precisao);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void showsTheAccuracyUntilTheGpsIsCalibrated() {
        Application app = RuntimeEnvironment.getApplication();
        GpsServiceBind service = Robolectric.buildService(GpsServiceBind.class).create().get();
        // Must happen before the activity is built, so that its bind resolves to this very service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsServiceBind.class), service.onBind(new Intent()));

        CalibrarGpsActivity tela = Robolectric.buildActivity(CalibrarGpsActivity.class).setup().get();
        // Runs the queued bind callback on the main looper so the activity is connected before any
        // location arrives.
        shadowOf(Looper.getMainLooper()).idle();
        TextView precisao = tela.findViewById(R.id.calibrar_gps_text_precisao);
        TextView status = tela.findViewById(R.id.calibrar_gps_text_status);

        service.onLocationChanged(posicao(48.4f));
        // 48.4 is shown as 48, because the expected text is formatted from the int 48.
        assertEquals(tela.getString(R.string.calibrar_gps_precisao, 48), precisao.getText().toString());
        assertEquals(tela.getString(R.string.msg_calibrar_gps_calibrando), status.getText().toString());

        service.onLocationChanged(posicao(6f));
        assertEquals(tela.getString(R.string.calibrar_gps_precisao, 6), precisao.getText().toString());
        // A 6 m fix must change the status to ready, while 48 m kept it calibrating.
        assertEquals(tela.getString(R.string.msg_calibrar_gps_ok), status.getText().toString());
    }
}
