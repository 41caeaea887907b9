/*
 * Holds a ride stop that can be built three ways. decodeJson reads it from the web API's JSON,
 * fromGeocode creates it from an address picked on the map, and fromParametroSolicitacao copies it
 * from the offline database rows. Coordinates stay as text in every case and are only parsed by
 * getLatLng. setChegou and setDataHoraChegada are the only mutators, and they record an arrival on
 * an existing stop.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.wellaren.cluberlibrary.prestador.db.table.DbDestino;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;

/**
 * A stop of a ride. Sequencia counts from 1; Lat and Lon are the coordinates as text, as the web
 * API and the offline database keep them. Field names are the JSON keys ("lstDestino").
 */
public class Destino implements Serializable {

    private long DestinoID;
    private long SolicitacaoID;
    private int Sequencia;
    private String Lat;
    private String Lon;
    private String DestinoEndereco;
    private String Observacao;
    private int MapsApiID;
    private long AreaRiscoID;
    private boolean Chegou;
    /**
     * Decoded with the pattern in decodeJson, which has no zone, so the device's default time zone
     * applies.
     */
    private Date DataHoraChegada;
    private boolean DestinoRetorno;

    /**
     * Dates in the JSON must match "yyyy-MM-dd'T'HH:mm:ss" exactly.
     */
    public static Destino decodeJson(String json) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, Destino.class);
    }

    /** A new stop at an address the provider picked (street ride). */
    public static Destino fromGeocode(Geocode objGeocode, int sequencia) {
        // Only the sequence, the coordinates, the address and the maps API ID are set. The IDs
        // stay 0 and Chegou stays false until the web API assigns them.
        Destino objDestino = new Destino();
        objDestino.Sequencia = sequencia;
        // String.valueOf keeps the double's full text, for example -23.5505 becomes "-23.5505".
        objDestino.Lat = String.valueOf(objGeocode.getLatitude());
        objDestino.Lon = String.valueOf(objGeocode.getLongitude());
        objDestino.DestinoEndereco = objGeocode.getAddressDescription();
        objDestino.MapsApiID = objGeocode.getMapsApiId();
        return objDestino;
    }

    /**
     * The stops kept in the offline database. After an offline arrival, Lat/Lon there hold where
     * the provider arrived and LatOriginal/LonOriginal the planned position, which is used here.
     */
    public static List<Destino> fromParametroSolicitacao(List<DbDestino> lstDbDestino) {
        List<Destino> lstDestino = new ArrayList<>();
        for (DbDestino objDbDestino : lstDbDestino) {
            Destino objDestino = new Destino();
            objDestino.DestinoID = objDbDestino.DestinoID;
            objDestino.SolicitacaoID = objDbDestino.SolicitacaoID;
            objDestino.Sequencia = objDbDestino.Sequencia;
            // The original position is used when present, so a stop already reached offline keeps
            // its planned coordinates. Otherwise Lat itself is used.
            objDestino.Lat = objDbDestino.LatOriginal != null ? objDbDestino.LatOriginal : objDbDestino.Lat;
            objDestino.Lon = objDbDestino.LonOriginal != null ? objDbDestino.LonOriginal : objDbDestino.Lon;
            objDestino.DestinoEndereco = objDbDestino.DestinoEndereco;
            objDestino.Observacao = objDbDestino.Observacao;
            // MapsApiID is stored as a long in the database and narrowed to int here.
            objDestino.MapsApiID = (int) objDbDestino.MapsApiID;
            objDestino.Chegou = objDbDestino.Chegou;
            objDestino.DataHoraChegada = objDbDestino.DataHoraChegada;
            // AreaRiscoID is not copied from the database and stays 0.
            objDestino.DestinoRetorno = objDbDestino.DestinoRetorno;
            lstDestino.add(objDestino);
        }
        return lstDestino;
    }

    /**
     * Parses the text on every call. Null coordinates throw NullPointerException, and non-numeric
     * text throws NumberFormatException.
     */
    public LatLng getLatLng() {
        return new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lon));
    }

    public long getDestinoID() {
        return DestinoID;
    }

    public long getSolicitacaoID() {
        return SolicitacaoID;
    }

    public int getSequencia() {
        return Sequencia;
    }

    public String getLat() {
        return Lat;
    }

    public String getLon() {
        return Lon;
    }

    public String getDestinoEndereco() {
        return DestinoEndereco;
    }

    public String getObservacao() {
        return Observacao;
    }

    public long getAreaRiscoID() {
        return AreaRiscoID;
    }

    public boolean isChegou() {
        return Chegou;
    }

    /**
     * This setter and setDataHoraChegada change only this object; nothing here saves or sends the
     * change.
     */
    public void setChegou(boolean chegou) {
        Chegou = chegou;
    }

    public Date getDataHoraChegada() {
        return DataHoraChegada;
    }

    public void setDataHoraChegada(Date dataHoraChegada) {
        DataHoraChegada = dataHoraChegada;
    }

    public boolean isDestinoRetorno() {
        return DestinoRetorno;
    }
}
