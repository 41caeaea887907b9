/*
 * Resolves coordinates or address suggestions into Geocode objects off the main thread and reports
 * the outcome on the activity's UI thread. Each public call starts a worker thread that runs the
 * blocking lookup. The lookup first reuses a Geocode already carried by the search, then
 * optionally tries the Android Geocoder, and finally posts synchronously to ConfigMapsApi/Geocode
 * through VolleyController. Before the thread starts, iniciar hands out a global sequence number.
 * On delivery, isCancelado drops any result that is older than the latest number recorded for the
 * same callback object. Both helpers are synchronized on the class because they are reached from
 * the calling thread and from the UI thread.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Geocode (reverso por posicao ou por uma sugestao da busca) numa thread, com a resposta na
 * thread da tela. Com cancelarAnterior, uma consulta mais nova do mesmo callback descarta as
 * anteriores ainda pendentes (o mapa consulta a cada parada da camera).
 */
public class GeocodeRequest {

    /**
     * Latest sequence number per callback object, written only by calls made with
     * cancelarAnterior. Weak keys let a callback object be garbage-collected without being removed
     * from the map.
     */
    private static final Map<Object, Integer> mUltimaSequencia = new WeakHashMap<>();
    /**
     * Global counter shared by all calls and changed only inside the synchronized iniciar, so each
     * call receives a distinct, increasing number.
     */
    private static int mSequencia = 0;

    /**
     * Reverse geocode of a raw coordinate pair, wrapped in a position-only GeocodeSearch.
     */
    public static void getGeocode(Activity activity, String tag, double latitude, double longitude, GeocodeCallback callback, Map<String, Object> callbackParams, boolean cancelarAnterior, boolean nativo) {
        getGeocode(activity, tag, GeocodeSearch.withLatLng(new LatLng(latitude, longitude)), callback, callbackParams, cancelarAnterior, nativo);
    }

