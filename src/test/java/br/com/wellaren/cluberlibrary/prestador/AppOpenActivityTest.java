package br.com.wellaren.cluberlibrary.prestador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class AppOpenActivityTest {

    private static String abrir() {
        AppOpenActivity tela = Robolectric.buildActivity(AppOpenActivity.class).setup().get();
        assertTrue(tela.isFinishing());
        return shadowOf(tela).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startsTheMaintenanceCheckAndOpensLoginOrTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();

        assertEquals(LoginActivity.class.getName(), abrir());
        assertEquals(ManutencaoStatusService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Prestador.login guarda o USUARIO_ID do prestador logado.
        SharedPreferencesUtil.getAppSharedPreferences(app).edit().putLong("USUARIO_ID", 7).commit();
        assertEquals(NavigationActivity.class.getName(), abrir());
    }
}
