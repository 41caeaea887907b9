/*
 * A partner type with an id and a description. Through Listable it supplies the id, boxed to Long,
 * and the description as the value and label of a pick list. As a Serializable it can be passed on
 * under EXTRA_KEY, a key taken from its class name.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

import java.io.Serializable;

/**
 * A kind of partner, used to filter the partner list. The simple class name is also the JSON key.
 */
public class TipoParceiro implements Serializable, ClickToSelectEditText.Listable {

    public static final String EXTRA_KEY = TipoParceiro.class.getName();

    private long TipoParceiroID;
    private String TipoParceiroDesc;

    public long getTipoParceiroID() {
        return TipoParceiroID;
    }

    public String getTipoParceiroDesc() {
        return TipoParceiroDesc;
    }

    @Override
    public Long getId() {
        return TipoParceiroID;
    }

    @Override
    public String getLabel() {
        return TipoParceiroDesc;
    }
}
