/*
 * Lets the user choose a trip origin and up to four destinations. An address can be typed with
 * debounced suggestions, picked from a client's address history, or taken from the pin at the
 * center of a map. Each address slot keeps a Places/Geocode pair. mCampoEndereco, set on focus and
 * on typing, decides which slot receives list clicks, map confirmations and lookup results. The
 * start coordinates from the intent are reverse geocoded into the origin, with a retry on failure.
 * When the user confirms, the changed origin and the visible destinations go to one batch geocode
 * request, and gpsLocationListCallback returns the resolved addresses as the activity result and
 * finishes.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig.Defaults;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.EnderecoAdapter;
import br.com.wellaren.cluberlibrary.prestador.adapter.EnderecoHistoricoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;
import br.com.wellaren.cluberlibrary.prestador.location.GeocodeRequest;
import br.com.wellaren.cluberlibrary.prestador.location.GeocodeSearch;
import br.com.wellaren.cluberlibrary.prestador.location.Places;
import br.com.wellaren.cluberlibrary.prestador.location.PlacesDevBase;
import br.com.wellaren.cluberlibrary.prestador.location.PlacesRequest;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallbackParams;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.KeyboardUtils;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.PermissionUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate delivers the map to onMapReady.
 * Until then mMap is null, and runnableGps keeps waiting for it.
 */
