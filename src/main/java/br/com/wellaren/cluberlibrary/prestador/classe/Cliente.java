/*
 * Holds a passenger record filled by Gson. ClickToSelectEditText lists it by ClienteID, with
 * ClienteNome as the visible label.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

/** A passenger found by phone number for a street ride (MacanetaActivity). */
public class Cliente implements Serializable, ClickToSelectEditText.Listable {

    private long ClienteID;
    private String ClienteNome;

    public long getClienteID() {
        return ClienteID;
    }

    @Override
    public Long getId() {
        return ClienteID;
    }

    /**
     * A name missing from the JSON leaves the label null.
     */
    @Override
    public String getLabel() {
        return ClienteNome;
    }
}
