/*
 * Shared helpers for the Robolectric tests. iniciarWebApi clears process-wide singletons and
 * static flags left by an earlier test, starts WebApiStandIn, points the app at its URL and lets
 * binding to GpsServiceBind succeed. The other helpers act as the user (typing, granting
 * permissions, logging in) and as the device (a GPS fix). esperar pumps the main looper until an
 * answer from the web API has come in. Tests call iniciarWebApi before building any screen, so the
 * screens meet the cleared state.
 */
package br.com.wellaren.cluberlibrary.prestador;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.wellaren.cluberlibrary.prestador.db.AppRoomDatabase;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.FloatingWidgetService;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.ui.AceitarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CanceladoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/** Apoio dos testes: o stand-in da web API, a espera pelas respostas e a entrada do motorista semeado. */
public class TesteApp {

    /**
     * Credentials of the provider seeded in the web API's data; both entrar and AppStart type
     * these into the login screen.
     */
    public static final String LOGIN = "motorista@exemplo.com";
    public static final String SENHA = "senha123";

    /**
     * Sobe o stand-in (estado novo, de seed.json) e aponta o app para ele, como o app hospedeiro faz;
     * liga também o serviço de GPS que as telas vinculam (o Android faria isso no aparelho).
     * O banco local é um singleton do processo: o app novo abre o seu (o do teste anterior não é fechado,
     * pois uma thread dele ainda pode estar no meio de uma transação).
     */
    public static void iniciarWebApi() {
        try {
            // Setting the static INSTANCE to null makes the next database access build a new
            // database for this test's application.
            Field banco = AppRoomDatabase.class.getDeclaredField("INSTANCE");
            banco.setAccessible(true);
            banco.set(null, null);
            // a fila do Volley do teste anterior para: o que ela tinha a caminho não chega a este app
            Field volley = VolleyController.class.getDeclaredField("mInstance"), fila = VolleyController.class.getDeclaredField("mRequestQueue");
            volley.setAccessible(true);
            fila.setAccessible(true);
            // Only when an earlier queue exists: cancelAll with a filter that accepts every
            // request drops all queued requests, and stop ends its dispatcher threads, before the
            // singleton is cleared so the app builds a new queue.
            if (volley.get(null) != null) {
                ((RequestQueue) fila.get(volley.get(null))).cancelAll(request -> true);
                ((RequestQueue) fila.get(volley.get(null))).stop();
            }
            volley.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        limparEstadoEstatico();
        WebApiStandIn.start();
        // From here on, the app's requests go to this server's URL.
        AppApplication.get().setServerUrlWebservices(WebApiStandIn.url());
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's create step. Its binder from onBind is registered with
        // the shadow application, so any bindService call for GpsServiceBind connects to this
        // instance.
        GpsServiceBind gps = Robolectric.setupService(GpsServiceBind.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsServiceBind.class),
                gps.onBind(new Intent(app, GpsServiceBind.class)));
    }

    /**
     * O que fica em campos estáticos passa de um teste ao outro no mesmo processo: telas "abertas",
     * o app "em primeiro plano", o JobScheduler guardado pela JobIntentService de um app anterior e o
     * LocalBroadcastManager com os receivers das telas dele.
     */
    private static void limparEstadoEstatico() {
        // One chained assignment sets all three flags to false.
        AceitarActivity.mCreated = AceitarActivity.mError = AceitarActivity.mResumed = false;
        CanceladoActivity.mCreated = false;
        FloatingWidgetService.mCreated = false;
        // Repeats the stop callback until the handler no longer reports the app in the foreground,
        // whatever count the earlier test left behind.
        while (MyLifecycleHandler.isApplicationInForeground())
            new MyLifecycleHandler().onActivityStopped(null);
        try {
            // Clearing this map makes the next enqueue build a new enqueuer instead of reusing one
            // made for an earlier application.
            Field enfileiradores = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enfileiradores.setAccessible(true);
            ((Map<?, ?>) enfileiradores.get(null)).clear();
            Field difusor = LocalBroadcastManager.class.getDeclaredField("mInstance");
            difusor.setAccessible(true);
            // With the singleton null, LocalBroadcastManager.getInstance builds a new one, so
            // receivers registered by earlier screens are dropped.
            difusor.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** O usuário permite o que a tela pediu, e o Android responde a ela. */
    public static void permitir(Activity tela) {
        // If the screen made no request, pedido is null and the next line throws
        // NullPointerException.
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        // Granting at the application first makes later permission checks agree with the result
        // delivered below.
        shadowOf(tela.getApplication()).grantPermissions(pedido.requestedPermissions);
        // One PERMISSION_GRANTED per requested permission, in the same order; two requested
        // permissions give {GRANTED, GRANTED}.
        int[] dadas = new int[pedido.requestedPermissions.length];
        Arrays.fill(dadas, PackageManager.PERMISSION_GRANTED);
        tela.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, dadas);
    }

    /** Passam 2 s e o GPS do aparelho acha a posição. */
    public static void posicao(double lat, double lng) {
        // Moves the main looper's clock 2 s ahead, running anything the app scheduled in that span
        // before the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the elapsed-realtime nanos are set, so the fix carries the
        // current time on either clock.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix goes to the listeners registered with the shadow LocationManager.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Roda a main thread (onde o Volley entrega as respostas) até a condição valer, por até 15 s. */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // The deadline is in real time, not looper time, because the answers come over real HTTP
        // from other threads.
        long fim = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean() && System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives those threads time to post their answer before the next idle.
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition that turned true right at the deadline
        // still passes.
        assertTrue("a web API não respondeu a tempo", condicao.getAsBoolean());
    }

    /** Espera a tela abrir outra e devolve o Intent dela. */
    public static Intent esperarProximaTela(Activity activity) throws InterruptedException {
        final ShadowActivity shadow = shadowOf(activity);
        // peek leaves the Intent queued; only once it is there does the next line remove and
        // return it.
        esperar(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * The id must name an EditText in the current layout, or the cast or the setText call throws.
     */
    public static void digitar(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** Entra com o motorista semeado pela tela de login, como o usuário faz; devolve o Intent da tela principal. */
    public static Intent entrar() throws InterruptedException {
        // Built without visible(), unlike in AppStart, because nothing is drawn here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        digitar(login, R.id.login_edit_usuario, LOGIN);
        digitar(login, R.id.login_edit_senha, SENHA);
        login.findViewById(R.id.login_btn).performClick();
        Intent principal = esperarProximaTela(login);
        // A USUARIO_ID above 0 shows the login was stored, not only that a screen opened; 0 is the
        // default when the key is missing.
        assertTrue(SharedPreferencesUtil.getAppSharedPreferences(RuntimeEnvironment.getApplication()).getLong("USUARIO_ID", 0) > 0);
        return principal;
    }
}
