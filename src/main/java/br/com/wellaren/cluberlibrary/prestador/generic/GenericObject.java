/*
 * A list row that is not a data item, created only through the three factories, with its kind
 * fixed when it is built. From outside, isButtonAdd is the only way to learn the kind, and it
 * separates just the new-item button from the rest.
 */
package br.com.wellaren.cluberlibrary.prestador.generic;

import java.io.Serializable;

/**
 * Linha de lista que não é um item: um botão (layout item_button), o botão de incluir um novo
 * item (item_button / item_button_center) ou o título de uma seção (item_section).
 */
public class GenericObject implements Serializable {

    /**
     * Private codes stored in tipo; no public method tells a plain button from a section.
     */
    private static final int TIPO_BUTTON = 1;
    private static final int TIPO_BUTTON_NEW = 2;
    private static final int TIPO_SECTION = 3;

    private final int tipo;
    private final String text;

    private GenericObject(int tipo, String text) {
        this.tipo = tipo;
        this.text = text;
    }

    public static GenericObject createButton(String text) {
        return new GenericObject(TIPO_BUTTON, text);
    }

    public static GenericObject createButtonNew(String text) {
        return new GenericObject(TIPO_BUTTON_NEW, text);
    }

    public static GenericObject createSection(String text) {
        return new GenericObject(TIPO_SECTION, text);
    }

    public String getText() {
        return text;
    }

    public boolean isButtonAdd() {
        return tipo == TIPO_BUTTON_NEW;
    }
}
