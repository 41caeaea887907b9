/*
 * Drives a NumericEditText with two decimal places under a pt-BR locale. Every NumericValueWatcher
 * callback is recorded, in order, in a single list. Each test can then assert both the text shown
 * and the exact sequence of value and clear events. Typing shifts digits in as cents. Values set
 * in code are shown padded to two decimals, and clearing either reports an empty field or falls
 * back to a default value.
 */
package br.com.wellaren.cluberlibrary.prestador.view;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;

/** O campo de valor (troco, valor combinado): dígitos entram pela direita, nas casas decimais pedidas. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class NumericEditTextTest {

    private NumericEditText campo;
    /**
     * Holds Double values from onChanged and the string "vazio" from onCleared, so one list keeps
     * both kinds in the order they happened. JUnit makes a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<Object> avisos = new ArrayList<>();

    @Before
    public void setUp() {
        Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
        campo = new NumericEditText(tela);
        // Como TrocoOnlineActivity e ValorCombinadoDialogFragment fazem
        campo.setDecimalPlaces(2);
        campo.addNumericValueChangedListener(new NumericEditText.NumericValueWatcher() {
            @Override
            public void onChanged(double value) {
                avisos.add(value);
            }

            @Override
            public void onCleared() {
                avisos.add("vazio");
            }
        });
    }

    @Test
    public void typedDigitsShiftInFromTheRight() {
        // On current Java, split("") gives one single-character string per digit, so each append
        // fires the watcher once.
        for (String digito : "12345".split(""))
            campo.append(digito);

        assertEquals("123,45", campo.getText().toString());
        // Each new digit shifts the value one decimal place: 1 gives 0.01, 12 gives 0.12, and so
        // on up to 12345, which gives 123.45. The Double elements must equal these literals
        // exactly.
        assertEquals(Arrays.<Object>asList(0.01, 0.12, 1.23, 12.34, 123.45), avisos);
        campo.append("6");
        // The pt-BR qualifier makes '.' the thousands separator and ',' the decimal one, so 123456
        // cents shows as 1.234,56.
        assertEquals("1.234,56", campo.getText().toString());
        assertEquals(1234.56, campo.getNumericValue(), 1e-9);

        // Uma segunda vírgula é recusada
        campo.append(",");
        assertEquals("1.234,56", campo.getText().toString());
    }

    @Test
    public void valuesSetByTheScreenAreShownWithTheDecimalPlacesAndEmptyingTells() {
        campo.setNumericValue(7.5);
        // 7.5 is padded to the two decimal places set in setUp.
        assertEquals("7,50", campo.getText().toString());
        assertEquals(7.5, campo.getNumericValue(), 1e-9);

        campo.getText().clear();
        // Only the clear event is recorded, so setNumericValue(7.5) above fired no onChanged;
        // emptying the text fires onCleared.
        assertEquals(Arrays.<Object>asList("vazio"), avisos);
        // JUnit counts NaN as equal to NaN, so a delta of 0 still passes when the emptied field
        // reports NaN.
        assertEquals(Double.NaN, campo.getNumericValue(), 0);

        // With a default set, clear() shows the default as "0,00" under pt-BR and reports it
        // through onChanged(0.0) instead of onCleared. As the list shows, setNumericValue(3) again
        // notifies nothing.
        campo.setDefaultNumericValue(0, "%.2f");
        campo.setNumericValue(3);
        campo.clear();
        assertEquals("0,00", campo.getText().toString());
        assertEquals(Arrays.<Object>asList("vazio", 0.0), avisos);
    }
}
