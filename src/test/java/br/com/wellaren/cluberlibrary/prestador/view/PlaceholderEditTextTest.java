/*
 * Checks that PlaceholderEditText reads R.attr.placeholder from its attributes and shows it as the
 * hint only while it holds focus. A plain EditText sits beside it so that focus has somewhere to
 * move, and the hint is read before and after focus leaves.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.wellaren.cluberlibrary.prestador.R;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderEditTextTest {

    @Test
    public void thePlaceholderFromTheLayoutShowsOnlyWhileTheFieldHasFocus() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric's attribute set stands in for the XML attribute a layout would pass.
        PlaceholderEditText campo = new PlaceholderEditText(tela, Robolectric.buildAttributeSet().addAttribute(R.attr.placeholder, "00000-000").build());
        // The second field exists only to take focus away from the first one.
        EditText outro = new EditText(tela);
        LinearLayout layout = new LinearLayout(tela);
        layout.addView(campo);
        layout.addView(outro);
        tela.setContentView(layout);

        campo.requestFocus();
        assertEquals("00000-000", String.valueOf(campo.getHint()));
        outro.requestFocus();
        // String.valueOf turns a null hint into "null", so this fails if the hint becomes null
        // rather than empty.
        assertEquals("", String.valueOf(campo.getHint()));
    }
}
