/*
 * Carries one offered service as the web API lists it, read through getters while a walk-up ride
 * is put together.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * A service the provider can offer on a walk-up ride. Kept inside the Parcelable
 * SolicitacaoMacaneta, hence Serializable.
 */
public class ServicoItem implements Serializable {

    /**
     * SolicitacaoMacaneta.setObjServicoItem matches this against the "ServicoItemID" key of the
     * raw list JSON to keep that service's full entry.
     */
    private long ServicoItemID;
    private String ServicoNome;
    private String Icone;
    private String Mensagem;
    private boolean ValorCombinado;

    public long getServicoItemID() {
        return ServicoItemID;
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public String getIcone() {
        return Icone;
    }

    public String getMensagem() {
        return Mensagem;
    }

    /**
     * The price is agreed between provider and passenger instead of calculated.
     */
    public boolean isValorCombinado() {
        return ValorCombinado;
    }
}
