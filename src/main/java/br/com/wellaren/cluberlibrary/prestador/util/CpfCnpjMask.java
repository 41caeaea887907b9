/*
 * Attaches MaskUtil's CPF/CNPJ mask to the EditText and returns the TextWatcher that
 * MaskUtil.insert gives for it.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscara de documento: CPF (###.###.###-##) até 11 dígitos, CNPJ (##.###.###/####-##) acima.
 */
public class CpfCnpjMask {

    public static TextWatcher insert(EditText editText) {
        return MaskUtil.insert(MaskUtil.MaskType.CPF_CNPJ, editText);
    }
}
