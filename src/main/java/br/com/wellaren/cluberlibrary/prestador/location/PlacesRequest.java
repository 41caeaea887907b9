/*
 * Runs place autocomplete and place-detail lookups against the app's web service one at a time, in
 * arrival order. Each public call adds a PlacesData entry to mQueue and calls runQueue, which
 * removes the oldest entry, sets isRunning and starts a background thread that makes the POST
 * request and parses the reply. The result is posted back to the activity's UI thread, where the
 * callback fires unless cancelCallbacks is set. That handler then clears isRunning and calls
 * runQueue to start the next entry. Consecutive autocomplete calls share one session token, and a
 * details call uses it and then drops it.
 */
package br.com.wellaren.cluberlibrary.prestador.location;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.LogAppService;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Classe para obter a lista de Places e os detalhes de um Place
 */
public class PlacesRequest {

    private static final String TAG = PlacesRequest.class.getSimpleName();

    /**
     * Token lifetime in milliseconds: the configured minutes times 60 times 1000, so a setting of
     * 3 gives 180000. The product is cast to long before it is stored.
     */
    private static final long GOOGLE_SESSION_TOKEN_REFRESH_MILISECONDS = (long) (AppConfig.Defaults.GOOGLE_SESSION_TOKEN_REFRESH_MINUTES * 60 * 1000);

    /**
     * The current session token and the time it was created. A time of 0 makes checkSessionToken
     * treat the token as expired, so the first autocomplete after creation or after a details call
     * always gets a new one.
     */
    private String mSessionToken;
    private long mTimeSessionToken = 0L;
    private String mTagPrefix;
    private Activity mActivity;
    /**
     * Set from the moment runQueue takes an entry until that entry's UI-thread result or error
     * handler runs. While it is set, runQueue returns without starting anything, so only one
     * request is in flight.
     */
    private boolean isRunning = false;
    /**
     * When true, the result of the request in flight is dropped instead of delivered. runQueue
     * resets it each time it starts an entry, so it only affects the request already running.
     */
    private boolean cancelCallbacks = false;

    /**
     * Pending requests, oldest first. The entry being executed has already been removed from the
     * list, so it is never overwritten or cleared from here.
     */
    private List<PlacesData> mQueue = new ArrayList<>();

    public PlacesRequest(Activity activity, String tagPrefix) {
        this.mActivity = activity;
        this.mTagPrefix = tagPrefix;
    }

    /**
     * Queues an autocomplete lookup. With overrideLast, a pending autocomplete entry at the tail
     * is rewritten instead of a new one being added. For example, three keystrokes while one
     * request runs leave a single waiting entry that holds the last text. A null latLngOrigin is
     * allowed and is resolved later from saved preferences.
     */
    public synchronized void getPlaces(final LatLng latLngOrigin, final String query, final PlacesCallback callback, Map<String, Object> callbackParams, boolean overrideLast) {
        try {
            boolean overrided = false;
            if (overrideLast && mQueue.size() > 0) {
                overrided = mQueue.get(mQueue.size() - 1).updateAutocomplete(latLngOrigin, query, callback, callbackParams);
            }
            if (!overrided) {
                mQueue.add(new PlacesData(latLngOrigin, query, null, callback, null, callbackParams, true));
            }
            runQueue();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> map = new HashMap<>();
            map.put("latLngOrigin", latLngOrigin);
            map.put("query", query);
            LogAppService.insertLogApp(mActivity, 0, "Places", TAG, "getPlaces", map, null, e);
            returnError(e, callback, callbackParams);
        }
    }

    /**
     * Queues a place-detail lookup that replaces everything pending: waiting entries are dropped
     * and the running request's callback is silenced. If nothing is running, runQueue starts this
     * entry at once and resets cancelCallbacks. Otherwise it starts when the running request
     * finishes.
     */
    public synchronized void getPlacesDetailsGoogleDevBase(final Places places, final PlacesDetailsCallback callback, Map<String, Object> callbackParams) {
        try {
            mQueue.clear();
            cancel();
            mQueue.add(new PlacesData(null, null, places, null, callback, callbackParams, false));
            runQueue();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> map = new HashMap<>();
            map.put("places", places);
            LogAppService.insertLogApp(mActivity, 0, "Places", TAG, "getPlacesDetailsGoogleDevBase", map, null, e);
            returnError(e, callback, callbackParams);
        }
    }

