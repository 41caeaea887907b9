/*
 * Holds a delivery stop with its status, contact, goods totals and the amounts to collect. It is
 * filled by Gson only as the nested objDestino of DestinoMercadoria, whose decoder sets the date
 * pattern used for its dates. It has getters only and no logic of its own.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;
import java.util.Date;

/** A delivery stop with its status, contact, goods totals and amounts to collect (DestinoMercadoria.objDestino). */
public class DestinoCompleto implements Serializable {

    /**
     * Gson maps each field by name, so each name must match the JSON key; a missing key leaves 0,
     * false or null.
     */
    private long DestinoID;
    private long SolicitacaoID;
    private long StatusSolicitacaoID;
    private String StatusDestinoDesc;
    private String ServicoNome;
    /**
     * Both dates use the "yyyy-MM-dd'T'HH:mm:ss" pattern set by DestinoMercadoria.decodeJsonList.
     * Without a zone in the pattern, the device's default time zone applies.
     */
    private Date DataHoraCriacao;
    private Date DataHoraChegada;
    private String DestinoEndereco;
    private String Observacao;
    /**
     * Coordinates stay as text here; unlike Destino, this class has no helper to parse them.
     */
    private String Lat;
    private String Lon;
    private long AreaRiscoID;
    private String NomeContato;
    private String EmailContato;
    private String CelularContato;
    /**
     * The goods totals are passed through exactly as sent; none of them is recalculated from the
     * goods list.
     */
    private double ValorTotal;
    private int QuantidadeTotal;
    private double PesoTotal;
    private double PesoCubado;
    private double PesoTaxado;
    /**
     * The two amounts to collect are kept apart, one for the delivery and one for the products,
     * and are never added together here.
     */
    private double ValorEntregaCobrar;
    private double ValorProdutosCobrar;

    public long getDestinoID() {
        return DestinoID;
    }

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public long getStatusSolicitacaoID() {
        return StatusSolicitacaoID;
    }

    public String getStatusDestinoDesc() {
        return StatusDestinoDesc;
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public Date getDataHoraChegada() {
        return DataHoraChegada;
    }

    public String getDestinoEndereco() {
        return DestinoEndereco;
    }

    public String getObservacao() {
        return Observacao;
    }

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }

    public long getAreaRiscoID() {
        return AreaRiscoID;
    }

    public String getNomeContato() {
        return NomeContato;
    }

    public String getEmailContato() {
        return EmailContato;
    }

    public String getCelularContato() {
        return CelularContato;
    }

    public double getValorTotal() {
        return ValorTotal;
    }

    public int getQuantidadeTotal() {
        return QuantidadeTotal;
    }

    public double getPesoTotal() {
        return PesoTotal;
    }

    public double getPesoCubado() {
        return PesoCubado;
    }

    public double getPesoTaxado() {
        return PesoTaxado;
    }

    public double getValorEntregaCobrar() {
        return ValorEntregaCobrar;
    }

    public double getValorProdutosCobrar() {
        return ValorProdutosCobrar;
    }
}
