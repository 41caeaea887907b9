/*
 * Shows that DateEditText takes its value from the DatePickerDialog it opens on click. The field
 * is built inside a Robolectric activity and drawn twice, to prove that drawing does not schedule
 * another layout. The test then picks a day in the dialog and confirms it. It expects the field
 * text to be AppUtil.formatDate of that day and the listener to receive the same day.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

/** O filtro de data dos extratos: só se preenche pelo calendário. */
@RunWith(RobolectricTestRunner.class)
public class DateEditTextTest {

    @Test
    public void aDatePickedInTheCalendarIsWrittenAndHandedToTheScreen() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        DateEditText campo = new DateEditText(tela);
        tela.setContentView(campo);
        // Idling runs the pending layout pass, so the field has a width before the bitmap is made
        // from it.
        shadowOf(Looper.getMainLooper()).idle();
        final List<Date> escolhidas = new ArrayList<>();
        campo.setOnDateSelectedListener((view, date) -> escolhidas.add(date));

        // Desenhado, o campo não pede outro desenho nem outro layout (senão redesenha sem parar)
        Bitmap bitmap = Bitmap.createBitmap(campo.getWidth(), Math.max(1, campo.getHeight()), Bitmap.Config.ARGB_8888);
        // createBitmap throws on a zero size, which is why the height is forced to at least 1; the
        // width relies on the layout pass above.
        campo.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
        // This second draw comes without idling afterwards, so any requestLayout it made would
        // still be pending when isLayoutRequested is read.
        campo.draw(new Canvas(bitmap));
        assertFalse(campo.isLayoutRequested());
        // A non-focusable field can't take keyboard input, leaving the click below as the only way
        // to fill it.
        assertFalse(campo.isFocusable());

        campo.performClick();
        // The click opens the dialog; the cast fails the test if the latest dialog is not a
        // DatePickerDialog.
        DatePickerDialog calendario = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Calendar months are zero-based, so MAY is 4.
        calendario.updateDate(2024, Calendar.MAY, 10);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything the positive button posted run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        Date data = new GregorianCalendar(2024, Calendar.MAY, 10).getTime();
        assertEquals(AppUtil.formatDate(data), campo.getText().toString());
        // Both dates are compared as formatDateWeb strings rather than with Date.equals, so only
        // what that format keeps has to match.
        assertEquals(AppUtil.formatDateWeb(data), AppUtil.formatDateWeb(escolhidas.get(0)));
    }
}
