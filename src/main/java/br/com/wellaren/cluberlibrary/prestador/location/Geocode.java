/*
 * Turns geocoding answers from several map services, and Android's own Address, into one
 * serializable address value. Each service has a static parser that pulls coordinates, formatted
 * address, place id and address parts out of that service's JSON layout and passes them to the
 * full constructor with a service code. The DevBase entry points unwrap a server envelope and hand
 * the inner object to the matching service parser. The getters then build display text from the
 * stored parts, falling back to a generated description when none was given.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import android.location.Address;
import android.text.TextUtils;

import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances are mutable in two places only: setLatLng, and fromGoogle, which writes city, state
 * and country directly onto an already built object while scanning later results.
 */
public class Geocode implements Serializable {

    /**
     * Public constant whose value is the fully qualified class name.
     */
    public static final String EXTRA_KEY = "br.com.wellaren.cluberlibrary.prestador.location.Geocode";

    /**
     * The parsers here set these to an empty string, never null, when a part is missing. The
     * display builders rely on that, though TextUtils.isEmpty also tolerates null.
     */
    private String streetNumber;
    private String street;
    private String neighborhood;
    private String city;
    private String state;
    private String country;
    private String postalCode;

    /**
     * Boxed so that getLatLng and isLatLngEquals must unbox them; the parsers always supply both
     * values.
     */
    private Double latitude;
    private Double longitude;

    /**
     * addressFull is the service's own formatted text, while addressDescription is supplied by the
     * caller. placeId stays null for the Mapbox and native parsers.
     */
    private String addressFull;
    private String addressDescription;
    private String placeId;

    /**
     * Service code set by each parser: 1 Google, 2 Mapbox, 3 HERE, 4 native, as the parsers' own
     * comments mark.
     */
    private int mapsApiId;
    private long placesDevBaseID;

    /**
     * Delegates to the full constructor with placesDevBaseID fixed at 0, which is the form every
     * parser in this class uses.
     */
    public Geocode(String streetNumber, String street, String neighborhood, String city, String state, String country, String postalCode,
                   Double latitude, Double longitude, String addressFull, String addressDescription, String placeId, int mapsApiId) {

        this(streetNumber, street, neighborhood, city, state, country, postalCode,
                latitude, longitude, addressFull, addressDescription, placeId, mapsApiId, 0);
    }

