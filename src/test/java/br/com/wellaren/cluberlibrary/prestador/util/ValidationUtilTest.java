/*
 * Checks ValidationUtil's document, e-mail and phone rules with accepted and rejected inputs. A
 * CPF or CNPJ must pass with and without its mask. It must fail when only its last check digit
 * changes, when all its digits are equal, or when it has the wrong length. Phones are expected to
 * need a valid area code and, at nine digits, a leading 9.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilTest {

    @Test
    public void cpfAndCnpjNeedTheirCheckDigits() {
        assertTrue(ValidationUtil.isValidDocument("529.982.247-25"));
        // The bare digits pass too, so the mask does not take part in the check.
        assertTrue(ValidationUtil.isValidDocument("52998224725"));
        // Only the last check digit differs from the valid number above.
        assertFalse(ValidationUtil.isValidDocument("529.982.247-24"));
        // The checksum alone accepts this number: with all ones the weighted sums are 54 and 65,
        // and 540 mod 11 and 650 mod 11 both give 1. So the rejection must come from a separate
        // repeated-digit rule.
        assertFalse(ValidationUtil.isValidDocument("111.111.111-11"));
        // Ten digits matches neither the 11 of a CPF nor the 14 of a CNPJ.
        assertFalse(ValidationUtil.isValidDocument("5299822472"));

        assertTrue(ValidationUtil.isValidDocument("11.222.333/0001-81"));
        assertTrue(ValidationUtil.isValidDocument("11222333000181"));
        assertFalse(ValidationUtil.isValidDocument("11.222.333/0001-80"));
        // All zeros also satisfies the checksum (every sum is 0), so this too rests on the
        // repeated-digit rule.
        assertFalse(ValidationUtil.isValidDocument("00.000.000/0000-00"));
    }

    @Test
    public void emailAndPhoneRules() {
        assertTrue(ValidationUtil.isValidEmail("motorista@exemplo.com.br"));
        assertFalse(ValidationUtil.isValidEmail("motorista@"));
        assertFalse(ValidationUtil.isValidEmail("motorista exemplo.com"));

        assertTrue(ValidationUtil.isValidTelefone("(11) 98765-4321"));
        assertTrue(ValidationUtil.isValidTelefone("1133334444"));
        // Nine digits starting with 8 is rejected, while the same length starting with 9 passes
        // above.
        assertFalse(ValidationUtil.isValidTelefone("(11) 88765-4321"));
        // An area code starting with 0 is refused.
        assertFalse(ValidationUtil.isValidTelefone("(01) 3333-4444"));
        // A number without an area code is refused.
        assertFalse(ValidationUtil.isValidTelefone("98765-4321"));
    }
}
