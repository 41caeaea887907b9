/*
 * Builds up the walk-up ride step by step: origin and destinations first, then the service, the
 * route, a calculated or agreed value, the payment type and the passenger. setDestino keeps two
 * parallel lists, one of Destino for the route and one of city and state for pricing. The JSON
 * sent with the request is first the chosen service's entry and then, once a price is calculated,
 * the calculation's JSON. The whole object, with every nested type, goes through Java
 * serialisation when parcelled, so the type of each field must be Serializable.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.wellaren.cluberlibrary.prestador.location.Directions;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The walk-up ride (a passenger who stops the provider in the street) being put together in
 * MacanetaActivity: addresses, service, route, value, payment and passenger, until it is sent to
 * Solicitacao/CriarSolicitacao. Parcelable so the screen keeps it across recreation; the whole
 * object travels serialised.
 */
public class SolicitacaoMacaneta implements Parcelable, Serializable {

    private Geocode objOrigem;
    /**
     * Both lists start empty so the destination getters work before setDestino; only setDestino
     * fills them, keeping them the same size and order.
     */
    private List<Destino> lstDestino = new ArrayList<>();
    private List<DestinoCidade> lstDestinoCidade = new ArrayList<>();
    private ServicoItem objServicoItem;
    private Directions objDirections;
    /**
     * Kept apart from objDirections; setRota does not clear it, so a failed route stays flagged
     * until setFlagDirectionsErro(false) is called.
     */
    private boolean flagDirectionsErro;
    private long SimulacaoID;
    private CalculoServicoItem objCalculoServicoItem;
    /**
     * Written by setObjServicoItem and by setValorCalculado; whichever ran last decides what it
     * holds.
     */
    private String jsonServicoItemOuCalculo;
    private double Valor;
    /** The value was typed in (agreed with the passenger) rather than calculated. */
    private boolean ValorCombinado;
    /** A value, calculated or agreed, is set. */
    private boolean flagValor;
    private long TipoPagamentoID;
    private String PreClienteNome;
    private String PreClienteCelular;
    private long ClienteID;

    public SolicitacaoMacaneta() {
    }

    /**
     * City and state of a destination, sent as ListaDestinoCidade for the city price ranges.
     */
    public static class DestinoCidade implements Serializable {

        private String CidadeDesc;
        private String EstadoSigla;

        /**
         * Only setDestino builds these, from each destination's city and state in the same order.
         */
        DestinoCidade(String cidadeDesc, String estadoSigla) {
            CidadeDesc = cidadeDesc;
            EstadoSigla = estadoSigla;
        }
    }

    // ORIGEM E DESTINOS **********************************************************

    public void setOrigem(Geocode origem) {
        objOrigem = origem;
    }

    /**
     * The destinations in the order given, numbered from 1.
     */
    public void setDestino(List<Geocode> destinos) {
        // New lists rather than clear(), so lists the getters handed out earlier keep their old
        // content.
        lstDestino = new ArrayList<>();
        lstDestinoCidade = new ArrayList<>();
        for (Geocode objGeocode : destinos) {
            // Positions count from 1: the list is empty for the first Geocode, so three
            // destinations get 1, 2 and 3.
            lstDestino.add(Destino.fromGeocode(objGeocode, lstDestino.size() + 1));
            lstDestinoCidade.add(new DestinoCidade(objGeocode.getCity(), objGeocode.getState()));
        }
    }

    public String getOrigemEndereco() {
        // Until setOrigem runs, objOrigem is null, so this getter and the other origin getters
        // throw NullPointerException.
        return objOrigem.getAddressDescription();
    }

    public String getOrigemLat() {
        // String.valueOf uses Double.toString: a dot decimal point in any locale, and exponent
        // form below 0.001, e.g. 1.0E-4.
        return String.valueOf(objOrigem.getLatitude());
    }

    public String getOrigemLon() {
        return String.valueOf(objOrigem.getLongitude());
    }

    public LatLng getOrigemLatLng() {
        return objOrigem.getLatLng();
    }

    public String getOrigemCEP() {
        return objOrigem.getPostalCode();
    }

    public String getOrigemPlaceID() {
        return objOrigem.getPlaceId();
    }

    public int getMapsApiID() {
        return objOrigem.getMapsApiId();
    }

    public String getCidadeDesc() {
        return objOrigem.getCity();
    }

    public String getEstadoSigla() {
        return objOrigem.getState();
    }

    public List<Destino> getLstDestino() {
        return lstDestino;
    }

    public int getQuantidadeDestinos() {
        return lstDestino.size();
    }

    /**
     * The last destination's address, or null with no destination.
     */
    public String getUltimoDestinoEndereco() {
        return lstDestino.isEmpty() ? null : lstDestino.get(lstDestino.size() - 1).getDestinoEndereco();
    }

    public List<LatLng> getListLatLngDestino() {
        // A new list on every call, in destination order.
        List<LatLng> listLatLng = new ArrayList<>();
        for (Destino objDestino : lstDestino)
            listLatLng.add(objDestino.getLatLng());
        return listLatLng;
    }

    public List<DestinoCidade> getListDestCidades() {
        return lstDestinoCidade;
    }

    // SERVIÇO ********************************************************************