    public Geocode(String streetNumber, String street, String neighborhood, String city, String state, String country, String postalCode,
                   Double latitude, Double longitude, String addressFull, String addressDescription, String placeId, int mapsApiId,
                   long placesDevBaseID) {

        this.streetNumber = streetNumber;
        this.street = street;
        this.neighborhood = neighborhood;
        this.city = city;
        this.state = state;
        this.country = country;
        this.postalCode = postalCode;

        this.latitude = latitude;
        this.longitude = longitude;

        this.addressFull = addressFull;
        this.addressDescription = addressDescription;
        this.placeId = placeId;

        this.mapsApiId = mapsApiId;

        this.placesDevBaseID = placesDevBaseID;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getStreet() {
        return street;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddressFull() {
        return addressFull;
    }

    /**
     * Falls back to a generated description when the stored one is null or empty. For example,
     * street "Rua A", number "10", neighborhood "Centro", city "X" and state "SP" with no
     * description give "Rua A, 10 - Centro - X - SP".
     */
    public String getAddressDescription() {
        return TextUtils.isEmpty(addressDescription) ? mountAddressDescription() : addressDescription;
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getMapsApiId() {
        return mapsApiId;
    }

    public long getPlacesDevBaseID() {
        return placesDevBaseID;
    }

    public void setLatLng(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Builds a new LatLng on each call by unboxing both coordinates.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Returns the postal code only when it is exactly eight characters long, and an empty string
     * otherwise. For example, "12345678" is kept, but "12345" gives "".
     */
    public String getPostalCodeComplete() {
        return postalCode.length() == 8 ? postalCode : "";
    }

    /**
     * The number is appended only when a street exists, so a number alone gives "". Street "Rua A"
     * with number "10" gives "Rua A, 10".
     */
    public String getAddressMain() {
        String address = "";

        if (!TextUtils.isEmpty(street)) {
            address = street;
            if (!TextUtils.isEmpty(streetNumber)) {
                address += ", " + streetNumber;
            }
        }

        return address;
    }

    /**
     * " - " is inserted only when text is already present, so missing parts leave no stray
     * separators. For example, an empty neighborhood, city "X" and state "SP" give "X - SP".
     */
    public String getAddressSecondary() {
        String address = TextUtils.isEmpty(neighborhood) ? "" : neighborhood;

        if (!TextUtils.isEmpty(city)) {
            address += address.isEmpty() ? "" : " - ";
            address += city;
        }

        if (!TextUtils.isEmpty(state)) {
            address += address.isEmpty() ? "" : " - ";
            address += state;
        }

        return address;
    }

    /**
     * Compares exact double values after unboxing, with no tolerance, so coordinates that differ
     * only by rounding count as different.
     */
    public boolean isLatLngEquals(LatLng latLng) {
        return latitude == latLng.latitude && longitude == latLng.longitude;
    }

    /**
     * Joins the main and secondary parts with " - ", adding the separator only when the main part
     * is non-empty. If both parts are empty, the result is "".
     */
    private String mountAddressDescription() {
        String address = getAddressMain();
        address += address.isEmpty() ? "" : " - ";
        address += getAddressSecondary();

        return address;
    }

    /**
     * Decided entirely by AppUtil from the stored country value, which is a short code for Google,
     * Mapbox and native results.
     */
    public boolean isBrasil() {
        return AppUtil.isBrasil(country);
    }

    /**
     * GEOCODE GOOGLE (API e PLACES)
     */

    public static Geocode fromGoogle(JSONObject json, String addressDescription) throws Exception {
        // Any status other than "OK" yields null rather than an exception. Missing keys still
        // throw JSONException from org.json.
        String status = json.getString("status");
        if (status.equals("OK")) {
            // Results
            JSONArray jsonArrResults = json.getJSONArray("results");
            // An "OK" response with an empty results array throws here, because index 0 does not
            // exist.
            JSONObject jsonObjResult = jsonArrResults.getJSONObject(0);
            Geocode geocode = fromGoogleResult(jsonObjResult, addressDescription);

            // Procura cidade, estado e país nos outros resultados
            for (int i = 1; i < jsonArrResults.length(); i++) {
                // Later results are only read to fill city, state or country left empty by the
                // first result. The loop stops as soon as all three are set, and parts that are
                // already filled are never overwritten.
                if (geocode.city.isEmpty() || geocode.state.isEmpty() || geocode.country.isEmpty()) {
                    // Address Component
                    jsonObjResult = jsonArrResults.getJSONObject(i);
                    JSONArray jsonArrAddressComps = jsonObjResult.getJSONArray("address_components");
                    for (int j = 0; j < jsonArrAddressComps.length(); j++) {
                        JSONObject jsonObjAddressComp = jsonArrAddressComps.getJSONObject(j);
                        JSONArray jsonArrTypes = jsonObjAddressComp.getJSONArray("types");

                        for (int l = 0; l < jsonArrTypes.length(); l++) {
                            String result = jsonArrTypes.getString(l);

                            // Each type test also requires its field to still be empty. The break
                            // stops reading a component's remaining types after its first match,
                            // so one component fills at most one field.
                            if (geocode.city.isEmpty() &&
                                    (result.equalsIgnoreCase("locality") ||
                                            result.equalsIgnoreCase("postal_town") ||
                                            result.equalsIgnoreCase("administrative_area_level_2"))) {

                                geocode.city = jsonObjAddressComp.getString("long_name");
                                break;
                            } else if (geocode.state.isEmpty() && result.equalsIgnoreCase("administrative_area_level_1")) {
                                geocode.state = jsonObjAddressComp.getString("short_name");
                                break;
                            } else if (geocode.country.isEmpty() && result.equalsIgnoreCase("country")) {
                                geocode.country = jsonObjAddressComp.getString("short_name");
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }

            return geocode;

        } else {
            return null;
        }
    }

    /**
     * Place Details returns a single "result" object instead of an array, so no scan of further
     * results is needed. Status handling matches fromGoogle.
     */
    public static Geocode fromGooglePlacesDetails(JSONObject json, String addressDescription) throws Exception {
        String status = json.getString("status");
        if (status.equals("OK")) {
            // Results
            JSONObject jsonObjResult = json.getJSONObject("result");

            return fromGoogleResult(jsonObjResult, addressDescription);

        } else {
            return null;
        }
    }

    /**
     * Shared by both Google parsers. It reads geometry.location lat and lng as strings and parses
     * them, then takes formatted_address and place_id, which are required, and maps address
     * components by type.
     */
    private static Geocode fromGoogleResult(JSONObject jsonObjResult, String addressDescription) throws Exception {
        // Geometry Location
        JSONObject jsonObjGeometryLocation = jsonObjResult.getJSONObject("geometry");
        jsonObjGeometryLocation = jsonObjGeometryLocation.getJSONObject("location");
        String sLat = jsonObjGeometryLocation.getString("lat");
        String sLng = jsonObjGeometryLocation.getString("lng");
        Double latitude = Double.parseDouble(sLat);
        Double longitude = Double.parseDouble(sLng);

        String addressFull = jsonObjResult.getString("formatted_address");
        String placeId = jsonObjResult.getString("place_id");

        // Address Component
        JSONArray jsonArrAddressComps = jsonObjResult.getJSONArray("address_components");
        String streetNumber = "";
        String street = "";
        String neighborhood = "";
        String city = "";
        String state = "";
        String country = "";
        String postalCode = "";

        // Components are read in array order, and a later component of the same kind overwrites an
        // earlier one, except for the city rule below.
        for (int i = 0; i < jsonArrAddressComps.length(); i++) {
            JSONObject jsonObjAddressComp = jsonArrAddressComps.getJSONObject(i);
            JSONArray jsonArrTypes = jsonObjAddressComp.getJSONArray("types");

            for (int j = 0; j < jsonArrTypes.length(); j++) {
                String result = jsonArrTypes.getString(j);

                // Only the first type in a component's list that matches this chain is used. The
                // chain order decides which field a component with several listed types fills.
                if (result.equalsIgnoreCase("street_number")) {
                    streetNumber = jsonObjAddressComp.getString("long_name");
                    break;
                } else if (result.equalsIgnoreCase("route") || // Rua
                        result.equalsIgnoreCase("establishment") || // Estabelecimento (Prédio)
                        result.equalsIgnoreCase("point_of_interest") || // POI (Locais Importantes)
                        result.equalsIgnoreCase("bus_station") || // Estação de Ônibus
                        result.equalsIgnoreCase("train_station") || // Estação de Trem
                        result.equalsIgnoreCase("transit_station")) { // Estação de Transporte Público

                    street = jsonObjAddressComp.getString("long_name");
                    break;
                } else if (result.equalsIgnoreCase("sublocality") || result.equalsIgnoreCase("sublocality_level_1")) {
                    neighborhood = jsonObjAddressComp.getString("long_name");
                    break;
                } else if (result.equalsIgnoreCase("locality") ||
                        (city.isEmpty() && result.equalsIgnoreCase("postal_town")) ||
                        (city.isEmpty() && result.equalsIgnoreCase("administrative_area_level_2"))) {

                    // "locality" always sets the city, while postal_town and
                    // administrative_area_level_2 only fill an empty city. If level 2 comes first
                    // and locality later, locality replaces it. If locality comes first, level 2
                    // is ignored.
                    city = jsonObjAddressComp.getString("long_name");
                    break;
                } else if (result.equalsIgnoreCase("administrative_area_level_1")) {
                    // State and country take short_name, while the other parts take long_name.
                    state = jsonObjAddressComp.getString("short_name");
                    break;
                } else if (result.equalsIgnoreCase("country")) {
                    country = jsonObjAddressComp.getString("short_name");
                    break;
                } else if (result.equalsIgnoreCase("postal_code")) {
                    postalCode = jsonObjAddressComp.getString("long_name");
                    break;
                }
            }
        }

        // 1 = Google
        return new Geocode(streetNumber, street, neighborhood, city, state, country, postalCode,
                latitude, longitude, addressFull, addressDescription, placeId, 1);
    }

    /**
     * GEOCODE MAPBOX
     */

    public static Geocode fromMapbox(JSONObject json, String addressDescription) throws Exception {
        // Accepts either a full feature collection, reading only its first feature, or a single
        // feature object. An empty features array throws.
        if (json.has("features")) {
            // Features
            JSONArray jsonArrFeatures = json.getJSONArray("features");
            json = jsonArrFeatures.getJSONObject(0);
        }

        // Geometry Location
        JSONArray jsonArrCenter = json.getJSONArray("center");
        // center is stored longitude first, so index 1 is latitude and index 0 is longitude.
        Double latitude = jsonArrCenter.getDouble(1);
        Double longitude = jsonArrCenter.getDouble(0);

        String addressFull = json.getString("place_name");
        // The feature's own text is taken as the street. context entries can only fill it when
        // this is empty.
        String street = json.getString("text");

        // Context
        JSONArray jsonArrContext = json.getJSONArray("context");
        // Never filled from Mapbox data, so a Mapbox result always has an empty street number.
        String streetNumber = "";
        String neighborhood = "";
        String city = "";
        String state = "";
        String country = "";
        String postalCode = "";

        for (int i = 0; i < jsonArrContext.length(); i++) {
            JSONObject jsonObjContext = jsonArrContext.getJSONObject(i);
            String id = jsonObjContext.getString("id").toLowerCase();

            // Context ids are lowercased and matched by prefix. Each entry is checked against
            // every rule with no break, unlike the Google loop.
            if (street.isEmpty() && (id.startsWith("address") || id.startsWith("poi"))) {
                street = jsonObjContext.getString("text");
            }

            if (id.startsWith("neighborhood")) {
                neighborhood = jsonObjContext.getString("text");
            }

            // "place" always sets the city, while locality and district only fill an empty city,
            // the same precedence used for Google.
            if (id.startsWith("place") ||
                    (city.isEmpty() && id.startsWith("locality")) ||
                    (city.isEmpty() && id.startsWith("district"))) {
                city = jsonObjContext.getString("text");
            }

            if (id.startsWith("region")) {
                state = jsonObjContext.getString("short_code");

                // Pega apenas a parte após o "-" contido no State (ex: BR-SP)
                int indexAfterDash = state.indexOf("-") + 1;
                // Keeps the text after the first dash only when something follows it. "BR-SP"
                // gives index 3 and becomes "SP". A code with no dash gives index 0 and stays
                // unchanged, and "BR-" gives index 3, equal to its length, and also stays
                // unchanged.
                if (indexAfterDash > 0 && indexAfterDash < state.length()) {
                    state = state.substring(indexAfterDash);
                }
            }

            if (id.startsWith("country")) {
                // Uppercased so the country code matches the uppercase short names that Google
                // returns.
                country = jsonObjContext.getString("short_code").toUpperCase();
            }

            if (id.startsWith("postcode")) {
                postalCode = jsonObjContext.getString("text");
            }
        }

        // 2 = Mapbox
        return new Geocode(streetNumber, street, neighborhood, city, state, country, postalCode,
                latitude, longitude, addressFull, addressDescription, null, 2);
    }

    /**
     * GEOCODE HERE
     */

    public static Geocode fromHere(JSONObject json, String addressDescription) throws Exception {
        // A missing Response key yields null. An empty View or Result array throws instead.
        if (json.has("Response")) {
            // Part 1 (Response)
            JSONObject jsonObjResponse = json.getJSONObject("Response");
            JSONArray jsonArrView = jsonObjResponse.getJSONArray("View");

            // Part 2 (View)
            JSONObject jsonObjView = jsonArrView.getJSONObject(0);
            JSONArray jsonArrResult = jsonObjView.getJSONArray("Result");

            // Part 3 (Result)
            JSONObject jsonObjResult = jsonArrResult.getJSONObject(0);
            JSONObject jsonObjLocation = jsonObjResult.getJSONObject("Location");
            JSONObject jsonObjAddress = jsonObjLocation.getJSONObject("Address");
            JSONObject jsonObjDisplayPosition = jsonObjLocation.getJSONObject("DisplayPosition");

            Double latitude = jsonObjDisplayPosition.getDouble("Latitude");
            Double longitude = jsonObjDisplayPosition.getDouble("Longitude");

            String label = jsonObjAddress.getString("Label");
            String locationId = jsonObjLocation.getString("LocationId");

            // optString returns an empty string for a missing key, so absent parts become "" like
            // in the other parsers. Label and LocationId are read with getString and are required.
            String houseNumber = jsonObjAddress.optString("HouseNumber");
            String street = jsonObjAddress.optString("Street");
            String district = jsonObjAddress.optString("District");
            String city = jsonObjAddress.optString("City");
            String state = jsonObjAddress.optString("State");
            String country = jsonObjAddress.optString("Country");
            String postalCode = jsonObjAddress.optString("PostalCode");

            // 3 = HERE
            return new Geocode(houseNumber, street, district, city, state, country, postalCode,
                    latitude, longitude, label, addressDescription, locationId, 3);

        } else {
            return null;
        }
    }

    /**
     * GEOCODE NATIVO (ANDROID)
     */

    public static Geocode fromNativo(Address address, String addressDescription) throws Exception {
        // Reads Android's Address fields. A null result from any getter is replaced by an empty
        // string, so the address parts are never null.
        Double latitude = address.getLatitude();
        Double longitude = address.getLongitude();

        ArrayList<String> addressFragments = new ArrayList<>();
        // getMaxAddressLineIndex is -1 when the Address has no lines, so the loop is skipped and
        // addressFull becomes "".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressFragments.add(address.getAddressLine(i));
        }
        // Lines are joined with the platform line separator, and that joined text also becomes the
        // description when the caller gives none.
        String addressFull = TextUtils.join(System.getProperty("line.separator"), addressFragments);

        if (TextUtils.isEmpty(addressDescription)) {
            addressDescription = addressFull;
        }

        String streetNumber = address.getSubThoroughfare();
        // A street number containing a dash, such as "100-120", is dropped to "" rather than kept
        // as a range.
        streetNumber = streetNumber == null || streetNumber.contains("-") ? "" : streetNumber;

        String street = address.getThoroughfare();
        street = street == null ? "" : street;

        String neighborhood = address.getSubLocality();
        neighborhood = neighborhood == null ? "" : neighborhood;

        // Uses the sub-admin area when the locality is empty, similar to the Google fallback to
        // administrative_area_level_2.
        String city = TextUtils.isEmpty(address.getLocality()) ? address.getSubAdminArea() : address.getLocality();
        city = city == null ? "" : city;

        String state = address.getAdminArea();
        state = state == null ? "" : state;

        String country = address.getCountryCode();
        country = country == null ? "" : country;

        String postalCode = address.getPostalCode();
        postalCode = postalCode == null ? "" : postalCode;

        // 4 = Nativo
        return new Geocode(streetNumber, street, neighborhood, city, state, country, postalCode,
                latitude, longitude, addressFull, addressDescription, null, 4);
    }

    /**
     * GEOCODE DEVBASE
     */

    public static Geocode fromDevBase(JSONObject json, String addressDescription) throws Exception {
        // The envelope holds a service code and the raw provider response under "Objeto". The code
        // selects the parser, so the response must have that service's layout.
        JSONObject jsonObjGeocode = json.getJSONObject("Geocode");
        int mapsApiID = jsonObjGeocode.getInt("MapsApiID");
        JSONObject jsonObjObjeto = json.getJSONObject("Geocode").getJSONObject("Objeto");

        // The codes match those each parser stamps on its result. Here 1 is handled by the geocode
        // parser, not the Place Details one.
        if (mapsApiID == 1) { // Google
            return fromGoogle(jsonObjObjeto, addressDescription);
        } else if (mapsApiID == 2) { // Mapbox
            return fromMapbox(jsonObjObjeto, addressDescription);
        } else if (mapsApiID == 3) { // HERE
            return fromHere(jsonObjObjeto, addressDescription);
        } else {
            // Any other code, including 4, gives null, because native results have no JSON form to
            // parse.
            return null;
        }
    }

    /**
     * Always parses the inner object as Google Place Details, with no service code check, and
     * returns null when its status is not "OK".
     */
    public static Geocode fromDevBasePlacesDetails(JSONObject json, String addressDescription) throws Exception {
        JSONObject jsonObjPlacesDetails = json.getJSONObject("PlacesDetails");
        JSONObject jsonObjObjeto = jsonObjPlacesDetails.getJSONObject("Objeto");

        return fromGooglePlacesDetails(jsonObjObjeto, addressDescription);
    }
}
