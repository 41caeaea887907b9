/*
 * Holds one request as filled from the web API's JSON or rebuilt from the offline table, and
 * answers status questions and display strings from it. fromParametroSolicitacao copies only the
 * columns DbSolicitacao keeps and leaves the rest at their defaults. Status checks compare
 * StatusSolicitacaoID with fixed numbers, and the coordinate and text getters convert the stored
 * strings and numbers on each call.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

/**
 * A request (ride, lost-object return, delivery) as the web API sends it inside
 * SolicitacaoPrestador ("objSolicitacao"). StatusSolicitacaoID: 2 waiting for the provider, 3 in
 * trip, above 3 finished or cancelled (6 and 9 are cancellations).
 */
public class Solicitacao implements Serializable {

    private long SolicitacaoID;
    private long ClienteID;
    private long PrestadorID;
    private long StatusSolicitacaoID;
    private long AreaRiscoID;
    private boolean Pausado;
    // Read directly by SolicitacaoPrestador.getServicoDescricao.
    boolean PrestadorChegouOrigem;
    private Date DataHoraChegouOrigem;
    private Date DataHoraCriacao;
    private Date DataHoraAgendamento;
    private Date DataHoraColeta;
    private String OrigemEndereco;
    private String OrigemObservacao;
    /**
     * Coordinates are kept as text; getOrigemLatLng parses them each time it is called.
     */
    private String OrigemLat;
    private String OrigemLon;
    private String DevolucaoObjeto;
    private String NomeContato;
    private String EmailContato;
    private String CelularContato;
    private double ValorColetaCobrar;
    /** The code the passenger tells the provider at pickup; 0 when none is asked. */
    private int CodigoVerificador;
    /** Counts the route changes the passenger made; grows with each change. */
    private int TrajetoAlterado;
    /** Minutes. */
    private double TempoTotal;
    /** Kilometres. */
    private double DistanciaTotal;

    /**
     * The request kept in the offline database.
     */
    public static Solicitacao fromParametroSolicitacao(DbSolicitacao objDbSolicitacao) {
        // Fields that DbSolicitacao does not carry stay at their defaults: the dates,
        // DevolucaoObjeto, the contact e-mail and phone are null, Pausado and
        // PrestadorChegouOrigem are false, and AreaRiscoID, CodigoVerificador and
        // ValorColetaCobrar are 0, so screens reading them get empty values for an offline
        // request.
        Solicitacao objSolicitacao = new Solicitacao();
        objSolicitacao.SolicitacaoID = objDbSolicitacao.SolicitacaoID;
        objSolicitacao.ClienteID = objDbSolicitacao.ClienteID;
        objSolicitacao.PrestadorID = objDbSolicitacao.PrestadorID;
        objSolicitacao.StatusSolicitacaoID = objDbSolicitacao.StatusSolicitacaoID;
        objSolicitacao.OrigemEndereco = objDbSolicitacao.OrigemEndereco;
        objSolicitacao.OrigemObservacao = objDbSolicitacao.OrigemObservacao;
        objSolicitacao.OrigemLat = objDbSolicitacao.OrigemLat;
        objSolicitacao.OrigemLon = objDbSolicitacao.OrigemLon;
        objSolicitacao.NomeContato = objDbSolicitacao.NomeContato;
        objSolicitacao.TrajetoAlterado = objDbSolicitacao.TrajetoAlterado;
        // TempoTotal and DistanciaTotal are copied so the text getters still work for a request
        // rebuilt offline.
        objSolicitacao.TempoTotal = objDbSolicitacao.TempoTotal;
        objSolicitacao.DistanciaTotal = objDbSolicitacao.DistanciaTotal;
        return objSolicitacao;
    }

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public long getClienteID() {
        return ClienteID;
    }

    public long getPrestadorID() {
        return PrestadorID;
    }

    public long getStatusSolicitacaoID() {
        return StatusSolicitacaoID;
    }

    /**
     * Changes only this object; the status checks below read the new value at once.
     */
    public void setStatusSolicitacaoID(long statusSolicitacaoID) {
        StatusSolicitacaoID = statusSolicitacaoID;
    }

    public boolean isAguardando() {
        // Status 0 or 1 falls in none of the three checks, e.g. 1 gives isAguardando, isViagem and
        // isHistorico all false.
        return StatusSolicitacaoID == 2;
    }

    public boolean isViagem() {
        return StatusSolicitacaoID == 3;
    }

    /**
     * Finished or cancelled, so only shown as history.
     */
    public boolean isHistorico() {
        // Any status above 3 counts, so 6 and 9 and every finished status return true; e.g. 6
        // gives true here while isViagem gives false.
        return StatusSolicitacaoID > 3;
    }

    public long getAreaRiscoID() {
        return AreaRiscoID;
    }

    public boolean isPausado() {
        return Pausado;
    }

    public void setPausado(boolean pausado) {
        Pausado = pausado;
    }

    public boolean isPrestadorChegouOrigem() {
        return PrestadorChegouOrigem;
    }

    public Date getDataHoraChegouOrigem() {
        return DataHoraChegouOrigem;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public Date getDataHoraAgendamento() {
        return DataHoraAgendamento;
    }

    public Date getDataHoraColeta() {
        return DataHoraColeta;
    }

    public String getOrigemEndereco() {
        return OrigemEndereco;
    }

    public String getOrigemObservacao() {
        return OrigemObservacao;
    }

    public String getOrigemLat() {
        return OrigemLat;
    }

    public String getOrigemLon() {
        return OrigemLon;
    }

    public LatLng getOrigemLatLng() {
        // Double.parseDouble expects a dot as the decimal point whatever the locale: a null
        // coordinate throws NullPointerException, and text such as "12,5" throws
        // NumberFormatException.
        return new LatLng(Double.parseDouble(OrigemLat), Double.parseDouble(OrigemLon));
    }

    public String getDevolucaoObjeto() {
        return DevolucaoObjeto;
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

    public double getValorColetaCobrar() {
        return ValorColetaCobrar;
    }

    public int getCodigoVerificador() {
        return CodigoVerificador;
    }

    public int getTrajetoAlterado() {
        return TrajetoAlterado;
    }

    /**
     * E.g. 25.4 minutes gives "25 min".
     */
    public String getTempoTotalText() {
        // Math.round rounds half up to a long: 25.5 gives "26 min" and 0.4 gives "0 min".
        return Math.round(TempoTotal) + " min";
    }

    /**
     * E.g. 12.345 km gives "12,35 km" (in the device's locale).
     */
    public String getDistanciaTotalText() {
        return AppUtil.formatDecimal(DistanciaTotal) + " km";
    }
}