    /**
     * Stops delivery for the request in flight. The next entry started by runQueue clears the flag
     * again, so later requests still get their callbacks.
     */
    public void cancel() {
        cancelCallbacks = true;
    }

    /**
     * Starts the oldest pending entry unless one is already running. Every UI-thread completion
     * and error handler calls it again, which chains through the queue until it is empty.
     */
    private synchronized void runQueue() {
        if (isRunning) {
            return;
        }
        if (mQueue.size() > 0) {
            isRunning = true;
            cancelCallbacks = false;
            final PlacesData data = mQueue.remove(0);
            try {
                if (data.autocomplete) {
                    // Autocomplete entries reuse the token until its lifetime passes, then get a
                    // fresh one.
                    checkSessionToken();
                    getPlaces(mActivity, mTagPrefix, data.latLngOrigin, data.query, mSessionToken, data.callback, data.callbackParams);
                } else {
                    // The details call gets the current token, which is null if no autocomplete
                    // came before it. The worker thread has already captured that value, so
                    // clearing the token right after does not change this request; it only makes
                    // the next autocomplete start a new session.
                    getPlacesDetailsGoogleDevBase(mActivity, mTagPrefix, data.places, mSessionToken, data.detailsCallback, data.callbackParams);
                    clearSessionToken();
                }
            } catch (Exception e) {
                // This catch only sees failures while starting the work. returnError posts the
                // error and lets runQueue move on to the next entry.
                e.printStackTrace();
                isRunning = false;
                LogAppService.insertLogApp(mActivity, 0, "Places", TAG, "runQueue", data, null, e);
                returnError(e, data);
            }
        }
    }

    private void refreshSessionToken() {
        mSessionToken = UUID.randomUUID().toString();
        mTimeSessionToken = System.currentTimeMillis();
    }

    private void checkSessionToken() {
        // The token counts as expired once at least the configured lifetime has passed since it
        // was made. With mTimeSessionToken at 0 this is true at once.
        if (System.currentTimeMillis() >= (mTimeSessionToken + GOOGLE_SESSION_TOKEN_REFRESH_MILISECONDS)) {
            clearSessionToken();
            refreshSessionToken();
        }
    }

    private void clearSessionToken() {
        mSessionToken = null;
        mTimeSessionToken = 0;
    }

