/*
 * Robolectric tests for GpsServiceBind as a bound client would use it. setUp grants fine-location
 * permission, enables the GPS provider on the shadow LocationManager, creates the service and
 * takes the instance from its binder. simular feeds each fix in by passing the coordinates to
 * TesteApp.posicao and then draining the main looper, so listener callbacks have run before any
 * assertion. One test covers dispatch to listeners, removal during dispatch and the stored latest
 * fix. The other covers the last-known fallback before any fix arrives. Each test destroys the
 * controller at its end.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.TesteApp;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceBindTest {

    private ShadowLocationManager shadowLocationManager;
    private ServiceController<GpsServiceBind> controller;
    private GpsServiceBind service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowLocationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        controller = Robolectric.buildService(GpsServiceBind.class).create();
        // The instance under test is the one behind the binder, the same object an Activity would
        // reach after bindService.
        service = ((GpsServiceBind.GpsServiceBinder) controller.get().onBind(new Intent())).getService();
    }

    private void simular(double latitude, double longitude) {
        // The service asks for at most one fix a second: let two seconds pass before each.
        TesteApp.posicao(latitude, longitude);
        // Idling runs everything queued on the main looper, so all listener calls for this fix are
        // done when simular returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handsEachNewFixToItsListenersAndKeepsTheLatest() {
        assertNull(service.getLocation());

        final List<Location> recebidas = new ArrayList<>();
        GpsServiceBind.GpsServiceBindListener listener = recebidas::add;
        // The map's listener removes itself from inside the callback; the others must still be
        // called.
        service.addListener(new GpsServiceBind.GpsServiceBindListener() {
            @Override
            public void onUpdateLocation(Location location) {
                service.removeListener(this);
            }
        });
        service.addListener(listener);

        simular(-23.50, -46.60);
        simular(-23.60, -46.70);

        // Both fixes reached the remaining listener even though the self-removing one dropped out
        // during the first dispatch; index 1 holds the second fix, -23.60.
        assertEquals(2, recebidas.size());
        assertEquals(-23.60, recebidas.get(1).getLatitude(), 1e-9);
        assertEquals(-46.70, service.getLocation().getLongitude(), 1e-9);
        assertEquals(-23.60, service.getLastLocation().getLatitude(), 1e-9);

        service.removeListener(listener);
        // After removal the third fix still replaces getLocation, but the list stays at 2.
        simular(-23.70, -46.80);

        assertEquals(2, recebidas.size());
        assertEquals(-23.70, service.getLocation().getLatitude(), 1e-9);

        controller.destroy();
    }

    @Test
    public void lastLocationFallsBackToTheProvidersLastKnownOneBeforeTheFirstFix() {
        Location conhecida = new Location(LocationManager.GPS_PROVIDER);
        conhecida.setLatitude(-22.90);
        conhecida.setLongitude(-43.20);
        conhecida.setTime(System.currentTimeMillis());
        // This is set after setUp already created the service, so the test expects getLastLocation
        // to read the provider when it is called.
        shadowLocationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, conhecida);

        assertNull(service.getLocation());
        assertEquals(-22.90, service.getLastLocation().getLatitude(), 1e-9);

        controller.destroy();
    }
}
