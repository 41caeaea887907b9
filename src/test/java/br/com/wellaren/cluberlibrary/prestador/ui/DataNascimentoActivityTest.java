/*
 * Checks that the birth-date screen refuses OK before a date is picked. Once the date picker has
 * set a date, the screen must finish with RESULT_OK and that date as text under
 * EXTRA_DATA_NASCIMENTO.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class DataNascimentoActivityTest {

    @Test
    public void devolveADataEscolhida() {
        DataNascimentoActivity tela = Robolectric.buildActivity(DataNascimentoActivity.class).setup().get();
        // The OK button uses the id cartao_token_btn_ok. Clicked with no date yet, it must leave
        // the screen open.
        tela.findViewById(R.id.cartao_token_btn_ok).performClick();
        assertFalse(tela.isFinishing());

        tela.findViewById(R.id.data_nascimento_edit).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker month is zero-based, so 4 is May, matching Calendar.MAY in the expected
        // value.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's listener posted to the main looper, so the date is in place
        // before OK is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.cartao_token_btn_ok).performClick();

        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The expected text comes from the same AppUtil.formatDate, so the test does not depend on
        // the exact format.
        assertEquals(AppUtil.formatDate(new GregorianCalendar(1990, Calendar.MAY, 20).getTime()), shadowOf(tela).getResultIntent().getStringExtra("EXTRA_DATA_NASCIMENTO"));
    }
}
