/*
 * Holds exactly one kind of geocode query. The constructor is private and there are no setters, so
 * each factory leaves only one of latLng, geocode or places non-null. GeocodeRequest reads them in
 * this order: geocode, then the Places geocode, then latLng, and finally the Places text.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import com.google.android.gms.maps.model.LatLng;

/**
 * Uma consulta de geocode: uma posicao (reverso), um endereco ja geocodificado ou uma sugestao
 * da busca.
 */
public class GeocodeSearch {

    private LatLng latLng;
    private Geocode geocode;
    private Places places;

    /**
     * Private, so the three factories are the only way to build a search.
     */
    private GeocodeSearch(LatLng latLng, Geocode geocode, Places places) {
        this.latLng = latLng;
        this.geocode = geocode;
        this.places = places;
    }

    public static GeocodeSearch withLatLng(LatLng latLng) {
        return new GeocodeSearch(latLng, null, null);
    }

    public static GeocodeSearch withGeocode(Geocode geocode) {
        return new GeocodeSearch(null, geocode, null);
    }

    public static GeocodeSearch withPlaces(Places places) {
        return new GeocodeSearch(null, null, places);
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Geocode getGeocode() {
        return geocode;
    }

    public Places getPlaces() {
        return places;
    }
}
