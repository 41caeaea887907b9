/*
 * Provides one shared location feed for the screens that bind to it. onCreate gets the
 * LocationManager, the prefs and a Handler on the main thread, asks the providers for fixes and
 * schedules runnableEnviar. Each fix passes through onLocationChanged into mLocation and then out
 * to the listeners. The runnable reschedules itself on every run and posts mLocation to the server
 * through sendLocation. onDestroy removes the runnable and the location updates, so a stopped
 * service neither sends nor receives anything.
 */
package br.com.wellaren.cluberlibrary.prestador.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound location service of the screens. It follows the GPS and network providers of Android's
 * LocationManager, keeps the current fix, hands each new fix to its listeners, and while the
 * provider is online (pref PRESTADOR_ATIVO) sends the position to the server every
 * TS_GPS_SERVIDOR seconds.
 */
public class GpsServiceBind extends Service implements LocationListener {

    private static final String TAG = GpsServiceBind.class.getSimpleName();

    /**
     * Minimum time between two fixes asked of the providers, in milliseconds.
     */
    private static final long INTERVALO_ATUALIZACAO = 1000;

    /**
     * onBind returns this binder to every client, and getService returns this same instance, so
     * all screens share one mLocation and one listener list.
     */
    private final IBinder mBinder = new GpsServiceBinder();

    /**
     * Copy-on-write, because listeners remove themselves from inside onUpdateLocation.
     */
    private final List<GpsServiceBindListener> listeners = new CopyOnWriteArrayList<>();

    private LocationManager locationManager;
    private SharedPreferences sharedPreferences;
    private Handler mHandler;
    /**
     * mLocation stays null until onLocationChanged runs for the first time; getLocation,
     * getLastLocation and sendLocation all depend on that.
     */
    private Location mLocation;
    /** Os provedores já foram pedidos (com a permissão dada). */
    private boolean mAtualizando;

    /**
     * TS_GPS_SERVIDOR is read again on every run, so a changed interval takes effect from the next
     * cycle. For example, 10 gives 10 * 1000L = 10000 ms, and the 1000L keeps the product a long.
     */
    private Runnable runnableEnviar = new Runnable() {
        @Override
        public void run() {
            if (sharedPreferences.getBoolean("PRESTADOR_ATIVO", false)) {
                sendLocation();
            }
            // The runnable is rescheduled even while the provider is offline, so sending resumes
            // within one interval after PRESTADOR_ATIVO turns true.
            mHandler.postDelayed(this, sharedPreferences.getInt("TS_GPS_SERVIDOR", AppConfig.Defaults.TS_GPS) * 1000L);
        }
    };

    public class GpsServiceBinder extends Binder {
        public GpsServiceBind getService() {
            return GpsServiceBind.this;
        }
    }

    public interface GpsServiceBindListener {
        void onUpdateLocation(Location location);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        mHandler = new Handler(Looper.getMainLooper());

        iniciarAtualizacoes();
        // The first run waits a full interval. If no fix has arrived by then, sendLocation returns
        // without sending anything.
        mHandler.postDelayed(runnableEnviar, sharedPreferences.getInt("TS_GPS_SERVIDOR", AppConfig.Defaults.TS_GPS) * 1000L);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // The runnable is removed first, so it cannot post itself again after the service is gone.
        mHandler.removeCallbacks(runnableEnviar);
        pararAtualizacoes();
        listeners.clear();
        super.onDestroy();
    }