    /**
     * Keeps the chosen service and, until a price is calculated, its JSON exactly as the web API
     * sent it in the list (every key, not only those ServicoItem maps).
     */
    public void setObjServicoItem(ServicoItem objServicoItem, String jsonListaServicoItem) {
        this.objServicoItem = objServicoItem;
        // Cleared first, so a service missing from the list leaves null rather than an earlier
        // service's or calculation's JSON; objCalculoServicoItem, Valor and flagValor are left as
        // they were.
        this.jsonServicoItemOuCalculo = null;
        // The whole list is parsed on each call and must be a JSON array; an item without
        // ServicoItemID makes get return null and throws NullPointerException. The loop does not
        // stop at a match, so with duplicate IDs the last entry wins.
        for (JsonElement item : JsonParser.parseString(jsonListaServicoItem).getAsJsonArray()) {
            if (item.getAsJsonObject().get("ServicoItemID").getAsLong() == objServicoItem.getServicoItemID())
                this.jsonServicoItemOuCalculo = item.toString();
        }
    }

    public ServicoItem getObjServicoItem() {
        return objServicoItem;
    }

    // ROTA ***********************************************************************

    public void setRota(Directions objDirections) {
        this.objDirections = objDirections;
    }

    public Directions getObjDirections() {
        return objDirections;
    }

    public boolean isFlagDirections() {
        // A route counts as present whenever one is set; flagDirectionsErro is not consulted.
        return objDirections != null;
    }

    public boolean isFlagDirectionsErro() {
        return flagDirectionsErro;
    }

    public void setFlagDirectionsErro(boolean flagDirectionsErro) {
        this.flagDirectionsErro = flagDirectionsErro;
    }

    public List<LatLng> getPolyline() {
        return objDirections == null ? null : objDirections.getPolyline();
    }

    /**
     * Kilometres of the route; 0 without one.
     */
    public double getDistanciaEstimada() {
        // The .0 forces floating-point division: a distance of 12345 gives 12.345.
        return objDirections == null ? 0 : objDirections.getDistance() / 1000.0;
    }

    /**
     * Minutes of the route; 0 without one.
     */
    public double getTempoEstimado() {
        // E.g. a duration of 1500 gives 25.0.
        return objDirections == null ? 0 : objDirections.getDuration() / 60.0;
    }

    public long getSimulacaoID() {
        return SimulacaoID;
    }

    public void setSimulacaoID(long simulacaoID) {
        SimulacaoID = simulacaoID;
    }

    // VALOR **********************************************************************

    public void setValorCalculado(CalculoServicoItem objCalculoServicoItem, String jsonCalculoServicoItem) {
        this.objCalculoServicoItem = objCalculoServicoItem;
        this.jsonServicoItemOuCalculo = jsonCalculoServicoItem;
        // A calculation replaces any agreed value: Valor comes from it and ValorCombinado turns
        // false.
        this.Valor = objCalculoServicoItem.getValor();
        this.ValorCombinado = false;
        this.flagValor = true;
    }

    public void setValorCombinado(double valor) {
        // objCalculoServicoItem and the JSON stay from any earlier calculation, so
        // getJsonServicoItemOuCalculo may still return that calculation next to the typed value.
        this.Valor = valor;
        this.ValorCombinado = true;
        // Nothing here clears flagValor, so once a value is set it stays true.
        this.flagValor = true;
    }

    public CalculoServicoItem getObjCalculoServicoItem() {
        return objCalculoServicoItem;
    }

    /**
     * The JSON of the price calculation, or of the service when no price was calculated.
     */
    public String getJsonServicoItemOuCalculo() {
        return jsonServicoItemOuCalculo;
    }

    public double getValor() {
        return Valor;
    }

    public boolean isValorCombinado() {
        return ValorCombinado;
    }

    public boolean isFlagValor() {
        return flagValor;
    }

    // PAGAMENTO E PASSAGEIRO *****************************************************

    public long getTipoPagamentoID() {
        return TipoPagamentoID;
    }

    public void setTipoPagamentoID(long tipoPagamentoID) {
        TipoPagamentoID = tipoPagamentoID;
    }

    /**
     * The passenger identified by phone: clienteId of a client found by it (0 for a new one, known
     * by name and phone). All null/0 when the provider does not identify the passenger.
     */
    public void setPreCliente(String nome, String celular, long clienteId) {
        PreClienteNome = nome;
        PreClienteCelular = celular;
        ClienteID = clienteId;
    }

    public boolean isPreCliente() {
        // Only the phone decides: a name with a null or empty phone gives false.
        return !TextUtils.isEmpty(PreClienteCelular);
    }

    public String getPreClienteNome() {
        return PreClienteNome;
    }

    public String getPreClienteCelular() {
        return PreClienteCelular;
    }

    public long getClienteID() {
        return ClienteID;
    }

    // PARCELABLE *****************************************************************

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the object through Java serialisation; a field whose type is not Serializable
        // makes the write fail.
        dest.writeSerializable(this);
    }

    public static final Creator<SolicitacaoMacaneta> CREATOR = new Creator<SolicitacaoMacaneta>() {
        @Override
        public SolicitacaoMacaneta createFromParcel(Parcel in) {
            // Returns a new deserialised copy, not the instance that was written.
            return (SolicitacaoMacaneta) in.readSerializable();
        }

        @Override
        public SolicitacaoMacaneta[] newArray(int size) {
            return new SolicitacaoMacaneta[size];
        }
    };
}
