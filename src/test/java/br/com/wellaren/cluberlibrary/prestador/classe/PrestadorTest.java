/*
 * Checks the session rules of Prestador against the app's SharedPreferences. login stores the
 * provider's id, name and flags, starts NavigationActivity, finishes the login screen and sets an
 * alarm for the end of the prepaid period. logout clears those keys and the alarm and returns to
 * LoginActivity with the given message. isSuspensaoPunicao is tried on suspensions that are
 * running, open-ended, already ended, not yet begun and null.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class PrestadorTest {

    /**
     * One day in milliseconds, 86,400,000, computed as a long.
     */
    private static final long DIA = 24 * 60 * 60 * 1000L;

    /**
     * Formats a time the way the web API's date strings look, in the default zone and without
     * milliseconds, so values compare only to the second.
     */
    private static String web(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(millis));
    }

    @Test
    public void loginKeepsTheProviderForTheAppsStartAndLogoutForgetsIt() {
        // A plain Activity is enough as the screen; its shadow shows the started Intent and
        // isFinishing shows the finish.
        Activity telaLogin = Robolectric.buildActivity(Activity.class).create().get();
        SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(telaLogin);

        // An expiration three days ahead means the prepaid period is still running, which is what
        // the alarm check below needs.
        Prestador.decodeJson("{\"PrestadorID\":42,\"PrestadorNome\":\"Ana\",\"Aprovado\":true,\"Ativo\":true,"
                + "\"DataHoraExpiracaoPeriodicidade\":\"" + web(System.currentTimeMillis() + 3 * DIA) + "\"}").login(telaLogin);

        assertEquals(42, prefs.getLong("USUARIO_ID", 0));
        assertEquals("Ana", prefs.getString("NOME", ""));
        assertTrue(prefs.getBoolean("APROVADO", false));
        assertTrue(prefs.getBoolean("PRESTADOR_ATIVO", false));
        // The default of true makes this pass only if false was written.
        assertFalse(prefs.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", true));
        Intent principal = shadowOf(telaLogin).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), principal.getComponent().getClassName());
        assertTrue(telaLogin.isFinishing());
        // The running prepaid period gets an alarm at its end.
        assertNotNull(shadowOf((AlarmManager) telaLogin.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // A second activity with the same application preferences acts as the main screen that
        // logs out.
        Activity telaPrincipal = Robolectric.buildActivity(Activity.class).create().get();
        Prestador.logout(telaPrincipal, "Conectado em outro aparelho");

        // After logout USUARIO_ID reads 0, the same as an app where nobody ever logged in.
        assertEquals(0, prefs.getLong("USUARIO_ID", 0));
        assertFalse(prefs.contains("NOME"));
        assertNull(shadowOf((AlarmManager) telaLogin.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Intent login = shadowOf(telaPrincipal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Conectado em outro aparelho", login.getStringExtra(LoginActivity.EXTRA_MESSAGE));
    }

    @Test
    public void aSuspensionIsInForceFromItsStartUntilItsEnd() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(context);
        long agora = System.currentTimeMillis();

        // A suspension that began one day ago and ends one day from now is in force; its end is
        // stored and formats back to the string sent.
        String fim = web(agora + DIA);
        assertTrue(Prestador.isSuspensaoPunicao(context, SuspensaoHist.decodeJson(
                "{\"DataHoraInicio\":\"" + web(agora - DIA) + "\",\"DataHoraFim\":\"" + fim + "\"}")));
        assertTrue(prefs.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false));
        assertEquals(fim, web(prefs.getLong("PRESTADOR_SUSPENSAO_DATAHORAFIM", 0)));

        // Without an end it lasts until lifted, and no end time is stored.
        assertTrue(Prestador.isSuspensaoPunicao(context, SuspensaoHist.decodeJson("{\"DataHoraInicio\":\"" + web(agora - DIA) + "\"}")));
        // The default of -1 shows the key now holds 0 instead of being absent.
        assertEquals(0, prefs.getLong("PRESTADOR_SUSPENSAO_DATAHORAFIM", -1));

        // An end already past, or a start still a day away, is not in force.
        assertFalse(Prestador.isSuspensaoPunicao(context, SuspensaoHist.decodeJson("{\"DataHoraFim\":\"" + web(agora - DIA) + "\"}")));
        assertFalse(Prestador.isSuspensaoPunicao(context, SuspensaoHist.decodeJson("{\"DataHoraInicio\":\"" + web(agora + DIA) + "\"}")));
        // The default of true shows the flag was written back to false.
        assertFalse(prefs.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", true));
        // For the JSON literal null the answer is also false.
        assertFalse(Prestador.isSuspensaoPunicao(context, SuspensaoHist.decodeJson("null")));
    }
}
