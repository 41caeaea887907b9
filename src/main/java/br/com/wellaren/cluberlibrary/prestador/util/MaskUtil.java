/*
 * Formats and unformats input fields with fixed patterns: mascara picks a pattern by type and
 * length, mask fills its '#' slots from the letters and digits of the input, and the TextWatcher
 * from insert reapplies mask on every edit and reports when every slot is filled. The watcher
 * rewrites the field itself, so it guards against its own change events.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.wellaren.cluberlibrary.prestador.interfaces.TextFinishCallback;

/**
 * Máscaras de digitação ('#' = um caractere digitado). Um separador só aparece quando há
 * caractere depois dele, assim apagar com backspace não esbarra nele.
 */
public class MaskUtil {

    public enum MaskType {
        CEP, TEL, CC, CC_VALIDADE, CPF_CNPJ
    }

    /**
     * Types with two lengths choose by the unmasked length, so the pattern grows while the user
     * types: TEL with 10 digits uses the 14-character pattern and the 11th digit switches to the
     * 15-character one; CPF_CNPJ switches to the longer pattern at the 12th character.
     */
    private static String mascara(MaskType type, String valor) {
        switch (type) {
            case CEP:
                return "#####-###";
            case TEL:
                return valor.length() <= 10 ? "(##) ####-####" : "(##) #####-####";
            case CC:
                return "#### #### #### ####";
            case CC_VALIDADE:
                return "##/##";
            default:
                return valor.length() <= 11 ? "###.###.###-##" : "##.###.###/####-##";
        }
    }

    /** Só as letras e os dígitos do texto. */
    public static String unmask(String s) {
        return s.replaceAll("[^A-Za-z0-9]", "");
    }

    /** Aplica a máscara ao valor sem máscara (o que passar do tamanho dela é descartado). */
    public static String mask(MaskType type, String valor) {
        if (valor == null) {
            return "";
        }
        valor = unmask(valor);
        String mascara = mascara(type, valor);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        // Stops as soon as the input runs out, so no separator follows the last character: CEP
        // "12345" gives "12345", "123456" gives "12345-6". A separator before the first slot, such
        // as TEL's "(", appears with the first digit; input longer than the pattern is cut off.
        for (int m = 0; m < mascara.length() && i < valor.length(); m++) {
            char c = mascara.charAt(m);
            if (c == '#') {
                sb.append(valor.charAt(i++));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Complete when every slot holds a character; for TEL both 10 and 11 digits count, because the
     * pattern is chosen from the same value.
     */
    private static boolean completo(MaskType type, String valor) {
        return mask(type, valor).length() == mascara(type, valor).length();
    }

    /** O TextWatcher da máscara, para o chamador adicionar ao campo. */
    public static TextWatcher insert(MaskType type, EditText editText) {
        return insert(type, editText, null);
    }

    /** Como insert(type, editText), chamando callback.onFinish quando o campo fica completo. */
    public static TextWatcher insert(final MaskType type, final EditText editText, final TextFinishCallback callback) {
        return new TextWatcher() {
            private boolean isUpdating;
            private String ultimoCompleto;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; the flag makes that nested call return
                // without masking or calling back.
                if (isUpdating) {
                    return;
                }
                String valor = unmask(s.toString());
                String texto = mask(type, valor);
                if (!texto.equals(s.toString())) {
                    isUpdating = true;
                    editText.setText(texto);
                    // Puts the cursor after the last character of the rewritten text.
                    editText.setSelection(texto.length());
                    isUpdating = false;
                }
                // Recomputed from the masked text, since characters beyond the pattern were
                // dropped.
                valor = unmask(texto);
                if (!completo(type, valor)) {
                    // Leaving the complete state clears the memory, so completing the same value
                    // again calls back again.
                    ultimoCompleto = null;
                } else if (callback != null && !valor.equals(ultimoCompleto)) {
                    ultimoCompleto = valor;
                    callback.onFinish(editText);
                }
            }
        };
    }
}
