/*
 * Robolectric tests of the opening screen: with location granted it finishes at once, starts
 * ManutencaoStatusService and opens LoginActivity or NavigationActivity depending on a stored
 * USUARIO_ID; on a new install it asks for location first, and the test then follows the position
 * through the contact screen and the map to the prestador entry in WebApiStandIn's state. Each
 * next screen is built from the intent the previous one started, and asynchronous results are
 * awaited with TesteApp.esperar.
 */
package br.com.wellaren.cluberlibrary.prestador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;
import java.util.function.Predicate;

import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.ui.FaleConoscoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppOpenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the whole creation lifecycle, requires the screen to finish itself, and returns the
     * class name of the activity it started; each call consumes one started intent.
     */
    private static String abrir() {
        AppOpenActivity tela = Robolectric.buildActivity(AppOpenActivity.class).setup().get();
        assertTrue(tela.isFinishing());
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startsTheMaintenanceCheckAndOpensLoginOrTheMainScreen() {
        // Granted up front so the screen does not stop to request them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        assertEquals(LoginActivity.class.getName(), abrir());
        // Service starts are recorded apart from activity starts, so this can be checked after
        // abrir consumed the activity.
        assertEquals(ManutencaoStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Prestador.login guarda o USUARIO_ID do prestador logado.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putLong("USUARIO_ID", 7).commit();
        // Same application and preferences as the first call, so only the stored id changes the
        // destination.
        assertEquals(NavigationActivity.class.getName(), abrir());
    }

    @Test
    public void instalacaoNovaPedeALocalizacaoEComElaOFaleConoscoEOMapaAFazemUso() throws Exception {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled on the LocationManager shadow before any screen asks for a
        // position.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TesteApp.iniciarWebApi();
        AppOpenActivity tela = Robolectric.buildActivity(AppOpenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        // No permission was granted in this test, so the screen requests them, fine location among
        // them.
        assertTrue(Arrays.asList(pedido.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // só o pedido ao Android: a tela ainda não segue
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tela).getNextStartedActivity().getAction());
        // After get consumed the permission request, nothing else was started.
        assertNull(shadowOf(tela).peekNextStartedActivity());

        TesteApp.permitir(tela);
        // The login screen is built from the intent the opening screen started once permission was
        // given.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();

        // o fale conosco do login acha a filial da cidade pela posição
        TextView link = login.findViewById(R.id.login_btn_fale_conosco);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // The span's click started FaleConoscoActivity, and its intent builds the next screen.
        FaleConoscoActivity fale = Robolectric.buildActivity(FaleConoscoActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The position is set only after the screen opens, and esperar polls until the contact
        // layout shows.
        TesteApp.posicao(-23.561414, -46.655881);
        TesteApp.esperar(() -> fale.findViewById(R.id.fale_conosco_btn_layout).getVisibility() == View.VISIBLE);
        assertEquals("1140040000", ((TextView) fale.findViewById(R.id.fale_conosco_text_telefone_contato)).getText().toString());

        // o mapa recebe a posição, e "Ficar disponível" leva o prestador e a posição ao servidor
        // (depois da consulta inicial do prestador: a tela manda a versão em seguida a ela)
        NavigationActivity principal = Robolectric.buildActivity(NavigationActivity.class, TesteApp.entrar()).setup().visible().get();
        // Waits until the main screen has put MapsFragment in content_frame before using its
        // button.
        TesteApp.esperar(() -> principal.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapsFragment);
        TesteApp.esperar(() -> noServidor(p -> p.has("Versao")));
        TesteApp.posicao(-23.561414, -46.655881);
        ((MapsFragment) principal.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getView().findViewById(R.id.maps_btn_ativar).performClick();
        // Passes only once the stored prestador is active and its Latitude equals the position set
        // just before the click.
        TesteApp.esperar(() -> noServidor(p -> p.get("Ativo").getAsBoolean() && p.has("Latitude") && p.get("Latitude").getAsDouble() == -23.561414));
        WebApiStandIn.stop();
    }

    /**
     * Tests only the first entry of the Prestador array, holding the state object's monitor while
     * the predicate reads it.
     */
    private static boolean noServidor(Predicate<JsonObject> prestador) {
        synchronized (WebApiStandIn.estado()) {
            return prestador.test(WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject());
        }
    }
}