public class DestinoActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String TAG = "DestinoActivity";
    /**
     * Total number of attempts for reverse geocoding the start coordinates. mTentativa starts at 1
     * and is incremented on each failure. With 2, the first failure retries once, and the second
     * failure shows a toast and clears the origin.
     */
    private static final int TENTATIVAS_QTDE = 2;
    public static final String EXTRA_CLIENTEID = "EXTRA_CLIENTEID";
    public static final String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    public static final String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";
    /**
     * Key under which the result intent carries the ArrayList of destination Geocodes. The origin
     * goes under Geocode.EXTRA_KEY.
     */
    public static final String EXTRA_DESTINOS = "EXTRA_DESTINOS";
    /**
     * Callback-param key that records which field was active when a history request was sent, so
     * that a response arriving after the user moved to another field is dropped.
     */
    private static final String PARAM_CAMPO_ENDERECO = "PARAM_CAMPO_ENDERECO";
    private static final String PARAM_INDEX = "PARAM_INDEX";

    /**
     * Field codes stored in mCampoEndereco. Each handler branches on them to pick the EditText and
     * the Places/Geocode pair it reads or writes.
     */
    private static final int ENDERECO_ORIGEM = 1;
    private static final int ENDERECO_DESTINO = 11;
    private static final int ENDERECO_DESTINO1 = 2;
    private static final int ENDERECO_DESTINO2 = 3;
    private static final int ENDERECO_DESTINO3 = 4;
    private static final int ENDERECO_DESTINO4 = 5;

    /**
     * Set to this in onCreate. Callbacks check it before touching views.
     */
    private Activity activity;

    private GoogleMap mMap;
    private SolicitacaoPrestador objSolicitacaoPrestador;
    /**
     * Each slot holds a Places (a chosen suggestion, or a wrapper around a geocode) and a Geocode
     * (resolved coordinates). Picking a suggestion sets Places and clears Geocode. A map
     * confirmation and the initial GPS lookup set both. On confirm, the Geocode is sent when
     * present, otherwise the Places is sent for resolution.
     */
    private Geocode objGeocodeOrigem;
    private Places objPlacesOrigem;
    private Places objPlacesDestino1;
    private Geocode objGeocodeDestino1;
    private Places objPlacesDestino2;
    private Geocode objGeocodeDestino2;
    private Places objPlacesDestino3;
    private Geocode objGeocodeDestino3;
    private Places objPlacesDestino4;
    private Geocode objGeocodeDestino4;
    /**
     * Attempt counter for the initial reverse geocode. onCreate resets it to 1, and
     * gpsAddressCallback increments it on each failure.
     */
    private int mTentativa = 1;
    /**
     * Coordinates from the intent extras. They are reverse geocoded into the origin and passed to
     * every Places search. The field stays null when either extra is missing.
     */
    private LatLng objLatLng;
    /**
     * Main-thread handler for GPS polling and debounced search. onDestroy sets it to null, and
     * setHandlerPlaces creates it again if needed.
     */
    private Handler mHandler;
    private GpsServiceBind mService;
    private boolean mBound = false;
    /**
     * Seconds between GPS polls; runnableGps multiplies this value by 1000 to get the post delay.
     */
    private int mSecondsRefresh = 1;
    /**
     * Debounce delay for Places search in milliseconds, overwritten in onCreate from preferences.
     * A value of zero or less makes setHandlerPlaces search at once.
     */
    private int mMilisecondsPlaces = 1;
    /**
     * Preference flag passed unchanged to every single-point GeocodeRequest.getGeocode call.
     */
    private boolean mGeocodeMapaNativo = false;
    /**
     * Zero means no client. Any other value enables the history list when a field gains focus or
     * is emptied.
     */
    private long  clienteID = 0;

    private boolean flagUpdOrigem = false; // apenas indica se a origem foi alterada
    /**
     * Set when the user types in a destination slot, or when the add button opens a new slot.
     * While an existing request is being edited, a false flag means the slot still stands for the
     * request's stored destination. Focus loss restores that text, and showBtnOk accepts the slot
     * without a new selection.
     */
    private boolean flagTextChangedDestino1 = false;
    private boolean flagTextChangedDestino2 = false;
    private boolean flagTextChangedDestino3 = false;
    private boolean flagTextChangedDestino4 = false;
    /**
     * Single Places client. It is cancelled before each new search so earlier queries do not keep
     * running alongside the latest one.
     */
    private PlacesRequest placesRequest;
    private SharedPreferences sharedPreferences;


    private ViewGroup viewAbrirMapa;
    private RecyclerView recyclerView;
    private EditText editOrigem;
    private EditText editDestino1;
    private EditText editDestino2;
    private EditText editDestino3;
    private EditText editDestino4;
    private ImageView imgDelDestino2;
    private ImageView imgDelDestino3;
    private ImageView imgDelDestino4;
    private Button btnAdicionar;
    private Button btnPronto;

    private ViewGroup layoutMapa;
    private ViewGroup layoutPesquisa;
    private Button btnMapa;
    /**
     * Active address field. It is set on focus gain and by each TextWatcher. It stays 0 until a
     * field is focused, and then no per-field branch matches.
     */
    private int mCampoEndereco;
    private ImageView imgPin;
    private ViewGroup viewSemDestino;
    private View viewDestino2;
    private View viewDestino3;
    private View viewDestino4;

    /**
     * Label over the map. It shows the address under the pin, or a searching hint while the camera
     * is being dragged.
     */
    private TextView textOrigemEndereco;
    /**
     * Read by btnMapaClickListener. It is cleared when a drag starts, so the address from an
     * earlier pin position cannot be confirmed.
     */
    private Geocode objGeocode;

    // listener do click na lista
    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<Places>() {
        @Override
        public void onClickListener(View view, int position, Places object) {
            // A suggestion with no geocode and maps API id 1 needs a details request before the
            // slot can be filled. The progress dialog is dismissed in placesDetailCallback. Other
            // items fill the slot at once. If an item came from the stored base (id above 0), its
            // usage counter is incremented on the server, and the result is ignored.
            if (object.getGeocode() == null && object.getMapsApiId() == 1) {
                showProgressDialog(activity, "", getString(R.string.msg_destino_places_detail_google_processando), true);
                placesRequest.getPlacesDetailsGoogleDevBase(object, placesDetailCallback, null);
            } else {
                setCamposPlaces(object);
                if (object.getGeocode() != null && object.getGeocode().getPlacesDevBaseID() > 0) {
                    incrementarPlacesDevBase(object.getGeocode().getPlacesDevBaseID());
                }
            }
            // Runs on both branches, so the keyboard closes even while the details request is
            // pending.
            KeyboardUtils.hideKeyboard(activity);
        }
    };

    // pronto
    private View.OnClickListener btnProntoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds the search list in a fixed order: the origin first, but only when it changed,
            // then destinations 1 to 4 that are visible. gpsLocationListCallback depends on this
            // order and removes index 0 as the origin when flagUpdOrigem is set. Example: a
            // changed origin plus destinations 1 and 2 gives three entries; the callback takes the
            // first as the origin and returns the other two.
            if (validar()) {
                List<GeocodeSearch> listSearch = new ArrayList<>();
                if (flagUpdOrigem) {
                    if (objGeocodeOrigem != null)
                        listSearch.add(GeocodeSearch.withGeocode(objGeocodeOrigem));
                    else
                        listSearch.add(GeocodeSearch.withPlaces(objPlacesOrigem));
                }
                // Visibility, not text, decides which slots are included. Each included slot sends
                // its Geocode if resolved, otherwise its Places for GeocodeRequest to resolve.
                if (editDestino1.getVisibility() == View.VISIBLE){
                    if (objGeocodeDestino1 != null)
                        listSearch.add(GeocodeSearch.withGeocode(objGeocodeDestino1));
                    else
                        listSearch.add(GeocodeSearch.withPlaces(objPlacesDestino1));
                }
                if (editDestino2.getVisibility() == View.VISIBLE){
                    if (objGeocodeDestino2 != null)
                        listSearch.add(GeocodeSearch.withGeocode(objGeocodeDestino2));
                    else
                        listSearch.add(GeocodeSearch.withPlaces(objPlacesDestino2));
                }
                if (editDestino3.getVisibility() == View.VISIBLE){
                    if (objGeocodeDestino3 != null)
                        listSearch.add(GeocodeSearch.withGeocode(objGeocodeDestino3));
                    else
                        listSearch.add(GeocodeSearch.withPlaces(objPlacesDestino3));
                }
                if (editDestino4.getVisibility() == View.VISIBLE){
                    if (objGeocodeDestino4 != null)
                        listSearch.add(GeocodeSearch.withGeocode(objGeocodeDestino4));
                    else
                        listSearch.add(GeocodeSearch.withPlaces(objPlacesDestino4));
                }
                getGeocodeFromSearch(listSearch);
            }
        }
    };

    // Del destino 2
    private View.OnClickListener imgDelDestino2ClickListener = new View.OnClickListener() {
        // Removes slot 2. The objects are cleared, and the text is set through
        // editDestino2SetText, which detaches the watcher so no search fires. Clearing the flag
        // lets showBtnOk ignore the hidden slot, and it may now show the done button.
        @Override
        public void onClick(View view) {
            objGeocodeDestino2 = null;
            objPlacesDestino2 = null;
            editDestino2SetText(null);
            editDestino2.setVisibility(View.GONE);
            viewDestino2.setVisibility(View.GONE);
            imgDelDestino2.setVisibility(View.GONE);
            flagTextChangedDestino2 = false;
            limparLista();
            showBtnOk();
        }
    };

    // Del destino 3
    private View.OnClickListener imgDelDestino3ClickListener = new View.OnClickListener() {
        // Removes slot 3. The delete icon moves back to slot 2, which is now the last row, subject
        // to imgDelDestino2Show's arrival check.
        @Override
        public void onClick(View view) {
            objGeocodeDestino3 = null;
            objPlacesDestino3 = null;
            editDestino3SetText(null);
            editDestino3.setVisibility(View.GONE);
            viewDestino3.setVisibility(View.GONE);
            imgDelDestino3.setVisibility(View.GONE);
            flagTextChangedDestino3 = false;
            imgDelDestino2Show();
            limparLista();
            showBtnOk();
        }
    };

    // Del destino 4
    private View.OnClickListener imgDelDestino4ClickListener = new View.OnClickListener() {
        // Removes slot 4 and re-enables the add button, since four destinations is the limit
        // enforced by btnAdicionarClickListener.
        @Override
        public void onClick(View view) {
            objGeocodeDestino4 = null;
            objPlacesDestino4 = null;
            editDestino4SetText(null);
            editDestino4.setVisibility(View.GONE);
            viewDestino4.setVisibility(View.GONE);
            imgDelDestino4.setVisibility(View.GONE);
            flagTextChangedDestino4 = false;
            imgDelDestino3Show();
            btnAdicionar.setEnabled(true);
            limparLista();
            showBtnOk();
        }
    };

    // Adicionar outro endereço
    private View.OnClickListener btnAdicionarClickListener = new View.OnClickListener() {
        // Opens the first hidden slot among 2, 3 and 4, in that order. The delete icon moves to
        // the new last row, and add is disabled once slot 4 is shown. The slot's flag is set to
        // true, so for an existing request the empty slot still needs a selection before showBtnOk
        // shows done. Done stays hidden until then.
        @Override
        public void onClick(View view) {
            btnPronto.setVisibility(View.GONE);
            limparLista();
            if (editDestino2.getVisibility() != View.VISIBLE) {
                flagTextChangedDestino2 = true;
                editDestino2.setVisibility(View.VISIBLE);
                viewDestino2.setVisibility(View.VISIBLE);
                imgDelDestino2Show();
                editDestino2.requestFocus();
            } else if (editDestino3.getVisibility() != View.VISIBLE) {
                flagTextChangedDestino3 = true;
                editDestino3.setVisibility(View.VISIBLE);
                viewDestino3.setVisibility(View.VISIBLE);
                imgDelDestino3Show();
                editDestino3.requestFocus();
                imgDelDestino2.setVisibility(View.GONE);
            } else if (editDestino4.getVisibility() != View.VISIBLE) {
                flagTextChangedDestino4 = true;
                editDestino4.setVisibility(View.VISIBLE);
                viewDestino4.setVisibility(View.VISIBLE);
                imgDelDestino4Show();
                editDestino4.requestFocus();
                imgDelDestino3.setVisibility(View.GONE);
                btnAdicionar.setEnabled(false);
            }
        }
    };


    // Quando ganha ou perde o focus, mudar o campo de endereco
    private View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // One listener serves all five fields and tells them apart by view id.
            int id = v.getId();
            // se ganhou o focus == true
            if (hasFocus) {
                // On gaining focus, the active field is recorded so that later list clicks, map
                // confirmations and search results land in this slot.
                if (id == R.id.destino_text_origem)
                    mCampoEndereco = ENDERECO_ORIGEM;
                else if (id == R.id.destino_text_destino1)
                    mCampoEndereco = ENDERECO_DESTINO1;
                else if (id == R.id.destino_text_destino2)
                    mCampoEndereco = ENDERECO_DESTINO2;
                else if (id == R.id.destino_text_destino3)
                    mCampoEndereco = ENDERECO_DESTINO3;
                else if (id == R.id.destino_text_destino4)
                    mCampoEndereco = ENDERECO_DESTINO4;
                // ao ganhar o focus, permitir abrir o mapa
                viewAbrirMapa.setVisibility(View.VISIBLE);
                // showSemDestino shows the no-destination option only when destination 1 has focus
                // and other conditions hold.
                showSemDestino();
                // Se é cliente, listar os endereços no historico dele
                if (clienteID != 0)
                    listarEnderecoHistorico();
                // Clears old suggestions right away. When a client is set, the history request is
                // asynchronous and installs its own adapter when it answers.
                recyclerView.setAdapter(null);
            } else {
                // On losing focus, partially typed text is replaced by the label of the committed
                // choice, in this order: the Places main text, then the Geocode description, then
                // (for destinations) the existing request's stored destination at that index if
                // the user never typed, otherwise empty. Example: editing a request with two
                // destinations and leaving destination 2 after typing "ru" with nothing chosen
                // clears the field.
                String s;
                if (id == R.id.destino_text_origem) {
                    if (objPlacesOrigem != null)
                        s = objPlacesOrigem.getMainText();
                    else
                        s = (objGeocodeOrigem != null ? objGeocodeOrigem.getAddressDescription() : null);
                    // The origin has no stored-request fallback, so null clears it.
                    editOrigemSetText(s);
                } else if (id == R.id.destino_text_destino1) {
                    if (objPlacesDestino1 != null)
                        s = objPlacesDestino1.getMainText();
                    else if (objGeocodeDestino1 != null)
                        s = objGeocodeDestino1.getAddressDescription();
                    else if (objSolicitacaoPrestador != null &&
                            !flagTextChangedDestino1 &&
                            objSolicitacaoPrestador.getLstDestino().size() > 0)
                        s = objSolicitacaoPrestador.getLstDestino().get(0).getDestinoEndereco();
                    else
                        s = null;
                    editDestino1SetText(s);
                } else if (id == R.id.destino_text_destino2) {
                    if (objPlacesDestino2 != null)
                        s = objPlacesDestino2.getMainText();
                    else if (objGeocodeDestino2 != null)
                        s = objGeocodeDestino2.getAddressDescription();
                    else if (objSolicitacaoPrestador != null &&
                            !flagTextChangedDestino2 &&
                            objSolicitacaoPrestador.getLstDestino().size() > 1)
                        s = objSolicitacaoPrestador.getLstDestino().get(1).getDestinoEndereco();
                    else
                        s = null;
                    editDestino2SetText(s);
                } else if (id == R.id.destino_text_destino3) {
                    if (objPlacesDestino3 != null)
                        s = objPlacesDestino3.getMainText();
                    else if (objGeocodeDestino3 != null)
                        s = objGeocodeDestino3.getAddressDescription();
                    else if (objSolicitacaoPrestador != null &&
                            !flagTextChangedDestino3 &&
                            objSolicitacaoPrestador.getLstDestino().size() > 2)
                        s = objSolicitacaoPrestador.getLstDestino().get(2).getDestinoEndereco();
                    else
                        s = null;
                    editDestino3SetText(s);
                } else if (id == R.id.destino_text_destino4) {
                    if (objPlacesDestino4 != null)
                        s = objPlacesDestino4.getMainText();
                    else if (objGeocodeDestino4 != null)
                        s = objGeocodeDestino4.getAddressDescription();
                    else if (objSolicitacaoPrestador != null &&
                            !flagTextChangedDestino4 &&
                            objSolicitacaoPrestador.getLstDestino().size() > 3)
                        s = objSolicitacaoPrestador.getLstDestino().get(3).getDestinoEndereco();
                    else
                        s = null;
                    editDestino4SetText(s);
                }
                // Checked after the text is restored, because showing done depends on the slot
                // objects, not on the text.
                showBtnOk();
            }
        }
    };

    // Botão confirmar
    private View.OnClickListener btnMapaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A confirmation needs a successful lookup for the current pin position. objGeocode is
            // null while the map is being dragged or after a failed lookup.
            if (objGeocode == null) {
                Toast.makeText(activity, R.string.msg_destino_mapa_nao_achou_endereco, Toast.LENGTH_LONG).show();
            } else {
                // Se for origem---
                if (mCampoEndereco == ENDERECO_ORIGEM) {
                    flagUpdOrigem = true;
                    editOrigemSetText(objGeocode.getAddressDescription());
                    objPlacesOrigem = new Places(objGeocode);
                    objGeocodeOrigem = objGeocode;
                } else if (mCampoEndereco == ENDERECO_DESTINO1){
                    editDestino1SetText(objGeocode.getAddressDescription());
                    objPlacesDestino1 = new Places(objGeocode);
                    objGeocodeDestino1 = objGeocode;
                } else if (mCampoEndereco == ENDERECO_DESTINO2){
                    editDestino2SetText(objGeocode.getAddressDescription());
                    objPlacesDestino2 = new Places(objGeocode);
                    objGeocodeDestino2 = objGeocode;
                } else if (mCampoEndereco == ENDERECO_DESTINO3){
                    editDestino3SetText(objGeocode.getAddressDescription());
                    objPlacesDestino3 = new Places(objGeocode);
                    objGeocodeDestino3 = objGeocode;
                } else if (mCampoEndereco == ENDERECO_DESTINO4){
                    editDestino4SetText(objGeocode.getAddressDescription());
                    objPlacesDestino4 = new Places(objGeocode);
                    objGeocodeDestino4 = objGeocode;
                }
                // Returning to the search layout also detaches the camera listeners, so map
                // lookups stop.
                limparLista();
                showBtnOk();
                abrirPesquisa();
            }
        }
    };

    // Usar o mapa
    private View.OnClickListener viewAbrirMapaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches to map mode for the field that currently has focus.
            abrirMapa();
        }
    };

    // Sem destino
    private View.OnClickListener viewSemDestinoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same origin check as the done button, but the list holds at most the changed origin
            // and never any destination.
            if (validar()) {
                List<GeocodeSearch> listSearch = new ArrayList<>();
                if (flagUpdOrigem) {
                    if (objGeocodeOrigem != null)
                        listSearch.add(GeocodeSearch.withGeocode(objGeocodeOrigem));
                    else
                        listSearch.add(GeocodeSearch.withPlaces(objPlacesOrigem));
                }
                getGeocodeFromSearch(listSearch);
            }
        }
    };


    /**
     * Attached only while the map layout is open (see abrirMapa and abrirPesquisa). Each time the
     * camera settles, the point under the center pin is reverse geocoded into objGeocode.
     */
    private GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            LatLng latLng = mMap.getCameraPosition().target;
            GeocodeRequest.getGeocode(activity, TAG, latLng.latitude, latLng.longitude, fromMapGpsGeocodeCallback, null, true, mGeocodeMapaNativo);
        }
    };

    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int i) {
            // Only user drags clear the current address. Programmatic moves, such as the GPS
            // centering in moveCameraOfRunnable, keep it.
            if (i == REASON_GESTURE) {
                textOrigemEndereco.setHint(R.string.maps_procurando);
                textOrigemEndereco.setText(null);
                objGeocode = null;
            }
        }
    };

    /**
     * Aguarda a localização do GPS e o mapa para posicionar a câmera
     */
    private Runnable runnableGps = new Runnable() {
        @Override
        public void run() {
            // Polls every mSecondsRefresh seconds until the service is bound, has a location and
            // the map is ready. Then it centers the camera once and stops posting. The first run
            // is posted in onCreate, and onDestroy removes any pending run.
            if (mService == null ||
                    mService.getLocation() == null ||
                    mMap == null) {
                mHandler.postDelayed(this, mSecondsRefresh * 1000);
            } else {
                moveCameraOfRunnable();
                mHandler.removeCallbacks(runnableGps);
            }
        }
    };

    /**
     * Posted by setHandlerPlaces. It reads the active field's text when it fires, so the text
     * after the last keystroke is what gets searched.
     */
    private Runnable runnablePlaces = new Runnable() {
        @Override
        public void run() {
            listarEndereco();
        }
    };

    private VolleyCallbackParams enderecoHistoricoVolleyCallback = new VolleyCallbackParams() {
        @Override
        public void onSuccess(JSONObject result, Map<String, Object> callbackParams) throws JSONException {
            // Drops the response if the user switched fields after the request was sent, so
            // history for the origin does not appear under a destination, or the reverse.
            if ((int) callbackParams.get(PARAM_CAMPO_ENDERECO) == mCampoEndereco) {
                JSONArray jsonArray = result.getJSONArray("PlacesDevBase");
                // Gson parses the "PlacesDevBase" array, and each entry becomes a Places so the
                // shared click listener can handle history rows like suggestions.
                Type listType = new TypeToken<ArrayList<PlacesDevBase>>() {}.getType();
                List<PlacesDevBase> lstPlacesDevBase = new Gson().fromJson(jsonArray.toString(), listType);
                if (activity != null && lstPlacesDevBase != null) {
                    List<Places> lstPlaces = new ArrayList<>(lstPlacesDevBase.size());
                    for (PlacesDevBase placesDevBase : lstPlacesDevBase)
                        lstPlaces.add(placesDevBase.createPlaces());
                    recyclerView.setAdapter(new EnderecoHistoricoAdapter(activity, lstPlaces, listClickListener, null));
                }
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage, Map<String, Object> map) {
            // A failure is only logged, and the list stays empty because it was cleared before the
            // request.
            LogUtil.d(TAG, "enderecoHistoricoVolleyCallback: onError: " + errorMessage);
        }
    };

    /**
     * Used for server calls whose result nobody reads: the usage increment and the insertion of
     * new places.
     */
    private VolleyCallback vazioVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException { }
        @Override
        public void onError(ErrorMessage errorMessage) { }
    };

    // *************************** ORIGEM *****************************
    private TextWatcher origemTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // count > before means characters were added (typing, pasting or word replacement);
            // pure deletions skip the search. The exception is when the field becomes empty, which
            // shows history or clears the list. Example: typing "a" (before 0, count 1) searches;
            // backspace from "Rua" (before 1, count 0, text "Ru") does nothing; deleting the last
            // character searches with "".
            if (count > before ||
                    (count == 0 && TextUtils.isEmpty(charSequence))) {
                // Marks the origin as user-edited. The batch on confirm then includes it, and
                // gpsAddressCallback no longer overwrites it.
                flagUpdOrigem = true;
                mCampoEndereco = ENDERECO_ORIGEM;
                listarTextChanged(editOrigem.getText().toString());
            }
        }
        @Override
        public void afterTextChanged(Editable editable) { }
    };

    // *************************** DESTINO 1 *****************************
    private TextWatcher destino1TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (count > before ||
                    (count == 0 && TextUtils.isEmpty(charSequence))) {
                mCampoEndereco = ENDERECO_DESTINO1;
                // Same rule as the origin. The flag records that destination 1 was typed in, which
                // turns off the stored-request fallback on focus loss and in showBtnOk.
                flagTextChangedDestino1 = true;
                listarTextChanged(editDestino1.getText().toString());
            }
        }
        @Override
        public void afterTextChanged(Editable editable) { }
    };

    // *************************** DESTINO 2 *****************************
    private TextWatcher destino2TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (count > before ||
                    (count == 0 && TextUtils.isEmpty(charSequence))) {
                mCampoEndereco = ENDERECO_DESTINO2;
                // Same rule for slot 2; the flag has the same effect as for destination 1.
                flagTextChangedDestino2 = true;
                listarTextChanged(editDestino2.getText().toString());
            }
        }
        @Override
        public void afterTextChanged(Editable editable) { }
    };

    // *************************** DESTINO 3 *****************************
    private TextWatcher destino3TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (count > before ||
                    (count == 0 && TextUtils.isEmpty(charSequence))) {
                mCampoEndereco = ENDERECO_DESTINO3;
                // Same rule for slot 3.
                flagTextChangedDestino3 = true;
                listarTextChanged(editDestino3.getText().toString());
            }
        }
        @Override
        public void afterTextChanged(Editable editable) { }
    };

    // *************************** DESTINO 4 *****************************
    private TextWatcher destino4TextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (count > before ||
                    (count == 0 && TextUtils.isEmpty(charSequence))) {
                mCampoEndereco = ENDERECO_DESTINO4;
                // Same rule for slot 4.
                flagTextChangedDestino4 = true;
                listarTextChanged(editDestino4.getText().toString());
            }
        }
        @Override
        public void afterTextChanged(Editable editable) { }
    };

    // *************************** FIM *****************************

    private void listarEndereco() {
        // Reads the text of the field named by mCampoEndereco when the debounce fires. An empty
        // result or an unset field starts no search.
        String enderecoBuscado = null;
        if (mCampoEndereco == ENDERECO_ORIGEM)
            enderecoBuscado = editOrigem.getText().toString();
        else if (mCampoEndereco == ENDERECO_DESTINO1)
            enderecoBuscado = editDestino1.getText().toString();
        else if (mCampoEndereco == ENDERECO_DESTINO2)
            enderecoBuscado = editDestino2.getText().toString();
        else if (mCampoEndereco == ENDERECO_DESTINO3)
            enderecoBuscado = editDestino3.getText().toString();
        else if (mCampoEndereco == ENDERECO_DESTINO4)
            enderecoBuscado = editDestino4.getText().toString();
        if (!TextUtils.isEmpty(enderecoBuscado))
            listarEndereco(enderecoBuscado);
    }

    /**
     * Cancels any pending history request and the previous Places query before starting a new one,
     * so results from an older query do not replace newer ones. objLatLng may be null when the
     * intent had no coordinates.
     */
    private void listarEndereco(String enderecoBuscado) {
        // Cancela listas anteriores
        VolleyController.getInstance(activity).cancelRequest(TAG, "ENDERECO_LISTAR");
        // Cancela Places anterior
        placesRequest.cancel();
        // Listar o endereco
        placesRequest.getPlaces(objLatLng, enderecoBuscado, placesCallback, null, true);
    }

    /**
     * History and search requests share the "ENDERECO_LISTAR" tag, so each one cancels the other.
     * The endpoint depends on the field: the origin uses the Solicitacao history, the destinations
     * use the Destino history. The active field travels in callbackParams so the response can be
     * checked against the field that is active later.
     */
    private void listarEnderecoHistorico() {
        VolleyController.getInstance(activity).cancelRequest(TAG, "ENDERECO_LISTAR");
        placesRequest.cancel();
        recyclerView.setAdapter(null);
        String url = Defaults.getServerUrlWebservices() + ((mCampoEndereco == ENDERECO_ORIGEM) ? "Solicitacao/EndHistoricoPlacesDevBase" : "Destino/EndHistoricoPlacesDevBase");
        Map<String, String> params = new HashMap<>();
        params.put("clienteID", String.valueOf(clienteID));
        params.put("quantidade", String.valueOf(Defaults.ENDERECO_HISTORICO_QTDE_LISTA));
        params.put("ambiente", "A");
        Map<String, Object> callbackParams = new HashMap<>();
        callbackParams.put(PARAM_CAMPO_ENDERECO, mCampoEndereco);
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, enderecoHistoricoVolleyCallback, callbackParams, TAG, "ENDERECO_LISTAR");
    }

    private void listarTextChanged(String enderecoBuscado) {
        // Done is hidden while a field is being edited. The selection handlers and focus loss
        // bring it back through showBtnOk.
        btnPronto.setVisibility(View.GONE);
        if (!enderecoBuscado.isEmpty()) {
            setHandlerPlaces();
        } else {
            // An emptied field with no client cancels both list request tags and clears the list.
            // With a client, it shows that client's history instead.
            if (clienteID == 0) {
                // Cancela listas anteriores
                VolleyController.getInstance(activity).cancelRequest(TAG, "ENDERECO_LISTAR", "PLACES_API");
                recyclerView.setAdapter(null);
            } else
                listarEnderecoHistorico();
        }
    }

    /**
     * Checks only the origin; destination completeness is enforced by when showBtnOk reveals the
     * done button. A new request fails if no origin was ever set, for example when the GPS lookup
     * failed and nothing was typed. An edited origin fails if nothing was chosen. An existing
     * request with an untouched origin passes.
     */
    private boolean validar() {
        boolean validar = false;
        String erro = null;
        if (objSolicitacaoPrestador == null && !flagUpdOrigem && objGeocodeOrigem == null) {
            erro = getString(R.string.msg_destino_origem_vazio);
        } else if (flagUpdOrigem && objGeocodeOrigem == null && objPlacesOrigem == null) {
            erro = getString(R.string.msg_destino_origem_vazio_informe);
        } else
            validar = true;
        if (!TextUtils.isEmpty(erro))
            Toast.makeText(activity, erro, Toast.LENGTH_LONG).show();
        return validar;
    }

    //********************** BUSCAR LATITUDE/LONGITUDE **************************
    private void getGeocodeFromLocation(final LatLng objLatLng) {
        GeocodeRequest.getGeocode(activity, TAG, objLatLng.latitude, objLatLng.longitude, gpsAddressCallback, null, true, mGeocodeMapaNativo);
    }

    /**
     * Resolves the whole list in one request; the result arrives in gpsLocationListCallback.
     */
    private void getGeocodeFromSearch(List<GeocodeSearch> listSearch) {
        GeocodeRequest.getGeocode(activity, TAG, listSearch, gpsLocationListCallback, null, true);
    }


    /**
     * Called by runnableGps only after it has checked that the service, its location and the map
     * are non-null. The zoom level is fixed at 15.
     */
    private void moveCameraOfRunnable() {
        // Obtem a última localização
        Location location = mService.getLocation();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    // ********** Rotinas de mudança de tela (mapa/pesquisa)
    private void abrirMapa() {
        // Expects mMap to be set by onMapReady. Camera listeners are attached only here, so
        // reverse geocoding runs only while the map is shown.
        KeyboardUtils.hideKeyboard(activity);
        layoutMapa.setVisibility(View.VISIBLE);
        layoutPesquisa.setVisibility(View.GONE);
        mMap.setOnCameraIdleListener(cameraIdleListener);
        mMap.setOnCameraMoveStartedListener(cameraMoveStartedListener);
    }

    private void abrirPesquisa() {
        // Clears the map label and detaches the camera listeners, so panning done earlier triggers
        // no more lookups.
        layoutPesquisa.setVisibility(View.VISIBLE);
        layoutMapa.setVisibility(View.GONE);
        textOrigemEndereco.setText(null);
        textOrigemEndereco.setHint(null);
        mMap.setOnCameraIdleListener(null);
        mMap.setOnCameraMoveStartedListener(null);
    }

    /**
     * Used when leaving the map with back. It drops the active slot's Geocode and keeps its
     * Places, so any earlier suggestion label still counts.
     */
    private void limparGeocode() {
        if (mCampoEndereco == ENDERECO_ORIGEM)
            objGeocodeOrigem = null;
        else if (mCampoEndereco == ENDERECO_DESTINO1)
            objGeocodeDestino1 = null;
        else if (mCampoEndereco == ENDERECO_DESTINO2)
            objGeocodeDestino2 = null;
        else if (mCampoEndereco == ENDERECO_DESTINO3)
            objGeocodeDestino3 = null;
        else if (mCampoEndereco == ENDERECO_DESTINO4)
            objGeocodeDestino4 = null;
    }

    private void showSemDestino() {
        // Both preference values use the same Defaults constant as their fallback.
        boolean agendamento = sharedPreferences.getBoolean("PERMITE_INFORMAR_DESTINO_DEPOIS", Defaults.PERMITE_INFORMAR_DESTINO_DEPOIS);
        boolean agendamentoRegiao = sharedPreferences.getBoolean("PERMITE_INFORMAR_DESTINO_DEPOIS_REGIAO", Defaults.PERMITE_INFORMAR_DESTINO_DEPOIS);
        // show if
        boolean visible = (objSolicitacaoPrestador == null &&
                agendamento &&
                agendamentoRegiao &&
                mCampoEndereco == ENDERECO_DESTINO1 &&
                editDestino2.getVisibility() == View.GONE &&
                editDestino3.getVisibility() == View.GONE &&
                editDestino4.getVisibility() == View.GONE);
        viewSemDestino.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Debounce: each call removes the pending search and posts it again. Example: with a 500 ms
     * delay and three keystrokes 200 ms apart, one search runs 500 ms after the last keystroke.
     * The handler is created lazily because onDestroy sets it to null.
     */
    private void setHandlerPlaces() {
        if (mMilisecondsPlaces > 0) {
            if (mHandler == null)
                mHandler = new Handler();
            mHandler.removeCallbacks(runnablePlaces);
            mHandler.postDelayed(runnablePlaces, mMilisecondsPlaces);
        } else
            listarEndereco();
    }

    /**
     * Fills the active slot from a suggestion or a details result. The Geocode is cleared so the
     * done button resolves the slot from its Places. For the origin, it also marks the origin as
     * changed so it is included in the batch.
     */
    private void setCamposPlaces(Places objPlaces) {
        if (mCampoEndereco == ENDERECO_ORIGEM) {
            flagUpdOrigem = true;
            editOrigemSetText(objPlaces.getMainText());
            objPlacesOrigem = objPlaces;
            objGeocodeOrigem = null;
        } else if (mCampoEndereco == ENDERECO_DESTINO1) {
            editDestino1SetText(objPlaces.getMainText());
            objPlacesDestino1 = objPlaces;
            objGeocodeDestino1 = null;
        } else if (mCampoEndereco == ENDERECO_DESTINO2){
            editDestino2SetText(objPlaces.getMainText());
            objPlacesDestino2 = objPlaces;
            objGeocodeDestino2 = null;
        } else if (mCampoEndereco == ENDERECO_DESTINO3){
            editDestino3SetText(objPlaces.getMainText());
            objPlacesDestino3 = objPlaces;
            objGeocodeDestino3 = null;
        } else if (mCampoEndereco == ENDERECO_DESTINO4){
            editDestino4SetText(objPlaces.getMainText());
            objPlacesDestino4 = objPlaces;
            objGeocodeDestino4 = null;
        }
        showBtnOk();
        limparLista();
    }

    /**
     * The id travels in the query string with empty form params. Any response goes to the no-op
     * callback.
     */
    private void incrementarPlacesDevBase(long placesDevBaseID) {
        String url = Defaults.getServerUrlWebservices() + "PlacesDevBase/Incrementa?placesDevBaseID=" + placesDevBaseID;
        Map<String, String> params = new HashMap<>();
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, vazioVolleyCallback, TAG, "PLACES_DEVBASE_INCREMENTA");
    }

    /**
     * After a successful batch, posts as one JSON form field the results not yet stored (id 0) and
     * whose maps API id is not 4. No request is sent when none qualify.
     */
    private void inserirPlacesDevBase(List<Geocode> lstDestino) {
        List<PlacesDevBase> lstPlacesDevBase = new ArrayList<>();
        for (Geocode objGeocode : lstDestino) {
            if (objGeocode.getPlacesDevBaseID() == 0 && objGeocode.getMapsApiId() != 4)
                lstPlacesDevBase.add(PlacesDevBase.fromGeocode(objGeocode));
        }
        if (lstPlacesDevBase.size() > 0) {
            String url = Defaults.getServerUrlWebservices() + "PlacesDevBase/Insere";
            Map<String, String> params = new HashMap<>();
            params.put("lstPlacesDevBase", new Gson().toJson(lstPlacesDevBase));
            VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, vazioVolleyCallback, TAG, "PLACES_DEVBASE_INSERE");
        }
    }

    /**
     * Only ever makes done visible; hiding is done by listarTextChanged and the add button. New
     * request: the origin is untouched or has Places, destination 1 is visible with Places, and
     * each visible extra slot has Places. Existing request: a slot never typed in also counts as
     * filled. Example: editing a request and adding slot 2, whose flag is true and which has no
     * Places, keeps done hidden until a suggestion is picked.
     */
    private void showBtnOk() {
        // Somente fica o OK se todas as views necessárias ficarem povoadas
        if (objSolicitacaoPrestador == null) {
            if (((!flagUpdOrigem || objPlacesOrigem != null))
                    && editDestino1.getVisibility() == View.VISIBLE
                    && objPlacesDestino1 != null
                    && (editDestino2.getVisibility() != View.VISIBLE ||
                            (editDestino2.getVisibility() == View.VISIBLE && objPlacesDestino2 != null))
                    && (editDestino3.getVisibility() != View.VISIBLE ||
                            (editDestino3.getVisibility() == View.VISIBLE && objPlacesDestino3 != null))
                    && (editDestino4.getVisibility() != View.VISIBLE ||
                            (editDestino4.getVisibility() == View.VISIBLE && objPlacesDestino4 != null))) {
                btnPronto.setVisibility(View.VISIBLE);
            }
        } else {
            if (editDestino1.getVisibility() == View.VISIBLE &&
                    (!flagTextChangedDestino1 || objPlacesDestino1 != null) &&
                    (editDestino2.getVisibility() != View.VISIBLE ||
                            (editDestino2.getVisibility() == View.VISIBLE && (!flagTextChangedDestino2 || objPlacesDestino2 != null))) &&
                    (editDestino3.getVisibility() != View.VISIBLE ||
                            (editDestino3.getVisibility() == View.VISIBLE && (!flagTextChangedDestino3 || objPlacesDestino3 != null))) &&
                    (editDestino4.getVisibility() != View.VISIBLE ||
                            (editDestino4.getVisibility() == View.VISIBLE && (!flagTextChangedDestino4 || objPlacesDestino4 != null)))) {
                btnPronto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears suggestions and hides both list-header options. The next focus gain shows them again.
     */
    private void limparLista() {
        recyclerView.setAdapter(null);
        viewAbrirMapa.setVisibility(View.GONE);
        viewSemDestino.setVisibility(View.GONE);
    }

    /**
     * The watcher is detached during setText, so text set by code neither starts a search nor
     * marks the origin as edited.
     */
    private void editOrigemSetText(String s) {
        editOrigem.removeTextChangedListener(origemTextWatcher);
        editOrigem.setText(s);
        editOrigem.addTextChangedListener(origemTextWatcher);
    }

    /**
     * Keeps flagTextChangedDestino1 false for text set by code, so focus loss and showBtnOk still
     * treat the slot as untouched.
     */
    private void editDestino1SetText(String s) {
        editDestino1.removeTextChangedListener(destino1TextWatcher);
        editDestino1.setText(s);
        editDestino1.addTextChangedListener(destino1TextWatcher);
    }

    private void editDestino2SetText(String s) {
        editDestino2.removeTextChangedListener(destino2TextWatcher);
        editDestino2.setText(s);
        editDestino2.addTextChangedListener(destino2TextWatcher);
    }

    private void editDestino3SetText(String s) {
        editDestino3.removeTextChangedListener(destino3TextWatcher);
        editDestino3.setText(s);
        editDestino3.addTextChangedListener(destino3TextWatcher);
    }

    private void editDestino4SetText(String s) {
        editDestino4.removeTextChangedListener(destino4TextWatcher);
        editDestino4.setText(s);
        editDestino4.addTextChangedListener(destino4TextWatcher);
    }

    /**
     * For an existing request, the delete icon is hidden when isDestinoChegou returns true for
     * this slot's number or the previous one. A new request always shows it. Example: slot 3 is
     * hidden if isDestinoChegou(3) or isDestinoChegou(2) is true.
     */
    private void imgDelDestino2Show() {
        imgDelDestino2.setVisibility(objSolicitacaoPrestador != null && (objSolicitacaoPrestador.isDestinoChegou(2) || objSolicitacaoPrestador.isDestinoChegou(1)) ? View.GONE : View.VISIBLE);
    }

    private void imgDelDestino3Show() {
        imgDelDestino3.setVisibility(objSolicitacaoPrestador != null && (objSolicitacaoPrestador.isDestinoChegou(3) || objSolicitacaoPrestador.isDestinoChegou(2)) ? View.GONE : View.VISIBLE);
    }

    private void imgDelDestino4Show() {
        imgDelDestino4.setVisibility(objSolicitacaoPrestador != null && (objSolicitacaoPrestador.isDestinoChegou(4) || objSolicitacaoPrestador.isDestinoChegou(3)) ? View.GONE : View.VISIBLE);
    }
    // *****************************************************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras and preferences are read before the views and listeners are set up, because the
        // first-time fill at the end uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destino);
        setDisplayHomeAsUpEnabled(true, true);
        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity);
        mTentativa = 1;
        // Coordinates are used only when both extras are present. Otherwise objLatLng stays null,
        // and a new request starts with the origin field focused for typing.
        if (getIntent().hasExtra(EXTRA_LATITUDE) && getIntent().hasExtra(EXTRA_LONGITUDE)) {
            double latitude = getIntent().getDoubleExtra(EXTRA_LATITUDE, 0);
            double longitude = getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0);
            objLatLng = new LatLng(latitude, longitude);
        }
        clienteID = getIntent().getLongExtra(EXTRA_CLIENTEID, 0);
        // An optional preselected destination 1. For new requests it is written into the field at
        // the end of onCreate.
        objPlacesDestino1 = (Places) getIntent().getSerializableExtra(Places.EXTRA_KEY);
        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);
        // TS_PLACES is in seconds and converted to milliseconds; for example, 0.5 gives 500.
        mMilisecondsPlaces = (int)(sharedPreferences.getFloat("TS_PLACES", Defaults.TS_PLACES)*1000);
        placesRequest = new PlacesRequest(activity, TAG);
        mGeocodeMapaNativo = sharedPreferences.getBoolean("GEOCODE_MAPA_NATIVO", Defaults.GEOCODE_MAPA_NATIVO);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives asynchronously in onMapReady; runnableGps waits for it.
        mapFragment.getMapAsync(this);
        // layouts
        layoutMapa = findViewById(R.id.destino_layout_mapa);
        layoutPesquisa = findViewById(R.id.destino_layout_pesquisa);
        viewAbrirMapa = findViewById(R.id.destino_view_abrir_mapa);
        viewSemDestino = findViewById(R.id.destino_view_sem_destino);
        viewDestino2 = findViewById(R.id.destino_circulo_destino2);
        viewDestino3 = findViewById(R.id.destino_circulo_destino3);
        viewDestino4 = findViewById(R.id.destino_circulo_destino4);
        editOrigem = findViewById(R.id.destino_text_origem);
        editDestino1 = findViewById(R.id.destino_text_destino1);
        editDestino2 = findViewById(R.id.destino_text_destino2);
        editDestino3 = findViewById(R.id.destino_text_destino3);
        editDestino4 = findViewById(R.id.destino_text_destino4);
        imgDelDestino2 = findViewById(R.id.destino_img_excluir2);
        imgDelDestino3 = findViewById(R.id.destino_img_excluir3);
        imgDelDestino4 = findViewById(R.id.destino_img_excluir4);
        btnAdicionar = findViewById(R.id.destino_btn_adicionar);
        btnPronto = findViewById(R.id.destino_btn_pronto);
        recyclerView = findViewById(R.id.endereco_recyclerView);
        btnMapa = findViewById(R.id.destino_btn_mapa);
        imgPin = findViewById(R.id.maps_img_pin);
        textOrigemEndereco = findViewById(R.id.destino_text_mapa_endereco);
        // vai sumir
        btnPronto.setVisibility(View.GONE);
        // Esconde os destinos extras e os botões de excluir
        editDestino2.setVisibility(View.GONE);
        // The screen starts with only destination 1; add reveals the others one by one.
        viewDestino2.setVisibility(View.GONE);
        imgDelDestino2.setVisibility(View.GONE);
        editDestino3.setVisibility(View.GONE);
        viewDestino3.setVisibility(View.GONE);
        imgDelDestino3.setVisibility(View.GONE);
        editDestino4.setVisibility(View.GONE);
        viewDestino4.setVisibility(View.GONE);
        imgDelDestino4.setVisibility(View.GONE);

        // ********** Click Listeners
        // Excluir destinos
        imgDelDestino2.setOnClickListener(imgDelDestino2ClickListener);
        imgDelDestino3.setOnClickListener(imgDelDestino3ClickListener);
        imgDelDestino4.setOnClickListener(imgDelDestino4ClickListener);
        btnAdicionar.setOnClickListener(btnAdicionarClickListener);
        btnPronto.setOnClickListener(btnProntoClickListener);
        btnMapa.setOnClickListener(btnMapaClickListener);
        // Abrir Mapa / Sem destino
        viewAbrirMapa.setOnClickListener(viewAbrirMapaClickListener);
        viewSemDestino.setOnClickListener(viewSemDestinoClickListener);
        // Click de Edit Text
        editOrigem.setOnFocusChangeListener(editFocusChangeListener);
        editDestino1.setOnFocusChangeListener(editFocusChangeListener);
        editDestino2.setOnFocusChangeListener(editFocusChangeListener);
        editDestino3.setOnFocusChangeListener(editFocusChangeListener);
        editDestino4.setOnFocusChangeListener(editFocusChangeListener);
        // The watchers are attached here; from now on, code that sets text must go through the
        // edit...SetText helpers to avoid firing searches.
        editOrigem.addTextChangedListener(origemTextWatcher);
        editDestino1.addTextChangedListener(destino1TextWatcher);
        editDestino2.addTextChangedListener(destino2TextWatcher);
        editDestino3.addTextChangedListener(destino3TextWatcher);
        editDestino4.addTextChangedListener(destino4TextWatcher);

        // Cria o layoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity, linearLayoutManager.getOrientation(), 16, 16));
        // Starts GPS polling at once; runnableGps keeps reposting itself until the service and the
        // map are ready.
        mHandler = new Handler();
        mHandler.post(runnableGps);
        recyclerView.setAdapter(null);

        // The first fill applies to new requests only. With coordinates, the origin shows a
        // placeholder while it is reverse geocoded, and focus moves to destination 1.
        if (objSolicitacaoPrestador == null) {
            // Procurando o gps
            if (objLatLng == null) {
                editOrigem.requestFocus();
            } else {
                editOrigemSetText(getString(R.string.destino_text_origem_procurando));
                getGeocodeFromLocation(objLatLng);
                editDestino1.requestFocus();
            }

            // Preenche o destino 1
            if (objPlacesDestino1 != null) {
                // Only the Places is kept for the preset destination, so confirming resolves it
                // from Places.
                editDestino1SetText(objPlacesDestino1.getMainText());
                objGeocodeDestino1 = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding starts in onStart and ends in onStop; mService arrives in mConnection.
        Intent intent = new Intent(activity, GpsServiceBind.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The mBound check keeps unbindService from being called when the connection never
        // completed.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes both pending runnables so neither runs after destruction.
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(runnableGps);
            mHandler.removeCallbacks(runnablePlaces);
            mHandler = null;
        }
    }
    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(TAG, "ENDERECO_LISTAR");
        if (placesRequest != null)
            placesRequest.cancel();
    }

    @Override
    public void onBackPressed() {
        // In map mode, back returns to the search layout and discards the active slot's Geocode
        // instead of closing the screen.
        if (layoutMapa.getVisibility() == View.VISIBLE) {
            limparGeocode();
            abrirPesquisa();
        } else
            super.onBackPressed();
    }

    /* *****************************************************************************************************
    *  fromMapGpsGeocodeCallback()
    * *****************************************************************************************************/
    private GeocodeRequest.GeocodeCallback fromMapGpsGeocodeCallback = new GeocodeRequest.GeocodeCallback() {
        @Override
        public void onSuccess(Geocode objGeocode, Map<String, Object> callbackParams) {
            if (activity != null) {
                // This is the address confirmed by the map button. It is null while no current
                // lookup has succeeded.
                DestinoActivity.this.objGeocode = objGeocode;
                textOrigemEndereco.setText(DestinoActivity.this.objGeocode.getAddressDescription());
                // Clears the searching hint set when the drag started.
                textOrigemEndereco.setHint(null);
            }
        }

        @Override
        public void onError(Exception error, Map<String, Object> callbackParams) {
            // A failed lookup clears the confirmable address, so the map button shows its
            // not-found toast.
            objGeocode = null;
            Toast.makeText(activity, R.string.msg_maps_nao_achou_endereco, Toast.LENGTH_LONG).show();
            textOrigemEndereco.setHint(null);
        }

        @Override
        public void notFound(Map<String, Object> callbackParams) {
            objGeocode = null;
            Toast.makeText(activity, R.string.msg_maps_nao_achou_endereco, Toast.LENGTH_LONG).show();
            textOrigemEndereco.setHint(null);
        }
    };

    /* *****************************************************************************************************
    *  placesCallback()
    * *****************************************************************************************************/
    private PlacesRequest.PlacesCallback placesCallback = new PlacesRequest.PlacesCallback() {
        @Override
        public void onSuccess(List<Places> lstPlaces, Map<String, Object> callbackParams) {
            if  (activity != null) {
                // Each result set replaces the list. Errors are ignored and leave the current list
                // as it is.
                recyclerView.setAdapter(new EnderecoAdapter(activity, lstPlaces, listClickListener, null));
            }
        }

        @Override
        public void onError(Exception error, Map<String, Object> callbackParams) {
        }
    };

    private PlacesRequest.PlacesDetailsCallback placesDetailCallback = new PlacesRequest.PlacesDetailsCallback() {
        @Override
        public void onSuccess(Places objPlaces, Map<String, Object> callbackParams) {
            if (activity != null) {
                dismissProgressDialog();
                // The detailed Places fills the active slot the same way a direct list pick does.
                setCamposPlaces(objPlaces);
            }
        }

        @Override
        public void onError(Exception error, Map<String, Object> callbackParams) {
            if (activity != null) {
                dismissProgressDialog();
                Toast.makeText(activity, R.string.msg_destino_places_detail_google_erro_default, Toast.LENGTH_LONG).show();
            }
        }
    };


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is stored before the permission check, so runnableGps can center the camera even
        // without the location layer. The built-in location button is turned off.
        mMap = googleMap;
        // Caso não tenha a permissão de acesso minha localização
        if (!PermissionUtil.checkLocationPermission(activity))
            return;
        // Enabled Location
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Finalidade é obter uma referência ao GpsService
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Obtem a instância do GpsServiceBind a partir do binder
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            // The cast assumes GpsServiceBind returns its own GpsServiceBinder.
            mService = binder.getService();
            mBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. mService keeps its last reference.
            mBound = false;
        }
    };

    private GeocodeRequest.GeocodeCallback gpsAddressCallback = new GeocodeRequest.GeocodeCallback() {
        @Override
        public void onSuccess(Geocode objGeocode, Map<String, Object> callbackParams) {
            // Ignored once the user has edited the origin, so a late GPS answer cannot overwrite a
            // typed or picked origin. The Places wrapper is created along with the Geocode.
            if (activity != null && !flagUpdOrigem) {
                objGeocodeOrigem = objGeocode;
                objPlacesOrigem = new Places(objGeocodeOrigem);
                editOrigemSetText(objGeocodeOrigem.getAddressDescription());
            }
        }

        @Override
        public void onError(Exception error, Map<String, Object> callbackParams) {
            processOnErrorOrNotFound();
        }

        @Override
        public void notFound(Map<String, Object> callbackParams) {
            processOnErrorOrNotFound();
        }

        private void processOnErrorOrNotFound() {
            if (getApplicationContext() != null && !flagUpdOrigem) {
                // Example with TENTATIVAS_QTDE = 2: the first failure raises mTentativa to 2 and
                // retries; the second failure raises it to 3, shows a toast and clears the
                // placeholder.
                mTentativa++;
                // tentar novamente
                if (mTentativa <= TENTATIVAS_QTDE) {
                    getGeocodeFromLocation(objLatLng);
                } else {
                    Toast.makeText(activity, R.string.msg_destino_origem_nao_encontrado, Toast.LENGTH_LONG).show();
                    editOrigemSetText(null);
                }
            }
        }
    };

    private GeocodeRequest.GeocodeListCallback gpsLocationListCallback = new GeocodeRequest.GeocodeListCallback() {
        @Override
        public void onSuccess(List<Geocode> lstDestino, Map<String, Object> callbackParams) {
            if (activity != null) {
                // New addresses are posted to the stored base before the result is built; that
                // request's outcome is not awaited.
                inserirPlacesDevBase(lstDestino);
                // A new request and an edited one both return the addresses and close.
                if (flagUpdOrigem)
                    objGeocodeOrigem = lstDestino.remove(0);
                Intent intent = new Intent();
                intent.putExtra(Geocode.EXTRA_KEY, objGeocodeOrigem);
                // Copied into an ArrayList so the list can travel as a Serializable extra.
                intent.putExtra(EXTRA_DESTINOS, new ArrayList<>(lstDestino));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onError(Exception error, Map<String, Object> callbackParams) {
            processOnErrorOrNotFound();
        }

        @Override
        public void notFound(Map<String, Object> callbackParams) {
            processOnErrorOrNotFound();
        }

        private void processOnErrorOrNotFound() {
            // On failure the screen stays open, with all selections intact, so the user can
            // confirm again.
            Toast.makeText(activity, R.string.msg_destino_geocode_lista_erro, Toast.LENGTH_LONG).show();
        }
    };

}
