/*
 * Holds a city record filled by Gson, which also acts as a ClickToSelectEditText item. getId gives
 * CidadeID and getLabel gives CidadeDesc.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

/** A city. The simple name is the JSON key of the city lists. */
public class Cidade implements Serializable, ClickToSelectEditText.Listable {

    public static final String EXTRA_KEY = Cidade.class.getName();

    private long CidadeID;
    private String CidadeDesc;

    public long getCidadeID() {
        return CidadeID;
    }

    public String getCidadeDesc() {
        return CidadeDesc;
    }

    /**
     * Autoboxes the primitive, so the result is never null; a city missing its ID in the JSON
     * gives 0.
     */
    @Override
    public Long getId() {
        return CidadeID;
    }

    @Override
    public String getLabel() {
        return CidadeDesc;
    }
}