    /**
     * Asks every enabled provider for updates. Without the location permission nothing is asked,
     * and restart() or the next listener tries again once it is granted.
     */
    private void iniciarAtualizacoes() {
        // Either the fine or the coarse location permission is enough to go on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d(TAG, "iniciarAtualizacoes: sem permissão de localização");
            return;
        }

        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Providers the device does not have are skipped, because requestLocationUpdates
                // rejects an unknown provider.
                if (locationManager.getAllProviders().contains(provider)) {
                    // A minimum distance of 0 means fixes arrive by time alone. Delivering them on
                    // the main looper puts onLocationChanged on the same thread as mHandler.
                    locationManager.requestLocationUpdates(provider, INTERVALO_ATUALIZACAO, 0, this, Looper.getMainLooper());
                }
            }
            // The flag is also set when neither provider exists, so addListener does not retry in
            // that case. Only a SecurityException leaves it false.
            mAtualizando = true;
        } catch (SecurityException e) {
            LogUtil.e(TAG, "iniciarAtualizacoes: " + e.getMessage());
        }
    }

    private void pararAtualizacoes() {
        // mAtualizando is left as it is here; restart asks the providers again right after this
        // call.
        locationManager.removeUpdates(this);
    }

    /**
     * Asks the providers again, e.g. after the permission was granted or the GPS was turned on.
     */
    public void restart() {
        pararAtualizacoes();
        iniciarAtualizacoes();
    }

    /**
     * The latest fix received since the service started; null until the first one.
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * The latest fix, or before the first one the newest location that the providers remember;
     * null when there is none.
     */
    public Location getLastLocation() {
        if (mLocation != null)
            return mLocation;

        Location last = null;
        try {
            // getProviders(true) lists only enabled providers, and the newest fix by getTime wins.
            // For example, a GPS fix at time 2000 beats a network fix at time 1500.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime()))
                    last = location;
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, "getLastLocation: " + e.getMessage());
        }
        return last;
    }

    /**
     * A screen that starts listening after the permission was granted (e.g. at the app's start,
     * with the service already running) gets the fixes without a restart.
     */
    public void addListener(GpsServiceBindListener listener) {
        // This retry is what lets a listener added after the permission was granted start the
        // updates.
        if (!mAtualizando)
            iniciarAtualizacoes();
        // The contains check stops a screen that adds itself twice from getting every fix twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(GpsServiceBindListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored before the listeners are notified, so a listener that calls
        // getLocation sees this same fix.
        mLocation = location;

        for (GpsServiceBindListener listener : listeners) {
            listener.onUpdateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Sends the current fix to the server, with the ride, stop and insurance period in progress
     * and the fix's index within the ride (pref GEOLOCALIZACAO_INDEX, cleared when a ride starts).
     * Does nothing before the first fix.
     */
    public void sendLocation() {
        if (mLocation == null)
            return;

        // The index is incremented and stored before the request, so a failed send still uses up
        // its number. For example, a stored 4 sends Index 5 and leaves 5 in the pref.
        int index = sharedPreferences.getInt("GEOLOCALIZACAO_INDEX", 0) + 1;
        sharedPreferences.edit().putInt("GEOLOCALIZACAO_INDEX", index).apply();

        Map<String, String> params = new HashMap<>();
        params.put("PrestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));
        params.put("Latitude", String.valueOf(mLocation.getLatitude()));
        params.put("Longitude", String.valueOf(mLocation.getLongitude()));
        params.put("Precisao", String.valueOf(mLocation.getAccuracy()));
        params.put("Velocidade", String.valueOf(mLocation.getSpeed()));
        // With no ride active, SolicitacaoID and DestinoID go out as 0 and SeguroPeriodID goes out
        // as the stored default.
        params.put("SolicitacaoID", String.valueOf(sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0)));
        params.put("DestinoID", String.valueOf(sharedPreferences.getLong("ATIVO_DESTINO_ID", 0)));
        params.put("SeguroPeriodID", sharedPreferences.getString("ATIVO_SEGURO_PERIODO_ID", ""));
        params.put("Index", String.valueOf(index));

        String url = AppConfig.Defaults.getServerUrlWebservices() + "GeoLocalizacao/Inserir";
        // A success is ignored and an error is only logged. There is no retry, and the next cycle
        // sends whatever fix is current then.
        VolleyController.getInstance(getApplicationContext()).makeRequest(Request.Method.POST, url, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
            }

            @Override
            public void onError(ErrorMessage error) {
                LogUtil.d(TAG, "sendLocation: onError: " + error);
            }
        }, TAG, "GEOLOCALIZACAO_INSERIR");
    }
}