    /**
     * Runs the autocomplete off the UI thread and hands the result to the UI thread. A null list
     * is reported through onError with an empty Exception. The completion handler clears isRunning
     * and calls runQueue even when delivery is cancelled.
     */
    private void getPlaces(final Activity activity, final String tagPrefix, final LatLng latLngOrigin, final String query, final String sessionToken, final PlacesCallback callback, Map<String, Object> callbackParams) {
        // A null map is replaced so the callbacks always receive a non-null map.
        if (callbackParams == null) {
            callbackParams = new HashMap<>();
        }

        final Map<String, Object> callbackParamsFinal = callbackParams;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Places> listPlaces = getPlacesInner(activity, tagPrefix, latLngOrigin, query, sessionToken);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelCallbacks) {
                                if (listPlaces != null) {
                                    callback.onSuccess(listPlaces, callbackParamsFinal);
                                } else {
                                    callback.onError(new Exception(), callbackParamsFinal);
                                }
                            }
                            isRunning = false;
                            runQueue();
                        }
                    });
                } catch (Exception e) {
                    // Network or parsing failures take the error path, which also resumes the
                    // queue.
                    e.printStackTrace();
                    returnError(e, callback, callbackParamsFinal);
                }
            }
        });
        thread.start();
    }

    /**
     * Follows the same flow as the autocomplete runner, but stores the parsed Geocode on the given
     * Places object. The caller gets that same instance back with its geocode filled in, and a
     * null geocode is reported through onError.
     */
    private void getPlacesDetailsGoogleDevBase(final Activity activity, final String tagPrefix, final Places places, final String sessionToken, final PlacesDetailsCallback callback, Map<String, Object> callbackParams) {
        if (callbackParams == null) {
            callbackParams = new HashMap<>();
        }

        final Map<String, Object> callbackParamsFinal = callbackParams;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());
                    // A user id of 0 is sent when none has been saved.
                    long usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

                    places.setGeocode(getPlacesDetailsDevBase(activity, tagPrefix, places, sessionToken, usuarioId));

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelCallbacks) {
                                if (places.getGeocode() != null) {
                                    callback.onSuccess(places, callbackParamsFinal);
                                } else {
                                    callback.onError(new Exception(), callbackParamsFinal);
                                }
                            }
                            isRunning = false;
                            runQueue();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    returnError(e, callback, callbackParamsFinal);
                }
            }
        });
        thread.start();
    }

    private List<Places> getPlacesInner(final Context context, final String tagPrefix, final LatLng latLngOrigin, final String query, final String sessionToken) throws Exception {
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context.getApplicationContext());
        long usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        // Obter a geolocalizacao anterior se nao tiver uma nova
        LatLng latLng;
        // With no position from the caller, the last saved coordinates are used. If either is
        // absent or not a valid number, parseDouble throws and the configured default position is
        // used instead.
        if (latLngOrigin == null) {
            try {
                // Obter a ultima localizacao cadastrada
                String latitude = sharedPreferences.getString("LATITUDE", "");
                String longitude = sharedPreferences.getString("LONGITUDE", "");

                // Converter para double
                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);
                latLng = new LatLng(lat, lng);
            } catch (Exception e) {
                // Nao tem posicao ainda, usar a posicao padrao
                latLng = new LatLng(AppConfig.Defaults.LATITUDE, AppConfig.Defaults.LONGITUDE);
            }
        } else {
            latLng = latLngOrigin;
        }

        return getPlacesDevBase(context, tagPrefix, latLng, query, sessionToken, usuarioId);
    }

    /**
     * Sends the error to whichever callback the entry carries, chosen by its autocomplete flag.
     */
    private void returnError(Exception e, PlacesData data) {
        if (data.autocomplete) {
            returnError(e, data.callback, data.callbackParams);
        } else {
            returnError(e, data.detailsCallback, data.callbackParams);
        }
    }

    /**
     * Posts the error to the UI thread, where it is delivered unless cancelled, and then frees the
     * queue for the next entry.
     */
    private void returnError(final Exception e, final PlacesCallback callback, Map<String, Object> callbackParams) {
        if (callbackParams == null) {
            callbackParams = new HashMap<>();
        }

        final Map<String, Object> callbackParamsFinal = callbackParams;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!cancelCallbacks) {
                    callback.onError(e, callbackParamsFinal);
                }
                isRunning = false;
                runQueue();
            }
        });
    }

    /**
     * Same as the autocomplete variant, for detail callbacks.
     */
    private void returnError(final Exception e, final PlacesDetailsCallback callback, Map<String, Object> callbackParams) {
        if (callbackParams == null) {
            callbackParams = new HashMap<>();
        }

        final Map<String, Object> callbackParamsFinal = callbackParams;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!cancelCallbacks) {
                    callback.onError(e, callbackParamsFinal);
                }
                isRunning = false;
                runQueue();
            }
        });
    }

    public interface PlacesCallback {
        void onSuccess(List<Places> listPlaces, Map<String, Object> callbackParams);

        void onError(Exception e, Map<String, Object> callbackParams);
    }

    public interface PlacesDetailsCallback {
        void onSuccess(Places places, Map<String, Object> callbackParams);

        void onError(Exception e, Map<String, Object> callbackParams);
    }

    /**
     * DEVBASE SERVER ROUTINES
     */

    private List<Places> getPlacesDevBase(final Context context, final String tagPrefix, final LatLng latLngOrigin, final String query, final String sessionToken, final long usuarioId) throws Exception {
        // Turns the web service reply into a Places list. The caller reports a null list as an
        // error.
        return Places.fromDevBase(getJSONObjectDevBase(context, tagPrefix, latLngOrigin, query, sessionToken, usuarioId));
    }

    /**
     * Builds the autocomplete POST body from the entity type, user id, search position, query text
     * and session token. The value returned by synchronousRequest is used directly as the reply,
     * and this method is reached only from the worker threads.
     */
    private JSONObject getJSONObjectDevBase(final Context context, final String tagPrefix, final LatLng latLngOrigin, final String query, final String sessionToken, final long usuarioId) {
        String serverUrl = AppConfig.Defaults.getServerUrlWebservices() + "ConfigMapsApi/Places";

        Map<String, String> params = new HashMap<>();
        params.put("TipoEntidadeID", String.valueOf(2));
        params.put("UsuarioID", String.valueOf(usuarioId));
        params.put("Lat", String.valueOf(latLngOrigin.latitude));
        params.put("Lng", String.valueOf(latLngOrigin.longitude));
        params.put("Param", query);
        params.put("SessionString", sessionToken);

        return VolleyController.getInstance(context).synchronousRequest(Request.Method.POST, serverUrl, params, tagPrefix, "PLACES_API");
    }

    /**
     * The place's complete text is passed along with the reply when building the Geocode.
     */
    private Geocode getPlacesDetailsDevBase(final Context context, final String tagPrefix, final Places places, final String sessionToken, final long usuarioId) throws Exception {
        return Geocode.fromDevBasePlacesDetails(getJSONObjectDetailDevBase(context, tagPrefix, places, sessionToken, usuarioId), places.getCompleteText());
    }

    /**
     * The detail request names the place by its id and sends the token used by the autocomplete
     * calls before it, which may be null.
     */
    private JSONObject getJSONObjectDetailDevBase(final Context context, final String tagPrefix, final Places places, final String sessionToken, final long usuarioId) {
        String serverUrl = AppConfig.Defaults.getServerUrlWebservices() + "ConfigMapsApi/PlacesDetails";

        Map<String, String> params = new HashMap<>();
        params.put("TipoEntidadeID", String.valueOf(2));
        params.put("UsuarioID", String.valueOf(usuarioId));
        params.put("PlaceID", places.getPlaceId());
        params.put("SessionString", sessionToken);

        return VolleyController.getInstance(context).synchronousRequest(Request.Method.POST, serverUrl, params, tagPrefix, "PLACES_API");
    }

    /**
     * One queued request. The autocomplete flag decides which fields are used: position, query and
     * callback for autocomplete, or places and detailsCallback for details.
     */
    class PlacesData {
        private LatLng latLngOrigin;
        private String query;
        private Places places;
        private PlacesCallback callback;
        private PlacesDetailsCallback detailsCallback;
        private Map<String, Object> callbackParams;
        private boolean autocomplete;

        public PlacesData(LatLng latLngOrigin, String query, Places places, PlacesCallback callback, PlacesDetailsCallback detailsCallback, Map<String, Object> callbackParams, boolean autocomplete) {
            this.latLngOrigin = latLngOrigin;
            this.query = query;
            this.places = places;
            this.callback = callback;
            this.detailsCallback = detailsCallback;
            this.callbackParams = callbackParams;
            this.autocomplete = autocomplete;
        }

        /**
         * Overwrites this entry with a newer autocomplete request and returns true. A details
         * entry is left unchanged and returns false, which tells the caller to append a new entry
         * instead.
         */
        public boolean updateAutocomplete(LatLng latLngOrigin, String query, PlacesCallback callback, Map<String, Object> callbackParams) {
            if (autocomplete) {
                // Atualizar os dados com a query atual
                this.latLngOrigin = latLngOrigin;
                this.query = query;
                this.places = null;
                this.callback = callback;
                this.detailsCallback = null;
                this.callbackParams = callbackParams;
                return true;
            }
            return false;
        }
    }
}
