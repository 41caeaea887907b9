/*
 * Implementations receive the field itself, so one callback can serve several fields.
 */
package br.com.wellaren.cluberlibrary.prestador.interfaces;

import android.widget.EditText;

/**
 * Chamado quando o texto de um campo fica completo (ex.: a máscara do CEP preenchida).
 */
public interface TextFinishCallback {
    void onFinish(EditText view);
}
