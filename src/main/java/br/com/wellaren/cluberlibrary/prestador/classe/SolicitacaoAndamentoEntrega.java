/*
 * Describes the single delivery step under way, decoded from the web API's JSON by decodeJson.
 * isColeta tells pickup from drop by DestinoID, and getTipoDescricao uses it to pick the label.
 * The address, coordinates and contact always belong to that step. Being Serializable, the object
 * can travel whole between screens under EXTRA_KEY.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.res.Resources;

import br.com.wellaren.cluberlibrary.prestador.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The delivery step the provider is doing now: the pickup of a delivery request (no DestinoID)
 * or the drop at one of its destinations (DestinoID set). Endereco, the position and the contact
 * are those of that step; lstDestino holds the destinations (only the current one for a drop).
 */
public class SolicitacaoAndamentoEntrega implements Serializable {

    /**
     * The fully qualified class name is used as the key, so it stays apart from keys named after
     * other classes.
     */
    public static final String EXTRA_KEY = SolicitacaoAndamentoEntrega.class.getName();

    private long SolicitacaoID;
    /**
     * Stays 0 when the JSON carries no DestinoID, and that 0 is what marks the pickup step.
     */
    private long DestinoID;
    private long ClienteID;
    /** The request (pickup) is under way. */
    private boolean Andamento;
    /** The destination (drop) is under way. */
    private boolean DestinoAndamento;
    private boolean Pausado;
    private String ServicoNome;
    private Date DataHoraCriacao;
    private String Endereco;
    private String Obs;
    private String Latitude;
    private String Longitude;
    private String NomeContato;
    private String EmailContato;
    private String CelularContato;
    private double ValorColetaCobrar;
    /**
     * FormaPagamento and every DestinoMercadoria must also be Serializable, or serialising this
     * object throws NotSerializableException.
     */
    private FormaPagamento objFormaPagamento;
    private long AreaRiscoID;
    private List<DestinoMercadoria> lstDestino;

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public long getDestinoID() {
        return DestinoID;
    }

    public long getClienteID() {
        return ClienteID;
    }

    public boolean isColeta() {
        return DestinoID == 0;
    }

    public boolean isAndamento() {
        return Andamento;
    }

    public boolean isDestinoAndamento() {
        return DestinoAndamento;
    }

    public boolean isPausadoAux() {
        // A local flag only: setPausadoAux changes this copy and nothing else.
        return Pausado;
    }

    public void setPausadoAux(boolean pausado) {
        Pausado = pausado;
    }

    /**
     * E.g. "Coleta - Moto entrega" or "Entrega - Moto entrega".
     */
    public String getTipoDescricao(Resources res) {
        // E.g. DestinoID 0 picks entrega_tipo_coleta and DestinoID 7 picks entrega_tipo_entrega,
        // both formatted with ServicoNome.
        return res.getString(isColeta() ? R.string.entrega_tipo_coleta : R.string.entrega_tipo_entrega, ServicoNome);
    }

    public String getServicoNome() {
        return ServicoNome;
    }

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public String getEndereco() {
        return Endereco;
    }

    public String getObs() {
        return Obs;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public LatLng getLatLng() {
        // Parses the stored strings on every call; a null coordinate throws NullPointerException
        // and a comma decimal such as "12,5" throws NumberFormatException.
        return new LatLng(Double.parseDouble(Latitude), Double.parseDouble(Longitude));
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

    public FormaPagamento getObjFormaPagamento() {
        return objFormaPagamento;
    }

    public long getAreaRiscoID() {
        return AreaRiscoID;
    }

    public List<DestinoMercadoria> getLstDestino() {
        return lstDestino;
    }

    /**
     * A JSON "null" (nothing under way) gives null.
     */
    public static SolicitacaoAndamentoEntrega decodeJson(String json) {
        // Gson matches JSON keys to the field names exactly, so renaming a field loses its value;
        // dates must follow the pattern and are read in the device's time zone.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, SolicitacaoAndamentoEntrega.class);
    }
}
