/*
 * Holds a state record filled by Gson. ClickToSelectEditText lists it by EstadoID, labelled with
 * EstadoDesc.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

/** A state (UF). */
public class Estado implements Serializable, ClickToSelectEditText.Listable {

    private long EstadoID;
    private String EstadoDesc;
    private String Sigla;

    public long getEstadoID() {
        return EstadoID;
    }

    public String getEstadoDesc() {
        return EstadoDesc;
    }

    public String getSigla() {
        return Sigla;
    }

    @Override
    public Long getId() {
        return EstadoID;
    }

    /**
     * The label is the full description, not the Sigla.
     */
    @Override
    public String getLabel() {
        return EstadoDesc;
    }
}
