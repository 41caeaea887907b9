/*
 * Checks that the battery-optimization screen shows its third message with the app name filled in.
 * It also checks that the button starts the system battery-optimization settings for a result with
 * the screen's own request code.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import br.com.wellaren.cluberlibrary.prestador.R;

@RunWith(RobolectricTestRunner.class)
public class IgnorarOtimizacaoActivityTest {

    @Test
    public void levaAosAjustesDeOtimizacaoDeBateria() {
        IgnorarOtimizacaoActivity tela = Robolectric.buildActivity(IgnorarOtimizacaoActivity.class).setup().get();
        assertEquals(tela.getString(R.string.msg_ignorar_otimizacao_3, tela.getString(R.string.app_name)),
                ((TextView) tela.findViewById(R.id.ignorar_otimizacao_text_3)).getText().toString());
        tela.findViewById(R.id.ignorar_otimizacao_btn).performClick();
        ShadowActivity.IntentForResult ajustes = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, ajustes.intent.getAction());
        // 6570 must equal the request code the activity passes when it starts the settings screen,
        // so changing it on either side breaks this assertion.
        assertEquals(6570, ajustes.requestCode);
    }
}
