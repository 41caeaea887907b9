/*
 * Carries one row of the provider's delivery list as the API sends it, with text ready for display
 * for the status, address and service.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * A delivery request in the provider's list, with how many goods it carries.
 */
public class SolicitacaoCountMercadoria implements Serializable {

    /**
     * The class name serves as the key when a row is passed between screens.
     */
    public static final String EXTRA_KEY = SolicitacaoCountMercadoria.class.getName();

    private long SolicitacaoID;
    /**
     * Already text for display, so there is no status number here to compare against.
     */
    private String StatusSolicitacaoDesc;
    private String OrigemEndereco;
    private String ServicoNome;
    /** Kilometres from the provider to the pickup. */
    private double Distancia;
    private int CountMercadoria;

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public String getStatusSolicitacaoDesc() {
        return StatusSolicitacaoDesc;
    }

    public String getOrigemEndereco() {
        return OrigemEndereco;
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public double getDistancia() {
        return Distancia;
    }

    public int getCountMercadoria() {
        return CountMercadoria;
    }
}
