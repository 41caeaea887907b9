/*
 * Walks the floating icon end to end. With a logged-in, approved user and a bound GPS service,
 * NavigationActivity shows MapsFragment. Turning the preference on in ConfigActivity makes
 * FloatingWidgetService start, and the service adds its view to the window manager. A tap on that
 * view while the app is in background opens AppOpenActivity in a new task, and turning the
 * preference off again stops the service. Each step needs the state the previous one left, so the
 * order of calls matters.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.AppOpenActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.ui.ConfigActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** O ícone flutuante: ligado nas configurações, aparece sobre os outros apps e, tocado, traz o app de volta. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        WebApiStandIn.stop();
    }

    @Test
    public void iconeFlutuanteLigadoNasConfiguracoesTrazOAppDeVolta() throws Exception {
        TesteApp.iniciarWebApi();
        // Stored before any screen is built: user id 1, approved.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putLong("USUARIO_ID", 1).putBoolean("APROVADO", true).commit();
        GpsServiceBind gps = Robolectric.buildService(GpsServiceBind.class).create().get();
        // Registers the binder so any bindService for GpsServiceBind receives the onBind result of
        // this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsServiceBind.class), gps.onBind(new Intent()));
        ActivityController<NavigationActivity> navigation = Robolectric.buildActivity(NavigationActivity.class).setup();
        // Waits until the fragment in content_frame is a MapsFragment, the screen whose preference
        // listener starts the service.
        TesteApp.esperar(() -> navigation.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapsFragment);

        // Configurações: liga o ícone flutuante; o mapa, que escuta, inicia o serviço.
        ActivityController<ConfigActivity> config = Robolectric.buildActivity(ConfigActivity.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) config.get().getFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference iconeFlutuante = (CheckBoxPreference) fragment.findPreference(app.getString(R.string.pref_icone_flutuante_key));
        // performClick toggles and saves the checkbox; idling the looper lets the listener run and
        // start the service.
        iconeFlutuante.performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Skips other services started meanwhile; if the list runs out, getNextStartedService
        // gives null and the loop throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(FloatingWidgetService.class.getName()));

        // Overlay permission is granted before create, so the service can add its window.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<FloatingWidgetService> servico = Robolectric.buildService(FloatingWidgetService.class, intent).create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) servico.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> janelas = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The icon comes from the last view added to the window manager, the one this service just
        // added.
        View icone = janelas.get(janelas.size() - 1).findViewById(R.id.floating_widget_view);

        // O usuário sai do app (as telas de testes anteriores também ficam para trás) e toca no ícone.
        config.pause().stop();
        navigation.pause().stop();
        // Same loop as in setUp elsewhere: forces the background state, however many screens are
        // still counted as started.
        while (MyLifecycleHandler.isApplicationInForeground()) {
            new MyLifecycleHandler().onActivityStopped(null);
        }
        tocar(icone, MotionEvent.ACTION_DOWN, 100);
        // A press and release only 4 px apart (100 to 104) is expected to be taken as a tap, not a
        // drag.
        tocar(icone, MotionEvent.ACTION_UP, 104);
        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals(AppOpenActivity.class.getName(), aberta.getComponent().getClassName());
        // A context that is not an Activity must set FLAG_ACTIVITY_NEW_TASK to start an activity,
        // so the flag is checked.
        assertTrue((aberta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Desligado nas configurações, o ícone se fecha.
        iconeFlutuante.performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // isStoppedBySelf shows that the service called stopSelf once the preference turned off.
        assertTrue(shadowOf(servico.get()).isStoppedBySelf());
    }

    private static void tocar(View view, int action, float posicao) {
        long agora = SystemClock.uptimeMillis();
        // Down time and event time are both set to now, x and y both to posicao, and meta state to
        // 0.
        view.dispatchTouchEvent(MotionEvent.obtain(agora, agora, action, posicao, posicao, 0));
    }
}