    public static void getGeocode(final Activity activity, final String tag, final GeocodeSearch search, final GeocodeCallback callback, Map<String, Object> callbackParams, boolean cancelarAnterior, final boolean nativo) {
        final Map<String, Object> callbackParamsFinal = callbackParams == null ? new HashMap<String, Object>() : callbackParams;
        // Taken on the calling thread before the worker starts, so the numbers follow the order of
        // the calls rather than the order in which threads get scheduled.
        final int sequencia = iniciar(callback, cancelarAnterior);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exceptions from the lookup are caught here and carried to the UI thread, instead
                // of ending the worker thread unreported.
                Geocode geocode = null;
                Exception exception = null;
                try {
                    geocode = getGeocode(activity, tag, search, nativo);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                final Geocode geocodeFinal = geocode;
                final Exception exceptionFinal = exception;
                // The outcome is posted to the activity's UI thread, so callbacks never run on the
                // worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery, not at start. Example: calls 5 and 6 on one
                        // callback, both with cancelarAnterior, leave 6 in the map. Call 5 is
                        // dropped because 6 > 5, while call 6 delivers because 6 > 6 is false. A
                        // call made without the flag is still dropped if a later flagged call on
                        // the same callback raised the number.
                        if (isCancelado(callback, sequencia)) {
                            return;
                        }
                        // Priority: an exception wins, then a null result means notFound,
                        // otherwise onSuccess.
                        if (exceptionFinal != null) {
                            callback.onError(exceptionFinal, callbackParamsFinal);
                        } else if (geocodeFinal == null) {
                            callback.notFound(callbackParamsFinal);
                        } else {
                            callback.onSuccess(geocodeFinal, callbackParamsFinal);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Todos os enderecos, na ordem da lista; basta um nao encontrado para o notFound.
     */
    public static void getGeocode(final Activity activity, final String tag, final List<GeocodeSearch> listSearch, final GeocodeListCallback callback, Map<String, Object> callbackParams, boolean cancelarAnterior) {
        final Map<String, Object> callbackParamsFinal = callbackParams == null ? new HashMap<String, Object>() : callbackParams;
        final int sequencia = iniciar(callback, cancelarAnterior);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty listSearch leaves this list empty, and it is delivered through
                // onSuccess.
                List<Geocode> lstGeocode = new ArrayList<>();
                Exception exception = null;
                try {
                    // Searches run one after another on the same worker, always with nativo=false.
                    // Each search that lacks a Geocode therefore goes to the server.
                    for (GeocodeSearch search : listSearch) {
                        Geocode geocode = getGeocode(activity, tag, search, false);
                        if (geocode == null) {
                            // A single miss replaces the whole result with null and stops the
                            // loop. Earlier hits are discarded and notFound is reported.
                            lstGeocode = null;
                            break;
                        }
                        lstGeocode.add(geocode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The loop stops at the first exception. Any partial list is ignored because
                    // onError takes priority at delivery.
                    exception = e;
                }

                final List<Geocode> lstGeocodeFinal = lstGeocode;
                final Exception exceptionFinal = exception;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelado(callback, sequencia)) {
                            return;
                        }
                        if (exceptionFinal != null) {
                            callback.onError(exceptionFinal, callbackParamsFinal);
                        } else if (lstGeocodeFinal == null) {
                            callback.notFound(callbackParamsFinal);
                        } else {
                            callback.onSuccess(lstGeocodeFinal, callbackParamsFinal);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Bloqueante. Um endereco ja geocodificado volta como esta; no modo nativo o Geocoder do
     * Android e tentado antes do servidor.
     */
    static Geocode getGeocode(Context context, String tag, GeocodeSearch search, boolean nativo) throws Exception {
        Places places = search.getPlaces();
        // Returns without any network call. A Geocode on the search itself takes precedence over
        // one attached to its Places.
        if (search.getGeocode() != null) {
            return search.getGeocode();
        } else if (places != null && places.getGeocode() != null) {
            return places.getGeocode();
        }

        // Geocoder.isPresent is false when the device has no geocoding backend. In that case, or
        // when the native lookup finds nothing or hits an IOException, the server is asked.
        if (nativo && Geocoder.isPresent()) {
            Geocode geocode = getGeocodeNativo(context, search);
            if (geocode != null) {
                return geocode;
            }
        }

        // synchronousRequest returns null on error or cancellation, and that null is passed as-is
        // to Geocode.fromDevBase.
        return getGeocodeDevBase(context, tag, search);
    }

    private static Geocode getGeocodeNativo(Context context, GeocodeSearch search) throws Exception {
        Geocoder geocoder = new Geocoder(context, AppConfig.Defaults.LOCALE);
        List<Address> lstAddress;
        try {
            // A position means a reverse lookup. Otherwise the search must have come from
            // withPlaces, because withGeocode searches already returned in getGeocode, so
            // getPlaces is non-null here.
            if (search.getLatLng() != null) {
                lstAddress = geocoder.getFromLocation(search.getLatLng().latitude, search.getLatLng().longitude, 1);
            } else {
                lstAddress = geocoder.getFromLocationName(search.getPlaces().getCompleteText(), 1);
            }
        } catch (IOException e) {
            // Sem o servico do aparelho: fica com o servidor
            e.printStackTrace();
            return null;
        }

        // At most one result is requested. No match returns null, which lets the caller fall
        // through to the server.
        if (lstAddress == null || lstAddress.isEmpty()) {
            return null;
        }
        // The suggestion text is passed only for name searches; reverse lookups pass null.
        return Geocode.fromNativo(lstAddress.get(0), search.getPlaces() == null ? null : search.getPlaces().getCompleteText());
    }

    private static Geocode getGeocodeDevBase(Context context, String tag, GeocodeSearch search) throws Exception {
        String serverUrl = AppConfig.Defaults.getServerUrlWebservices() + "ConfigMapsApi/Geocode";
        long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext()).getLong("USUARIO_ID", 0);

        Map<String, String> params = new HashMap<>();
        params.put("TipoEntidadeID", String.valueOf(2));
        params.put("UsuarioID", String.valueOf(usuarioId));
        // Stays null for reverse lookups. For name searches it carries the suggestion's text into
        // the parsed Geocode.
        String addressDescription = null;
        // Reverse lookups send Lat and Lng. Name searches send the full text and the provider
        // place id instead.
        if (search.getLatLng() != null) {
            params.put("Lat", String.valueOf(search.getLatLng().latitude));
            params.put("Lng", String.valueOf(search.getLatLng().longitude));
        } else {
            addressDescription = search.getPlaces().getCompleteText();
            params.put("Param", addressDescription);
            params.put("PlaceID", search.getPlaces().getPlaceId());
        }

        // Blocking call on the worker thread, tagged "GEOCODE_API" so a screen can cancel it with
        // cancelRequest(tag, "GEOCODE_API").
        JSONObject json = VolleyController.getInstance(context).synchronousRequest(Request.Method.POST, serverUrl, params, tag, "GEOCODE_API");
        return Geocode.fromDevBase(json, addressDescription);
    }

    /**
     * Every call increments the counter, but only calls with cancelarAnterior overwrite the
     * callback's latest number. A call without the flag therefore never cancels older ones.
     */
    private static synchronized int iniciar(Object callback, boolean cancelarAnterior) {
        mSequencia++;
        if (cancelarAnterior) {
            mUltimaSequencia.put(callback, mSequencia);
        }
        return mSequencia;
    }

    /**
     * A callback with no entry is never cancelled. With an entry, only numbers strictly below it
     * are cancelled, so the newest flagged call itself still delivers.
     */
    private static synchronized boolean isCancelado(Object callback, int sequencia) {
        Integer ultima = mUltimaSequencia.get(callback);
        return ultima != null && ultima > sequencia;
    }

    /**
     * Unless the result is dropped as outdated, exactly one method runs per call, on the UI
     * thread.
     */
    public interface GeocodeCallback {
        void onSuccess(Geocode geocode, Map<String, Object> callbackParams);

        void onError(Exception e, Map<String, Object> callbackParams);

        void notFound(Map<String, Object> callbackParams);
    }

    /**
     * List counterpart: onSuccess receives one Geocode per search, in the same order as the input
     * list.
     */
    public interface GeocodeListCallback {
        void onSuccess(List<Geocode> lstGeocode, Map<String, Object> callbackParams);

        void onError(Exception e, Map<String, Object> callbackParams);

        void notFound(Map<String, Object> callbackParams);
    }
}
