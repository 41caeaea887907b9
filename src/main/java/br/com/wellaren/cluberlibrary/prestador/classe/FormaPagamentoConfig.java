/*
 * Holds one payment type in the provider's settings. Its fields are filled from JSON by name, and
 * HabilitadoPrestador is the only one changed locally.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** A payment type and whether the provider accepts it; sent back with Gson after toggling. */
public class FormaPagamentoConfig implements Serializable {

    private long TipoPagamentoID;
    private String TipoPagamentoDesc;
    private String Icone;
    private boolean PermitePrestadorDesabilitar;
    private boolean HabilitadoPrestador;

    public String getTipoPagamentoDesc() {
        return TipoPagamentoDesc;
    }

    public String getIcone() {
        return Icone;
    }

    public boolean isPermitePrestadorDesabilitar() {
        return PermitePrestadorDesabilitar;
    }

    public boolean isHabilitadoPrestador() {
        return HabilitadoPrestador;
    }

    /**
     * Flips the choice without checking PermitePrestadorDesabilitar, so callers check that first
     * when a type may not be turned off.
     */
    public void toggleHabilitadoPrestador() {
        HabilitadoPrestador = !HabilitadoPrestador;
    }
}
