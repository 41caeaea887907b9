/*
 * Checks the alert shown for a cancelled ride or a changed route, opened with EXTRA_IDENTIFICADOR
 * and EXTRA_STATUS_SOLICITACAO_ID. Identifier CA with status 6 or 9 gives two different
 * cancellation messages, and AT gives the route-changed message. The OK button closes the screen.
 * abrir builds a new activity for every case, and mensagem reads its message text.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.wellaren.cluberlibrary.prestador.R;

/** O alerta de corrida cancelada ou de trajeto alterado, aberto com os extras do push / NotificationService. */
@RunWith(RobolectricTestRunner.class)
public class CanceladoActivityTest {

    @Before
    public void setUp() {
        // Chega com o telefone bloqueado (desbloqueado, o Robolectric não aceita o callback null do pedido de desbloqueio).
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    }

    private static CanceladoActivity abrir(String identificador, long status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanceladoActivity.class)
                .putExtra("EXTRA_IDENTIFICADOR", identificador).putExtra("EXTRA_STATUS_SOLICITACAO_ID", status);
        // Each call builds a new activity, so the three cases in the test never share a screen.
        return Robolectric.buildActivity(CanceladoActivity.class, intent).setup().get();
    }

    private static String mensagem(CanceladoActivity tela) {
        return ((TextView) tela.findViewById(R.id.cancelado_text_msg)).getText().toString();
    }

    @Test
    public void avisaOCancelamentoOuOTrajetoAlteradoEFechaNoOk() {
        CanceladoActivity tela = abrir("CA", 6);
        assertEquals(tela.getString(R.string.msg_cancelado_cliente), mensagem(tela));
        // mCreated is static, so it reflects any CanceladoActivity created in this process and not
        // only this instance.
        assertTrue(CanceladoActivity.mCreated);
        tela.findViewById(R.id.cancelado_btn_ok).performClick();
        // Pressing OK must finish the alert.
        assertTrue(tela.isFinishing());

        // The same CA identifier with status 9 selects a different message than status 6, and AT
        // ignores its status.
        assertEquals(tela.getString(R.string.msg_cancelado_adm), mensagem(abrir("CA", 9)));
        assertEquals(tela.getString(R.string.msg_trajeto_alterado), mensagem(abrir("AT", 0)));
    }
}
