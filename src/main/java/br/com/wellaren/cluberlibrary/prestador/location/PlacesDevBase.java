/*
 * Mirrors the server's stored address record so Gson can read and write it field by field, and
 * converts it to and from Geocode. createPlaces turns a record into a Places that already carries
 * its Geocode. fromGeocode goes the other way, copying every Geocode field including the server
 * id.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

/**
 * Endereco guardado no servidor (PlacesDevBase/Insere, historicos e buscas). Os nomes dos campos
 * comecam com maiuscula para o Gson mapear direto nas chaves do JSON.
 */
public class PlacesDevBase {

    /**
     * Server id of the record. As a primitive, it stays 0 when Gson finds no such key.
     */
    private long PlacesDevBaseID;
    private String Numero;
    private String Logradouro;
    private String Bairro;
    private String Cidade;
    private String Estado;
    private String Pais;
    private String CEP;
    /**
     * Boxed, so a missing latitude or longitude stays null instead of becoming 0.
     */
    private Double Latitude;
    private Double Longitude;
    private String EnderecoCompleto;
    private String EnderecoDescricao;
    private String PlaceID;
    private int MapsApiID;

    /**
     * Arguments are positional: their order must match the Geocode constructor's parameter order,
     * or fields would swap silently.
     */
    public Places createPlaces() {
        return new Places(new Geocode(Numero, Logradouro, Bairro, Cidade, Estado, Pais, CEP,
                Latitude, Longitude, EnderecoCompleto, EnderecoDescricao, PlaceID, MapsApiID, PlacesDevBaseID));
    }

    /**
     * Copies the Geocode field by field into a new record, ready to be serialized with the
     * server's key names.
     */
    public static PlacesDevBase fromGeocode(Geocode geocode) {
        PlacesDevBase placesDevBase = new PlacesDevBase();
        placesDevBase.PlacesDevBaseID = geocode.getPlacesDevBaseID();
        placesDevBase.Numero = geocode.getStreetNumber();
        placesDevBase.Logradouro = geocode.getStreet();
        placesDevBase.Bairro = geocode.getNeighborhood();
        placesDevBase.Cidade = geocode.getCity();
        placesDevBase.Estado = geocode.getState();
        placesDevBase.Pais = geocode.getCountry();
        placesDevBase.CEP = geocode.getPostalCode();
        placesDevBase.Latitude = geocode.getLatitude();
        placesDevBase.Longitude = geocode.getLongitude();
        placesDevBase.EnderecoCompleto = geocode.getAddressFull();
        placesDevBase.EnderecoDescricao = geocode.getAddressDescription();
        placesDevBase.PlaceID = geocode.getPlaceId();
        placesDevBase.MapsApiID = geocode.getMapsApiId();
        return placesDevBase;
    }
}
