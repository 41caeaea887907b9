/*
 * Drives the provider's main map screen: it finds out whether a ride or a delivery is active,
 * draws its route and markers, and switches the header, swipe buttons and timers to match the
 * request's state. State arrives from server calls started by verificarAtividade, from local
 * database lookups through BLLSolicitacao and from in-app broadcasts, and most of these paths end
 * in changeViewsTipo, which redraws everything from the held request objects. The active request
 * is held in objSolicitacaoPrestador (ride) or objSolicitacaoAndamentoEntrega (delivery) and is
 * also stored under the ATIVO_ preference keys, so it can be rebuilt when the screen reopens;
 * limparAtividadeAtiva clears both. One Handler runs three loops: waiting for the first location
 * and the map, polling the ride status, and refreshing the heat map. The map, the bound GPS
 * service and the views become available at different times, so many methods check mMap, mBound or
 * isClosed before touching them.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelHeatMap;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacaoEspera;
import br.com.wellaren.cluberlibrary.prestador.location.Directions;
import br.com.wellaren.cluberlibrary.prestador.location.DirectionsRequest;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.AlertaNotificacaoIndicadorService;
import br.com.wellaren.cluberlibrary.prestador.service.FloatingWidgetService;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.service.NotificationService;
import br.com.wellaren.cluberlibrary.prestador.service.VerificarFcmService;
import br.com.wellaren.cluberlibrary.prestador.service.VerificarUsuarioService;
import br.com.wellaren.cluberlibrary.prestador.ui.CanceladoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.IgnorarOtimizacaoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ChatActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CodigoVerificadorActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.DevolucaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaSolicitacaoAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.MacanetaActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoOkActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoRealizarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoRealizarEntregaActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SuspensaoHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.VendaDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AlarmUtil;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.AudioUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import br.com.wellaren.cluberlibrary.prestador.util.PermissionUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.AnimatedButton;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ebanx.swipebtn.OnActiveListener;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen for the provider: it binds the header, trip, delivery and on/off controls, and reacts
 * to local broadcasts about status, requests, config and map style.
 * <p>
 * The GoogleMap instance reaches this fragment through the OnMapReadyCallback contract, so
 * map-dependent fields stay unset until that callback has run.
 */
public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Application preferences holding settings such as UTILIZA_TABELA_DINAMICA and MAPS_STYLE, the
     * PRESTADOR_ flags for online state and suspension, and the ATIVO_ keys that store the active
     * request. It is assigned in onCreateView, and customizeMaps and customizeAnimatedButton
     * reload it when it is still null.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private SharedPreferences sharedPreferences;

    /**
     * Host activity, captured once in onCreateView and used as the Context for requests, dialogs
     * and services. Nothing here clears it, so asynchronous callbacks use isClosed rather than
     * this field to tell that the screen is gone.
     */
    private Activity activity;
    // A reference to the service used to get location updates.
    private GpsServiceBind mService; // Referência ao service de GPS
    // Tracks the bound state of the service.
    private boolean mBound = false; // Verificar se activity está vinculada ao service
    /**
     * Provider id read from USUARIO_ID (0 when absent) and sent as prestadorID in every server
     * query this fragment builds.
     */
    private long usuarioId;
    /**
     * Null until onMapReady runs. runnableGps keeps retrying until it is set, and most drawing
     * code checks it before use.
     */
    private GoogleMap mMap;
    /**
     * Optional icon for the destination marker; changeMarker applies it only when it is non-null,
     * and otherwise the default pin is kept.
     */
    private BitmapDescriptor markerIcon;
    /**
     * The single destination marker. changeMarker creates it on first use and afterwards only
     * moves it, so there is never more than one; clearMapSolicitacao removes it and resets the
     * field to null.
     */
    private Marker marker;
    /**
     * Arrow marker for the provider's own position, drawn by gpsServiceBindListener while a
     * request is active, which is when changeViewsTipo turns off the built-in my-location layer.
     * Its last position is the reference for the speed filter and for the recenter button.
     */
    private Marker markerPrestador;
    private final boolean mIsMarkerPrestador = true;
    //solicitacao
    private SolicitacaoPrestador objSolicitacaoPrestador; //rota
    /**
     * Delivery counterpart of objSolicitacaoPrestador. changeViewsTipo, the navigation button, the
     * chat button, the directions callback and the pause calls all test the ride first, so a
     * delivery only drives the screen while the ride field is null.
     */
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega; //entrega
    /**
     * Copy of the stored ATIVO_SOLICITACAO_ID taken by verificarAtividade; consultarSolicitacao
     * sends it to the server, and solicitacaoVolleyCallback uses it to look the request up in the
     * local database.
     */
    private long solicitacaoId;
    /**
     * Offset in seconds used by the pause timer. It is handed to getTempoEsperaPausaAuxMillis and
     * subtracted from every tick in startEsperaTimer, where the sign of the difference decides
     * between the before and after messages.
     */
    private final int offSetTimerEspera = 5940;
    /**
     * Ad model forwarded to SolicitacaoOkActivity after a finish. It arrives through the fragment
     * arguments in onCreate and is replaced whenever ACTION_ANUNCIO_GET is received.
     */
    private ModelAnuncios objModelAnuncios;

    /**
     * Installed only while a request is shown (addMapsListener). Only user gestures reveal the
     * recenter button; camera moves started by the code, such as the follow animation, report
     * another reason and leave it hidden, so following goes on until the user drags the map.
     */
    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int i) {
            if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                btnRecentralizarPrestador.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Heat-map circles and their label markers, kept so that addHeatMap can remove the previous
     * set before drawing the next. Both lists start null and are created on the first heat-map
     * response.
     */
    private List<Circle> listCircles;
    private List<Marker> listCirclesMarkers;
    /**
     * Besides being drawn, the route's points are used by gpsServiceBindListener to snap the
     * provider's position onto the line; clearMapSolicitacao removes it and sets it back to null.
     */
    private Polyline polyline; // Guarda polyline no mapa
    /**
     * Created in onCreateView on the thread that inflates the view, so posted runnables run there.
     * It carries three loops, runnableGps, runnableSolicitacaoStatus and runnableTarifaDinamica,
     * and onDestroy removes all three.
     */
    private Handler mHandler;

    /**
     * Loaded from ATIVO_DEVOLUCAO by verificarAtividade and sent with every request query. It
     * selects DevolucaoDetalheActivity in the info button, hides the chat button and rules out the
     * offer to finish offline.
     */
    private boolean flagDevolucao; // Variavel para guarda se deve devolver ou vender encomenda
    /**
     * Loaded from ATIVO_VENDA in the same way; when flagDevolucao is false it selects
     * VendaDetalheActivity instead, and in every case it has the same effect on chat and on the
     * offline finish offer.
     */
    private boolean flagVenda;
    /**
     * Time of the last GPS update that passed the speed filter. Rejected updates leave it
     * unchanged, so the allowed distance keeps growing until a reading is accepted again.
     */
    private long mLastGpsTimeMillis;
    /**
     * Swipe shown inside viewDestinos for the intermediate stops of a multi-destination ride; it
     * records arrival at the next destination, or resumes a pause.
     */
    private SwipeButton btnChegou;
    /**
     * Online-state button whose animation style comes from the ANIMATION_BTN_ONLINE preference
     * through customizeAnimatedButton.
     */
    private AnimatedButton btnDesativar;
    /**
     * Shared by the origin wait and the pause wait. cancelCountDownTimer stops the current one
     * before either starts a new one, so only one countdown writes to the timer views at a time.
     */
    private CountDownTimer countDownTimer;
    private FloatingActionButton btnTarifaDinamica;
    private ImageButton btnChat;

    private BroadcastReceiver mAtualizarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mAtualizarReceiver: " + intent.getAction());
            // Online state changed elsewhere: redraw the on/off buttons from PRESTADOR_ATIVO and
            // re-evaluate whether the female-only filter applies.
            if (intent.getAction().equals("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO")) {
                btnAtivarDesativar();
                showServicoFeminino();
            } else if (intent.getAction().equals("ACTION_PRESTADOR_STATUS")) {
                // The Prestador extra is read without a null check. The first banner follows a
                // priority: below the negative limit wins, then compensation status 3, then an
                // expired periodicity with its end time formatted; only when none of them holds is
                // the banner hidden.
                Prestador objPrestador = (Prestador) intent.getSerializableExtra(Prestador.EXTRA_KEY);
                if (objPrestador.isAbaixoLimiteNegativo()) {
                    textMsgAlerta.setText(R.string.msg_dashboard_pre_negativo);
                    textMsgAlerta.setVisibility(View.VISIBLE);
                } else {
                    if (objPrestador.getStatusCompensacaoID() == 3) {
                        textMsgAlerta.setText(R.string.msg_dashboard_pos_inadimplente);
                        textMsgAlerta.setVisibility(View.VISIBLE);
                    } else if (objPrestador.isPeriodicidadeExpirado()) {
                        textMsgAlerta.setText(getResources().getString(R.string.msg_navigation_usuario_suspenso_periodicidade_expirado, AppUtil.formatDateTime(objPrestador.getDataHoraExpiracaoPeriodicidade())));
                        textMsgAlerta.setVisibility(View.VISIBLE);
                    } else {
                        textMsgAlerta.setVisibility(View.GONE);
                    }
                }

                // The suspension banner is set apart from the first banner, so both can show at
                // the same time.
                if (objPrestador.getStatusPrestadorID() == 4) {
                    textMsgAlertaSuspensao.setText(R.string.msg_navigation_usuario_suspenso_punicao);
                    textMsgAlertaSuspensao.setVisibility(View.VISIBLE);
                } else {
                    textMsgAlertaSuspensao.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("ACTION_PRESTADOR_SALDO_ULTRAPASSOU_LIMITE")) {
                textMsgAlerta.setText(R.string.msg_dashboard_pre_negativo);
                textMsgAlerta.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals("ACTION_PRESTADOR_SALDO_POSITIVO")) {
                textMsgAlerta.setVisibility(View.GONE);
            } else if (intent.getAction().equals("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS")) {
                // This action carries no data: both flags are read back from preferences, so the
                // broadcast only acts as a trigger.
                boolean suspensao = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
                boolean periodicidade = sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false);
                tratarSuspensaoPunicaoPeriodicidadeExpirado(suspensao, periodicidade);
            } else if (intent.getAction().equals("ACTION_PRESTADOR_FINALIZOU_OFFLINE")) {
                // Also sent by finalizarOfflineCallback and sincronizarFinalizarOfflineCallback in
                // this class, so a finish made offline refreshes the pending banner and the
                // create-ride button here.
                verificarFinalizacaoOffline();
                btnMacanetaShow();
            } else if (intent.getAction().equals("ACTION_FLOATING_WIDGET_SHOW")) {
                // Starts the floating widget when it is switched on while the map is open;
                // onCreateView starts the same service when the preference is already set.
                activity.startService(new Intent(activity, FloatingWidgetService.class));
            }
        }
    };

    /**
     * Defers the lookup when the fragment is not started: mVerificarAtividade is set and onStart
     * then runs verificarAtividade, so a broadcast received in the background is not lost.
     */
    private BroadcastReceiver mIniciarEmbarqueReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mIniciarEmbarqueReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_INICIAR_EMBARQUE")) {
                if (mIsRunning) {
                    verificarAtividade();
                } else {
                    mVerificarAtividade = true;
                }
            }
        }
    };

    /**
     * Shows or hides the next-ride button from EXTRA_PROXIMA_SOLICITACAO; a missing extra counts
     * as false and hides it.
     */
    private BroadcastReceiver mProximaSolicitacao = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mProximaSolicitacaoReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_PROXIMA_SOLICITACAO")) {
                boolean proxima = intent.getBooleanExtra("EXTRA_PROXIMA_SOLICITACAO", false);
                btnProxima.setVisibility(proxima ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * A cancellation clears the active request and passes true, so verificarAtividade runs again
     * and can pick up a queued next ride.
     */
    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mStatusReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_ATUALIZAR_SOLICITACAO_CANCELADO")) {
                limparAtividadeAtiva(true);
            }
        }
    };

    /**
     * System settings changed: refresh the female filter and the heat-map button, then fetch the
     * heat map at once when it is enabled and a location exists, or stop its refresh loop when it
     * is disabled. If it is enabled but no location is known yet, nothing is scheduled from here.
     */
    private BroadcastReceiver mConfigSistemaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mConfigSistemaReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_CONFIG_SISTEMA")) {
                showServicoFeminino();
                showBtnTarifaDinamica();

                if (sharedPreferences.getBoolean("UTILIZA_TABELA_DINAMICA", false)) {
                    if (mService != null && mService.getLocation() != null) {
                        Location location = mService.getLocation();
                        tarifaDinamica(location.getLatitude(),
                                location.getLongitude());
                    }
                } else if (mHandler != null) {
                    mHandler.removeCallbacks(runnableTarifaDinamica);
                }
            }
        }
    };

    /**
     * Restores the gray security icon once an emergency has been acknowledged.
     */
    private BroadcastReceiver mSegurancaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mConfigSistemaReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_EMERGENCIA_OK")) {
                btnSeguranca.setImageResource(R.drawable.ic_security_gray_24dp);
            }
        }
    };

    private BroadcastReceiver mAnuncioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mAnuncioReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_ANUNCIO_GET")) {
                // Replaces the ad model later forwarded to SolicitacaoOkActivity; a missing extra
                // sets it to null.
                objModelAnuncios = (ModelAnuncios) intent.getSerializableExtra(ModelAnuncios.EXTRA_KEY);
            }
        }
    };

    private BroadcastReceiver mSolicitacaoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mSolicitacaoReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_ATUALIZAR_SOLICITACAO")) {
                // Replaces the held ride with the broadcast copy and redraws; the cast assumes the
                // extra is a SolicitacaoPrestador.
                objSolicitacaoPrestador = (SolicitacaoPrestador) intent.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);
                changeViewsTipo();
            }
        }
    };

    private BroadcastReceiver mMapsStyleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mMapsStyleReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_MAPS_STYLE")) {
                // Style changes apply only once the map exists; before that, onMapReady calls
                // customizeMaps itself.
                if (mMap != null) {
                    customizeMaps();
                }
            } else if (intent.getAction().equals("ACTION_ANIMATION_BTN_ONLINE")) {
                customizeAnimatedButton();
            }
        }
    };

    /**
     * Waits until the bound GPS service has a location and the map is ready, retrying every
     * mSecondsRefresh seconds (1000 ms with the default of 1). When all hold, iniciarMapa runs
     * once and the loop is not posted again.
     */
    private Runnable runnableGps = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "runnableGps");
            if (mService != null && mService.getLocation() != null && mMap != null) {
                iniciarMapa();
                mHandler.removeCallbacks(runnableGps);
            } else {
                mHandler.postDelayed(this, mSecondsRefresh * 1000);
            }
        }
    };

    /**
     * One round of the status poll: the same query as consultarSolicitacao, answered by
     * solicitacaoStatusVolleyCallback, which posts the next round. When no ride is held, nothing
     * is sent and nothing is posted again, so the loop ends; deliveries are not polled here.
     */
    private Runnable runnableSolicitacaoStatus = new Runnable() {
        @Override
        public void run() {
            if (objSolicitacaoPrestador != null) {
                long solicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Solicitacoes";
                Map<String, String> params = new HashMap<>();
                params.put("prestadorID", String.valueOf(usuarioId));
                params.put("acompOuHist", "");
                params.put("solicitacaoID", String.valueOf(solicitacaoID));
                params.put("devolucao", String.valueOf(flagDevolucao));
                params.put("venda", String.valueOf(flagVenda));
                VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params,
                        solicitacaoStatusVolleyCallback, TAG, "SOLICITACAO_STATUS");
            }
        }
    };

    /**
     * Heat-map refresh: with a location it queries at once and tarifaDinamicaVolleyCallback
     * schedules the next run; without one it retries after the default interval from AppConfig.
     */
    private Runnable runnableTarifaDinamica = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "runnableTarifaDinamica");
            if (mService != null && mService.getLocation() != null) {
                Location location = mService.getLocation();
                tarifaDinamica(location.getLatitude(),
                        location.getLongitude());
            } else {
                callRunnableTarifaDinamica(AppConfig.Defaults.TEMPO_PRESTADOR_TABELA_DINAMICA);
            }
        }
    };

    private VolleyCallback ativarDesativarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // Runs only after the PUT succeeds. The sound follows the stored state, and when the
            // provider is now online and the GPS service is bound, the location is sent right
            // away.
            dismissProgressDialog();
            playSoundOnOff();

            if (sharedPreferences.getBoolean("PRESTADOR_ATIVO", false)) {
                if (mBound) {
                    mService.sendLocation();
                }
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "ativarDesativarVolleyCallback: onError: " + error);
            showErrorToast(activity, error, getString(R.string.msg_maps_disponivel_erro_default));
            // The local flag was written before the request, so the failure reverts it by storing
            // the opposite of the current value without a second request. Example: tapping online
            // stores true, the PUT fails, and ativarDesativar(false, false) stores false again.
            // Reverting to online still passes through the GPS check.
            ativarDesativar(!sharedPreferences.getBoolean("PRESTADOR_ATIVO", false), false);
            dismissProgressDialog();

            // The error body may be JSON; when it has a VerificarUsuario key a user check job is
            // queued. Parse errors are printed and ignored.
            if (!TextUtils.isEmpty(error.getObj())) {
                try {
                    JSONObject json = new JSONObject(error.getObj());
                    if (json.has("VerificarUsuario")) {
                        VerificarUsuarioService.enqueueWork(activity, new Intent(activity, VerificarUsuarioService.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Success needs no action, because the switch and FILTRO_FEMININO already hold the new value.
     * On error the preference is reverted without resending, and btnAtivarDesativar sets the
     * switch back with its listener detached, so the revert sends no further request.
     */
    private VolleyCallback ativarDesativarFemininoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {

        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "ativarDesativarFemininoVolleyCallback: onError: " + error);
            Toast.makeText(activity, R.string.msg_maps_filtro_feminino_erro_default, Toast.LENGTH_LONG).show();
            ativarDesativarFeminino(!sharedPreferences.getBoolean("FILTRO_FEMININO", false), false);
            btnAtivarDesativar();
        }
    };

    /**
     * Handles the answer to consultarSolicitacao, the lookup of the stored active request. The
     * body carries a SolicitacaoPrestador array (a ride), a SolicitacaoAndamentoEntrega object (a
     * delivery) or neither, and each case either redraws the screen or clears the stored state.
     */
    private VolleyCallback solicitacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressHeader.setVisibility(View.GONE);

            if (result.has("SolicitacaoPrestador")) {
                JSONArray jsonArray = result.getJSONArray("SolicitacaoPrestador");
                // No rides returned: clear without re-checking, so the screen falls back to idle.
                if (jsonArray.length() == 0) {
                    limparAtividadeAtiva();
                    return;
                }

                // Only the first element is used; the query names a single solicitacaoID.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                objSolicitacaoPrestador = SolicitacaoPrestador.decodeJson(jsonObject.toString());


                // A ride still waiting for pickup is drawn as it is, and the status poll is
                // started.
                if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                    changeViewsTipo();

                    // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                    mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                } else if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                    // tenta recuperar os destinos ja executados (Chegado)
                    final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
                    // During a trip, arrivals recorded in the local database may not be on the
                    // server copy. The lookup runs in the background, and its callback merges them
                    // before the screen is drawn.
                    bllSolicitacao.buscarParametrosSolicitacaoDBRunnable(getContext(), solicitacaoId, new Runnable() {
                        @Override
                        public void run() {
                            if (isClosed()) return;

                            // Merge only when the lookup succeeded and returned destination
                            // parameters; any other outcome starts a fresh parameter fetch
                            // instead.
                            if (bllSolicitacao.getResultadoBLL().isOk()
                                    && bllSolicitacao.getResultadoBLL().getObjeto() != null
                                    && bllSolicitacao.getResultadoBLL().getObjeto() instanceof BoHelper.ParametrosSolicitacao
                                    && ((BoHelper.ParametrosSolicitacao) bllSolicitacao.getResultadoBLL().getObjeto()).getDestinos() != null) {
                                SolicitacaoPrestador objSolicitacaoPrestadorDb = SolicitacaoPrestador.fromParametrosSolicitacao((BoHelper.ParametrosSolicitacao) bllSolicitacao.getResultadoBLL().getObjeto());
                                if (objSolicitacaoPrestadorDb != null && objSolicitacaoPrestadorDb.getLstDestino() != null) {

                                    // só sincroniza se o trajeto não foi alterado
                                    if (objSolicitacaoPrestadorDb.getObjSolicitacao().getTrajetoAlterado() == objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado()) {
                                        // The server list is indexed by the database list's
                                        // positions, so both must hold the same destinations in
                                        // the same order. Arrival flows only from database to
                                        // server copy, with its time; a destination already
                                        // arrived on the server copy is left alone. Example:
                                        // database [arrived, not], server [not, not] gives server
                                        // [arrived, not].
                                        for (int i = 0; i <= objSolicitacaoPrestadorDb.getLstDestino().size() - 1; i++) {
                                            Destino objDestinoRemoto = objSolicitacaoPrestador.getLstDestino().get(i);
                                            Destino objDestinoDb = objSolicitacaoPrestadorDb.getLstDestino().get(i);

                                            // verifica se o Destino do banco de dados foi marcado como chegado, e sincroniza com a solicitacao remoto
                                            if (objDestinoDb.isChegou() && !objDestinoRemoto.isChegou()) {
                                                objDestinoRemoto.setDataHoraChegada(objDestinoDb.getDataHoraChegada());
                                                objDestinoRemoto.setChegou(true);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No usable local parameters: start a parameter fetch without a
                                // callback, so nothing here waits for it and the screen is drawn
                                // from the server copy.
                                bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), false, null);
                            }

                            // Written after the merge, so the stored next destination takes into
                            // account the arrivals copied from the database.
                            sharedPreferences.edit().putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID()).commit();
                            changeViewsTipo();
                            // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                            mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                        }
                    });
                } else {
                    // Neither waiting nor travelling: the ride is over, so clear it and check for
                    // another.
                    limparAtividadeAtiva(true);
                }
            } else if (result.has("SolicitacaoAndamentoEntrega")) {
                objSolicitacaoAndamentoEntrega = SolicitacaoAndamentoEntrega.decodeJson(result.getString("SolicitacaoAndamentoEntrega"));
                // A delivery stays on screen when its destination id is positive and that
                // destination is in progress, or when the request as a whole is in progress;
                // otherwise it is cleared and re-checked.
                if ((objSolicitacaoAndamentoEntrega.getDestinoID() > 0 && objSolicitacaoAndamentoEntrega.isDestinoAndamento()) || objSolicitacaoAndamentoEntrega.isAndamento()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("ATIVO_DESTINO_ID", objSolicitacaoAndamentoEntrega.getDestinoID());
                    editor.commit();
                    changeViewsTipo();
                } else {
                    limparAtividadeAtiva(true);
                }
            } else {
                // A body with neither key means nothing is active.
                limparAtividadeAtiva();
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "solicitacaoVolleyCallback: onError: " + error);
            // verifica se existe algum resultado no banco de dados
            final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
            // Network or server failure: fall back to the local database copy of the request, so a
            // trip already under way can go on without the server.
            bllSolicitacao.buscarParametrosSolicitacaoDBRunnable(getContext(), solicitacaoId, new Runnable() {
                @Override
                public void run() {
                    if (isClosed()) return;

                    progressHeader.setVisibility(View.GONE);
                    if (bllSolicitacao.getResultadoBLL().isOk()
                            && bllSolicitacao.getResultadoBLL().getObjeto() != null
                            && bllSolicitacao.getResultadoBLL().getObjeto() instanceof BoHelper.ParametrosSolicitacao) {
                        BoHelper.ParametrosSolicitacao parametrosSolicitacao = (BoHelper.ParametrosSolicitacao) bllSolicitacao.getResultadoBLL().getObjeto();
                        // When the lookup fails, objSolicitacaoPrestador keeps whatever value it
                        // already had, and that value decides the branch below.
                        objSolicitacaoPrestador = SolicitacaoPrestador.fromParametrosSolicitacao(parametrosSolicitacao);
                    }

                    // Only a trip resumes from the local copy; in any other state the retry card
                    // is shown and its button runs verificarAtividade again.
                    if (objSolicitacaoPrestador != null
                            && objSolicitacaoPrestador.getObjSolicitacao() != null
                            && objSolicitacaoPrestador.getObjSolicitacao().isViagem()
                    ) {
                        sharedPreferences.edit().putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID()).commit();
                        changeViewsTipo();
                        // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                        mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                    } else if (!isClosed()) {
                        showAlerta(getString(R.string.msg_maps_consultar_solicitacao_erro_default), getString(R.string.dialog_maps_erro_solicitacao_btn), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                verificarAtividade();
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Handles the answer to verificarAcompanhar, used when no request id is stored. The server may
     * return several rides: one becomes active, a second may be queued as next, and both ids are
     * written to preferences so the state survives a restart.
     */
    private VolleyCallback acompanharVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressHeader.setVisibility(View.GONE);

            if (result.has("SolicitacaoPrestador")) {
                JSONArray jsonArray = result.getJSONArray("SolicitacaoPrestador");
                if (jsonArray.length() == 0) {
                    limparAtividadeAtiva();
                    return;
                }

                // Selection across several rides: a trip beats a waiting ride, and between waiting
                // rides the first listed is active and the next is queued. Examples: [waiting A,
                // trip B] gives active B and next A; [waiting A, waiting B] gives active A and
                // next B; [trip A, trip B] gives active A and no next, since a second trip is
                // skipped.
                if (jsonArray.length() > 1) {
                    objSolicitacaoPrestador = null;

                    List<SolicitacaoPrestador> solicitacoesList = SolicitacaoPrestador.decodeJsonList(jsonArray.toString());
                    SolicitacaoPrestador proximaSolicitacaoPrestador = null;

                    for (SolicitacaoPrestador item : solicitacoesList) {
                        // verificar se tem Aguardando atendimento
                        if (item.getObjSolicitacao().isAguardando()) {
                            if (objSolicitacaoPrestador == null) {
                                objSolicitacaoPrestador = item;
                            } else {
                                if (proximaSolicitacaoPrestador == null) {
                                    proximaSolicitacaoPrestador = item;
                                }
                            }
                        } else if (item.getObjSolicitacao().isViagem()) {
                            if (objSolicitacaoPrestador == null) {
                                objSolicitacaoPrestador = item;
                            } else {
                                if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                                    proximaSolicitacaoPrestador = objSolicitacaoPrestador;
                                    objSolicitacaoPrestador = item;
                                }
                            }
                        }
                    }

                    // verificar se encontrou Solicitações
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // When no ride was waiting or travelling nothing is stored as active, yet
                    // changeViewsTipo and the poll still run; with a null ride the screen goes
                    // idle and the poll ends on its first round.
                    if (objSolicitacaoPrestador != null) {
                        editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
                        editor.putString("ATIVO_SEGURO_PERIODO_ID", objSolicitacaoPrestador.getSeguroPeriodID());
                        // Marks that the next code screen may pre-select; btnAcaoActiveListener
                        // reads the flag once and then stores false.
                        editor.putBoolean("ATIVO_SELECIONA_CODIGO", true);

                        if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                            editor.putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID());
                        }
                    }

                    if (proximaSolicitacaoPrestador != null) {
                        // The key ends with a space; every read and write of the next-ride id in
                        // this class uses that exact spelling, so new code must use it too.
                        editor.putLong("ATIVO_PROXIMA_SOLICITACAO_ID ", proximaSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
                    }
                    editor.commit();
                    changeViewsTipo();
                    // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                    mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                } else {
                    // Exactly one ride: keep it only when it is waiting or travelling, and drop
                    // any stale next-ride id.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    objSolicitacaoPrestador = SolicitacaoPrestador.decodeJson(jsonObject.toString());
                    if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()
                            || objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("ATIVO_PROXIMA_SOLICITACAO_ID ");
                        editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
                        editor.putString("ATIVO_SEGURO_PERIODO_ID", objSolicitacaoPrestador.getSeguroPeriodID());
                        editor.putBoolean("ATIVO_SELECIONA_CODIGO", true);
                        if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                            editor.putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID());
                        }
                        editor.commit();
                        changeViewsTipo();
                        // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                        mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                    } else {
                        limparAtividadeAtiva();
                    }
                }

                // Whichever branch ran, the next-ride button follows the stored id: 0 or absent
                // hides it.
                if (sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0) == 0) {
                    btnProxima.setVisibility(View.GONE);
                } else {
                    btnProxima.setVisibility(View.VISIBLE);
                }

                // tenta recuperar os destinos ja executados (Chegado)
                if (objSolicitacaoPrestador != null
                        && objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                    // For a trip, fetch the request parameters without a callback, so the local
                    // database gets the destinations; nothing here waits for it.
                    BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
                    bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(),
                            objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(),
                            false,
                            null);
                }
            } else if (result.has("SolicitacaoAndamentoEntrega")) {
                objSolicitacaoAndamentoEntrega = SolicitacaoAndamentoEntrega.decodeJson(result.getString("SolicitacaoAndamentoEntrega"));
                // A delivery that fails to decode is treated as nothing active.
                if (objSolicitacaoAndamentoEntrega == null) {
                    limparAtividadeAtiva();
                    return;
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // A delivery has no queued next ride, so the next id is removed and only the
                // active request and its destination are stored.
                editor.remove("ATIVO_PROXIMA_SOLICITACAO_ID ");
                editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoAndamentoEntrega.getSolicitacaoID());
                editor.putLong("ATIVO_DESTINO_ID", objSolicitacaoAndamentoEntrega.getDestinoID());
                editor.commit();

                changeViewsTipo();
            } else {
                limparAtividadeAtiva();
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "acompanharVolleyCallback: onError: " + error);
            // On failure no local fallback is tried; the retry card is shown unless the screen is
            // closing.
            progressHeader.setVisibility(View.GONE);
            if (!isClosed()) {
                showAlerta(getString(R.string.msg_maps_consultar_solicitacao_erro_default), getString(R.string.dialog_maps_erro_solicitacao_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verificarAtividade();
                    }
                });
            }
        }
    };

    private VolleyCallback iniciarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // o servidor informa quando a viagem foi iniciada longe da origem
            boolean longeOrigem = false;
            // The start-far-from-origin case is recognized by comparing the server's Mensagem
            // text, ignoring case; any other shape of StatusSolicitacaoID goes straight on.
            if (result.has("StatusSolicitacaoID")
                    && result.get("StatusSolicitacaoID") instanceof JSONObject
                    && result.getJSONObject("StatusSolicitacaoID").has("Mensagem")
                    && result.getJSONObject("StatusSolicitacaoID").getString("Mensagem").equalsIgnoreCase("Solicitação Iniciada longe da origem")
                    ) {
                longeOrigem = true;
                // The dialog cannot be dismissed without its button, so iniciouViagem runs once on
                // either path: here after OK, or below when the flag stayed false.
                new AlertDialog.Builder(activity)
                        .setMessage(getString(R.string.msg_iniciou_longe_origem))
                        .setPositiveButton(R.string.aceitar_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                iniciouViagem();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }

            if (!longeOrigem) {
                iniciouViagem();
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "iniciarVolleyCallback: onError: " + error);
            dismissProgressDialog();
            // No local state changed before the request, so nothing needs reverting; only the
            // message is shown.
            showErrorToast(activity, error, getString(R.string.msg_maps_iniciar_viagem_erro_default));
        }
    };

    private VolleyCallback avisarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // The server returns the updated ride after the passenger is notified; it replaces the
            // held ride and the screen is redrawn from it.
            objSolicitacaoPrestador = SolicitacaoPrestador.decodeJson(result.getString("SolicitacaoPrestador"));
            changeViewsTipo();
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "avisarVolleyCallback: onError: " + error);
            dismissProgressDialog();

            Toast.makeText(activity, R.string.msg_maps_avisar_passageiro_erro_default, Toast.LENGTH_LONG).show();
        }
    };

    private VolleyCallback tarifaDinamicaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // The next run is scheduled from the server's verification time before the overlays
            // are drawn; callRunnableTarifaDinamica converts minutes and skips a time of 0.
            Gson gson = new Gson();
            ModelHeatMap objModel = gson.fromJson(result.getString("ModelHeatMap"), ModelHeatMap.class);
            callRunnableTarifaDinamica(objModel.getTempoVerificacao());
            addHeatMap(objModel.getLstRetornoHeatMap());
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "tarifaDinamicaVolleyCallback: onError: " + error);
            callRunnableTarifaDinamica(AppConfig.Defaults.TEMPO_PRESTADOR_TABELA_DINAMICA);
        }
    };

    private VolleyCallback solicitacaoStatusVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // loop para verificar status da solicitação, finalizado ou cancelado via servidor
            mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);

            // The next round was posted above before any parsing, so a JSONException here,
            // including one from an empty array, does not stop the poll. Only the first ride is
            // read and handed to processarStatus.
            JSONArray jsonArray = result.getJSONArray("SolicitacaoPrestador");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            SolicitacaoPrestador objSolicitacaoPrestador = SolicitacaoPrestador.decodeJson(jsonObject.toString());

            processarStatus(objSolicitacaoPrestador);
        }

        @Override
        public void onError(ErrorMessage error) {
            // Errors only reschedule; the screen keeps its current state until a round succeeds.
            LogUtil.d(TAG, "solicitacaoStatusVolleyCallback: onError: " + error);
            // loop para verificar status da solicitação, finalizado ou cancelado via servidor
            mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
        }
    };

    private VolleyCallback solicitacaoEsperaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            Gson gson = new Gson();
            // Retoma in the answer tells whether the call resumed (true) or paused (false); the
            // local paused flag is set to its opposite.
            DbSolicitacaoEspera objSolicitacaoEspera = gson.fromJson(result.getString("SolicitacaoEspera"), DbSolicitacaoEspera.class);
            if (objSolicitacaoEspera != null) {
                if (objSolicitacaoPrestador != null) {
                    // For a ride, resuming also zeroes the paused seconds and stores the wait
                    // record locally without a callback. For a delivery only the paused flag
                    // changes.
                    objSolicitacaoPrestador.setPausadoAux(!objSolicitacaoEspera.Retoma);

                    // reseta o tempo da pausa ao retomar
                    if (objSolicitacaoEspera.Retoma) {
                        objSolicitacaoPrestador.setSegundosPausadoEsperaAtual(0);
                        new BLLSolicitacao().insertSolicitacaoEsperaRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), objSolicitacaoEspera, null);
                    }
                } else if (objSolicitacaoAndamentoEntrega != null) {
                    objSolicitacaoAndamentoEntrega.setPausadoAux(!objSolicitacaoEspera.Retoma);
                }

                // A null record changes nothing and skips the redraw.
                changeViewsTipo();
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "solicitacaoEsperaVolleyCallback: onError: " + error);
            dismissProgressDialog();

            // The message is chosen from the state still held: if the job is paused the failed
            // call was a resume, otherwise a pause.
            showErrorToast(activity,
                    error,
                    getString(isSolicitacaoEsperaPausado() ? R.string.msg_maps_pausado_retomar_erro_default : R.string.msg_maps_pausado_espera_erro_default));
        }
    };

    /**
     * Listener que gerencia a rota marcada em tempo real.
     */
    private DirectionsRequest.DirectionsCallback directionsCallback = new DirectionsRequest.DirectionsCallback() {
        @Override
        public void onSuccess(Directions result, Map<String, Object> params) {
            // verificar se a rota ainda é para a mesma solicitacao
            if (activity != null) {
                try {
                    // The id was stored as a long in listarPolyline, so the cast unboxes it; any
                    // failure here is printed and the route is dropped.
                    long solicitacaoIdCallback = (long) params.get("EXTRA_SOLICITACAO_ID");
                    long solicitacaoId = -1;

                    if (objSolicitacaoPrestador != null) {
                        solicitacaoId = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
                    } else if (objSolicitacaoAndamentoEntrega != null) {
                        solicitacaoId = objSolicitacaoAndamentoEntrega.getSolicitacaoID();
                    }

                    // verifica se o id do parametro confere com o estado atual dos dados
                    if (solicitacaoId == solicitacaoIdCallback) {
                        // A null marker position lets printPolyline put the destination marker on
                        // the route's last point.
                        printPolyline(result.getPolylineEncoded(), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(Exception e, Map<String, Object> params) {
            if (activity != null) {
                // Both failure kinds show the same toast; the map keeps whatever route it already
                // had.
                Toast.makeText(activity, R.string.msg_maps_directions_erro_default, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void notFound(Map<String, Object> params) {
            if (activity != null) {
                Toast.makeText(activity, R.string.msg_maps_directions_erro_default, Toast.LENGTH_LONG).show();
            }
        }
    };

    private int mapsStyleId;
    private boolean navigationAnimationInProgress = false;

    /**
     * Clears the in-progress flag whether the follow animation ends or is interrupted, so the next
     * GPS update can start another.
     */
    private GoogleMap.CancelableCallback navigationCancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            navigationAnimationInProgress = false;
        }

        @Override
        public void onCancel() {
            navigationAnimationInProgress = false;
        }
    };

    // Verificar se a activity está executando
    private boolean mIsRunning = false; //Atividade aberta.
    private boolean mVerificarAtividade = false; // Verificar se activity é para vericar flag de atividade ativa ao iniciar onStart()
    private SupportMapFragment mapFragment;
    /**
     * Shown when a GPS update is rejected by the speed filter and hidden on the next accepted one;
     * changeViewsTipo also hides it.
     */
    private TextView textGpsImpreciso;
    private TextView textIgnoringBatteryOptimizations;
    private TextView textMsgAlertaSuspensao;
    private TextView textMsgAlerta;
    private TextView textMsgFinalizacaoOffline;
    private ImageButton btnInfo;

    /**
     * Opens the detail screen for the request kind, tested in the order return, sale, ordinary
     * ride. All use REQUEST_SOLICITACAO, so a cancel or stop reported by any of them is handled in
     * onActivityResult.
     */
    private View.OnClickListener btnInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (flagDevolucao) {
                Intent i = new Intent(activity, DevolucaoDetalheActivity.class);
                i.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                startActivityForResult(i,
                        REQUEST_SOLICITACAO);
            } else if (flagVenda) {
                Intent i = new Intent(activity, VendaDetalheActivity.class);
                i.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                startActivityForResult(i,
                        REQUEST_SOLICITACAO);
            } else {
                Intent i = new Intent(activity, SolicitacaoAndamentoDetalheActivity.class);
                i.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                startActivityForResult(i,
                        REQUEST_SOLICITACAO);
            }
        }
    };

    private View.OnClickListener btnProximaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the detail screen with no extras, for the queued next ride.
            Intent i = new Intent(activity, SolicitacaoAndamentoDetalheActivity.class);
            startActivityForResult(i,
                    REQUEST_SOLICITACAO);
        }
    };

    private View.OnClickListener btnEncontrarPassageiroClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same action as the navigation button, including its choice of target.
            btnAbrirGps.callOnClick();
        }
    };

    /**
     * Set to false when the code screen returns OK, and nothing in this class sets it back to
     * true.
     */
    private boolean validarCodigo = true; // Indica se o código deve ser validado antes de iniciar a viagem

    private OnActiveListener btnChegouActiveListener = new OnActiveListener() {
        @Override
        public void onActive() {
            // A paused trip is resumed by this swipe instead of recording an arrival; otherwise
            // arrival is recorded for the next destination. A ride must be held.
            if (objSolicitacaoPrestador.getObjSolicitacao().isPausado()) {
                solicitacaoEsperaSolicitacao(true);
            } else {
                Destino destino = objSolicitacaoPrestador.getNextDestino();
                chegou(destino);
            }
        }
    };

    private ImageView imgCliente;

    private FloatingActionButton btnAbrirGps;
    private SwipeButton btnAcao;
    private Button btnAlerta;
    private Button btnAtivar;
    private FloatingActionButton btnAtivarImg;
    private SwipeButton btnAvisar;
    private FloatingActionButton btnDesativarImg;
    private Button btnEncontrarPassageiro;
    private Button btnEntregaChegou;
    private ImageButton btnEntregaInfo;
    private Button btnEntregaPausa;
    private FloatingActionButton btnLocalizacao;
    private Button btnMacaneta;
    private Button btnProxima;
    private Button btnRecentralizarPrestador;
    private FloatingActionButton btnSeguranca;
    private Button btnViagemPausa;
    private ViewGroup cardAlerta;
    private CardView cardHeader;
    private ImageView imgNivelCliente;
    private TextView labelValorPagamento;
    private ViewGroup layoutAvisoEspera;
    private ViewGroup layoutChegouTimer;
    private ViewGroup layoutEntrega;
    private ViewGroup layoutValorPagamento;
    private ViewGroup layoutViagem;
    private ViewGroup layoutWindow;
    private MediaPlayer mMediaPlayer;
    private ProgressBar progressBarChegouTimer;
    private ProgressBar progressHeader;
    /**
     * Taken from the code screen's failed result and passed back on the next attempt, so the error
     * count carries across openings.
     */
    private int qtdeErros; // Quantidade de erros para iniciar a viagem
    private Switch switchFiltroFeminino;
    private TextView textAlerta;
    private TextView textChegouTimer;
    private TextView textClienteNome;
    private TextView textDestinoSteps;
    private TextView textEndereco;
    private TextView textEntregaEndereco;
    private TextView textEntregaObservacao;
    private TextView textEntregaServico;
    private TextView textFormaPagamento;
    private TextView textMsgChegouTimer;
    private TextView textObservacao;
    private TextView textServico;
    private TextView textValorPagamento;
    private ViewGroup viewBtn;
    private ViewGroup viewBtnOnOff;
    private ViewGroup viewBtnOnOffText;
    private ViewGroup viewDestinos;
    private ViewGroup viewFiltroFeminino;

    private View.OnClickListener btnAtivarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ativarDesativar(true, true);
        }
    };

    private View.OnClickListener btnDesativarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ativarDesativar(false, true);
        }
    };

    /**
     * Sends the female filter change to the server. btnAtivarDesativar removes this listener while
     * it sets the switch from preferences, so those updates send no request.
     */
    private CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ativarDesativarFeminino(checked, true);
        }
    };

    private View.OnClickListener btnLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Needs both the map and the bound service. With no ride the camera returns north-up
            // and flat at zoom 15; with one only position and zoom change, keeping bearing and
            // tilt. changeViewsTipo also triggers this through callOnClick for a trip with no
            // destinations.
            if (mMap != null && mBound) {
                Location location = mService.getLocation();
                if (location != null) {
                    if (objSolicitacaoPrestador == null) {
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition
                                .builder()
                                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .zoom(15)
                                .bearing(0)
                                .tilt(0)
                                .build()));
                    } else {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                                location.getLongitude()), 15));
                    }
                }
            }
        }
    };

    private View.OnClickListener btnSegurancaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The target fragment lets the dialog report back here, and mapsStyleId tells it which
            // map style is in use.
            SegurancaDialogFragment dialog = SegurancaDialogFragment.newInstance(mapsStyleId);
            dialog.setTargetFragment(MapsFragment.this,
                    0);
            dialog.show(getFragmentManager(), "SegurancaDialogFragment");
        }
    };

    private OnActiveListener btnAcaoActiveListener = new OnActiveListener() {
        @Override
        public void onActive() {
            // Waiting state: the swipe acts only once the provider has reached the origin. A
            // positive verification code with validarCodigo still true goes through
            // CodigoVerificadorActivity; otherwise the trip starts at once.
            if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                if (objSolicitacaoPrestador.getObjSolicitacao().isPrestadorChegouOrigem()) {
                    // código verificador
                    if (objSolicitacaoPrestador.getObjSolicitacao().getCodigoVerificador() > 0
                            && validarCodigo) {
                        Intent i = new Intent(activity, CodigoVerificadorActivity.class);
                        i.putExtra("EXTRA_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
                        i.putExtra("EXTRA_CODIGO_VERIFICADOR", objSolicitacaoPrestador.getObjSolicitacao().getCodigoVerificador());
                        i.putExtra("EXTRA_QUANTIDADE_ERROS", qtdeErros);
                        boolean selecionar = sharedPreferences.getBoolean("ATIVO_SELECIONA_CODIGO", false);
                        // Pre-selection is passed only when the stored flag is true and
                        // getExigeCodigoVerificador is 2. Trace: flag true and 2 gives true; flag
                        // true and any other value gives false; flag false gives false.
                        i.putExtra("EXTRA_CODIGO_VERIFICADOR_SELECIONAR", selecionar && objSolicitacaoPrestador.getExigeCodigoVerificador() != 2 ? false : selecionar);
                        startActivityForResult(i,
                                REQUEST_CODIGO_VERIFICADOR);

                        // Cleared as soon as the code screen opens, so a later attempt for the
                        // same ride passes false.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("ATIVO_SELECIONA_CODIGO", false);
                        editor.commit();
                    } else {
                        iniciarViagem();
                    }
                }
            } else if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                // During a trip the same swipe resumes a pause or finishes. Finishing without
                // destinations passes null, and finalizarViagem then sends destination id 0.
                if (objSolicitacaoPrestador.getObjSolicitacao().isPausado()) {
                    solicitacaoEsperaSolicitacao(true);
                } else {
                    Destino destino = objSolicitacaoPrestador.getLstDestino().isEmpty() ? null : objSolicitacaoPrestador.getNextDestino();
                    finalizarViagem(destino);
                }
            }
        }
    };

    private OnActiveListener btnAvisarActiveListener = new OnActiveListener() {
        @Override
        public void onActive() {
            avisar();
        }
    };

    private View.OnClickListener btnAbrirGpsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A trip with no destinations opens the maps app at the current position, having no
            // target to navigate to. Any other ride navigates to its next point, and a delivery to
            // its own coordinates.
            if (objSolicitacaoPrestador != null) {
                if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()
                        && objSolicitacaoPrestador.getLstDestino().isEmpty()) {
                    if (mBound) {
                        Location location = mService.getLocation();
                        if (location != null) {
                            String latitude = String.valueOf(location.getLatitude());
                            String longitude = String.valueOf(location.getLongitude());
                            AppUtil.openMaps(activity,
                                    latitude,
                                    longitude);
                        }
                    }
                } else {
                    LatLng latLng = objSolicitacaoPrestador.getNextLatLng();
                    String latitude = String.valueOf(latLng.latitude);
                    String longitude = String.valueOf(latLng.longitude);
                    AppUtil.openMapsNavigation(activity,
                            latitude,
                            longitude);
                }
            } else if (objSolicitacaoAndamentoEntrega != null) {
                AppUtil.openMapsNavigation(activity,
                        objSolicitacaoAndamentoEntrega.getLatitude(),
                        objSolicitacaoAndamentoEntrega.getLongitude());
            }
        }
    };

    private View.OnClickListener btnChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids and tipo default to 0 for a ride; a delivery also sends its destination id and
            // tipo 4. With no request the chat opens with all zeros.
            long solicitacaoId = 0;
            long destinoId = 0;
            int tipo = 0;
            if (objSolicitacaoPrestador != null) {
                solicitacaoId = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
            } else if (objSolicitacaoAndamentoEntrega != null) {
                solicitacaoId = objSolicitacaoAndamentoEntrega.getSolicitacaoID();
                destinoId = objSolicitacaoAndamentoEntrega.getDestinoID();
                tipo = 4;
            }

            Intent i = new Intent(activity, ChatActivity.class);
            i.putExtra("EXTRA_SOLICITACAO_ID", solicitacaoId);
            i.putExtra("EXTRA_DESTINO_ID", destinoId);
            i.putExtra("EXTRA_TIPO_SOLICITACAO", tipo);
            startActivity(i);
        }
    };

    private View.OnClickListener textIgnoringBatteryOptimizationsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Battery optimization exemptions exist only from API 23 (M), so older devices do
            // nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    startActivity(new Intent(activity, IgnorarOtimizacaoActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private View.OnClickListener textMsgAlertaSuspensaoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(activity, SuspensaoHistoricoActivity.class));
        }
    };

    private View.OnClickListener textMsgAlertaDashboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the host, through a local broadcast, to switch to the dashboard item; abrirMapa
            // does the same for the map item.
            Intent i = new Intent("ACTION_ABRIR_NAV_ITEM");
            i.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_dashboard);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }
    };

    private View.OnClickListener btnMacanetaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current location is added only when the service is bound and has one;
            // MacanetaActivity opens either way.
            Intent i = new Intent(activity, MacanetaActivity.class);
            if (mBound) {
                Location location = mService.getLocation();
                if (location != null) {
                    i.putExtra("EXTRA_LATITUDE", location.getLatitude());
                    i.putExtra("EXTRA_LONGITUDE", location.getLongitude());
                }
            }
            startActivity(i);
        }
    };

    private View.OnClickListener btnTarifaDinamicaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Queries the heat map for the centre of the current camera view rather than the GPS
            // position, so any area can be checked; the call also resets the automatic refresh
            // schedule.
            Toast.makeText(activity, R.string.maps_btn_dinamica, Toast.LENGTH_LONG).show();
            LatLng latLng = mMap.getCameraPosition().target;
            tarifaDinamica(latLng.latitude,
                    latLng.longitude);
        }
    };

    // SolicitacaoAndamentoEntrega actions
    private View.OnClickListener btnEntregaInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A pickup opens the request detail with the whole delivery. Otherwise the first
            // DestinoMercadoria is shown after the delivery's payment method is copied onto it,
            // which changes the object held in the delivery's list.
            if (objSolicitacaoAndamentoEntrega.isColeta()) {
                Intent i = new Intent(activity, EntregaSolicitacaoAndamentoDetalheActivity.class);
                i.putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, objSolicitacaoAndamentoEntrega);
                startActivityForResult(i,
                        REQUEST_SOLICITACAO);
            } else {
                Intent i = new Intent(activity, EntregaAndamentoDetalheActivity.class);
                DestinoMercadoria destinoMercadoria = objSolicitacaoAndamentoEntrega.getLstDestino().get(0);
                destinoMercadoria.setObjFormaPagamento(objSolicitacaoAndamentoEntrega.getObjFormaPagamento());
                i.putExtra(DestinoMercadoria.EXTRA_KEY, destinoMercadoria);
                startActivityForResult(i,
                        REQUEST_SOLICITACAO);
            }
        }
    };

    private View.OnClickListener btnEntregaChegouClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i;
            // Same split as the info button: pickup or drop-off decides which completion screen
            // opens, and its result goes through onActivityResult.
            if (objSolicitacaoAndamentoEntrega.isColeta()) {
                i = new Intent(activity, SolicitacaoRealizarActivity.class);
            } else {
                i = new Intent(activity, SolicitacaoRealizarEntregaActivity.class);
            }

            i.putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, objSolicitacaoAndamentoEntrega);
            startActivityForResult(i, REQUEST_SOLICITACAO);
        }
    };

    private View.OnClickListener textMsgFinalizacaoOfflineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends every pending offline finish to the server behind a progress dialog; the
            // callback is skipped if the screen closed in the meantime.
            BLLSolicitacao bllSolicitacao = new BLLSolicitacao();

            showProgressDialog(activity,
                    "",
                    getString(R.string.msg_maps_finalizar_offline_sincronizando),
                    true);
            bllSolicitacao.sincronizarViagemOfflineRunnable(getContext(), new Runnable() {
                @Override
                public void run() {
                    if (isClosed()) return;

                    sincronizarFinalizarOfflineCallback(bllSolicitacao.getResultadoBLL());
                }
            });
        }
    };

    private View.OnClickListener btnRecentralizarPrestadorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            btnRecentralizarPrestador.setVisibility(View.GONE);
            LatLng latLng = null;
            // Prefers the marker's position, which was snapped onto the route, over the raw GPS
            // reading, then zooms to 18. Hiding the button first lets gpsServiceBindListener go
            // back to following the provider.
            if (markerPrestador != null) {
                latLng = markerPrestador.getPosition();
            } else if (mBound) {
                Location location = mService.getLocation();
                if (location != null) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }

            if (mMap != null && latLng != null) {
                // Zoom in, animating the camera.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            }
        }
    };

    private View.OnClickListener btnEntregaPausaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both pause buttons share this decision: a paused job gets the resume dialog, a
            // running one the pause dialog.
            if (isSolicitacaoEsperaPausado()) {
                retomarSolicitacaoDialog();
            } else {
                pausarSolicitacaoDialog();
            }
        }
    };

    private View.OnClickListener btnViagemPausaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isSolicitacaoEsperaPausado()) {
                retomarSolicitacaoDialog();
            } else {
                pausarSolicitacaoDialog();
            }
        }
    };

    private GpsServiceBind.GpsServiceBindListener gpsServiceBindListener = new GpsServiceBind.GpsServiceBindListener() {
        @Override
        public void onUpdateLocation(Location location) {
            // With no active ride or delivery the listener removes itself, so updates stop until
            // addGpsListener runs again.
            if (objSolicitacaoPrestador == null && objSolicitacaoAndamentoEntrega == null) {
                removeGpsListener();

                return;
            }

            if (location != null) {
                LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
                long currentTimeMillis = System.currentTimeMillis();
                if (markerPrestador != null) {
                    // descarta posições que exigiriam mais de 50 m/s desde a última leitura
                    double segundosDesdeUltimaPos = ((currentTimeMillis - mLastGpsTimeMillis) / 1_000f);
                    // Speed filter, worked: 2 s since the last accepted reading allows 100 m, so a
                    // jump of 150 m is rejected and the warning shown. The first reading is never
                    // filtered, since the check needs an existing marker position.
                    double maxDistance = segundosDesdeUltimaPos * 50.0;
                    double distanceBetween = SphericalUtil.computeDistanceBetween(currentPosition, markerPrestador.getPosition());
                    if (distanceBetween > maxDistance) {
                        textGpsImpreciso.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        textGpsImpreciso.setVisibility(View.GONE);
                    }
                }

                mLastGpsTimeMillis = currentTimeMillis;

                // A bearing of 0 is treated as missing and replaced by the direction from the
                // camera target to the new position, so the arrow and camera still turn when the
                // device reports no heading.
                float bearing = location.getBearing();
                if (bearing == 0) {
                    bearing = AppUtil.bearingBetweenLocations(mMap.getCameraPosition().target, currentPosition);
                }

                // With a route drawn, the position is moved to the closest point on it, keeping
                // the arrow on the line.
                if (polyline != null) {
                    currentPosition = AppUtil.closestPointToLine(currentPosition, polyline.getPoints());
                }
                if (markerPrestador == null) {
                    markerPrestador = mMap.addMarker(new MarkerOptions()
                            .position(currentPosition)
                            .icon(AppUtil.bitmapDescriptorFromVector(activity, R.drawable.ic_baseline_navigation_60))
                            .flat(true)
                            .anchor(0.5f, 0.5f));
                } else {
                    markerPrestador.setPosition(currentPosition);
                }
                markerPrestador.setRotation(bearing);

                // Any running camera move is stopped before a new follow animation is considered.
                mMap.stopAnimation();
                // Follow the provider only while the recenter button is hidden, meaning the user
                // has not dragged the map, and no follow animation is running; the animation takes
                // 500 ms to zoom 18 with tilt 45.
                if (btnRecentralizarPrestador.getVisibility() == View.GONE
                        && !navigationAnimationInProgress) {
                    navigationAnimationInProgress = true;
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            CameraPosition.builder()
                            .target(currentPosition)
                            .bearing(bearing)
                            .zoom(18)
                            .tilt(45).build()),
                            500,
                            navigationCancelableCallback);
                }
            }
        }
    };

    /**
     * Monitors the state of the connection to the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's own binder type, so this connection works only
            // with GpsServiceBind.
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            mService = binder.getService();
            mBound = true;

            // If a request was loaded before the binding finished, the GPS listener is attached
            // now; otherwise changeViewsTipo attaches it later.
            if (objSolicitacaoPrestador != null || objSolicitacaoAndamentoEntrega != null) {
                addGpsListener();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; mService keeps its old reference.
            mBound = false;
        }
    };

    private static final String TAG = MapsFragment.class.getSimpleName();
    /**
     * Delay in seconds between runnableGps attempts.
     */
    private int mSecondsRefresh = 1;
    /**
     * Delay in seconds between status poll rounds; every postDelayed of runnableSolicitacaoStatus
     * multiplies it by 1000.
     */
    private int mSecondsRefreshSolicitacao = 10;

    /**
     * Result extras read in onActivityResult under the same literal names.
     */
    public static final String EXTRA_CANCELADO = "EXTRA_CANCELADO";
    public static final String EXTRA_SUSPENSO = "EXTRA_SUSPENSO";
    public static final String EXTRA_PAROU = "EXTRA_PAROU";

    /**
     * Request codes told apart in onActivityResult; the location-settings code retries going
     * online when the settings screen returns.
     */
    public static final int REQUEST_SOLICITACAO = 1001;
    public static final int REQUEST_CODIGO_VERIFICADOR = 1002;

    public static final int ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE = 9876;

    public static MapsFragment newInstance(ModelAnuncios objModelAnuncios) {

        // The ad model travels in the arguments so it is restored with the fragment; onCreate
        // reads it back.
        MapsFragment fragment = new MapsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ModelAnuncios.EXTRA_KEY, objModelAnuncios);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            objModelAnuncios = (ModelAnuncios) getArguments().getSerializable(ModelAnuncios.EXTRA_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Instantiates the layout XML into a View object
        final View view = inflater.inflate(R.layout.fragment_maps, container, false);

        // Captured before anything else, because the preferences, receivers and listeners below
        // all use it.
        activity = getActivity();
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());

        // Recupera o ID do usuário para usar posteriormente
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0L);

        // Recupera o mapa
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady; until then mMap is null and runnableGps keeps
        // waiting.
        mapFragment.getMapAsync(this);

        // FRAGMENT WINDOW
        layoutWindow = view.findViewById(R.id.maps_window);

        // VIEW - HEADER
        cardHeader = view.findViewById(R.id.maps_layout_header);
        textServico = view.findViewById(R.id.maps_text_servico);
        textClienteNome = view.findViewById(R.id.maps_text_cliente_nome);
        textEndereco = view.findViewById(R.id.maps_text_endereco);
        textObservacao = view.findViewById(R.id.maps_text_observacao);
        textFormaPagamento = view.findViewById(R.id.maps_text_forma_pagamento);

        // VIEW - OPERACAO E GPS
        btnAtivarImg = view.findViewById(R.id.maps_btn_ativar_img);
        btnDesativarImg = view.findViewById(R.id.maps_btn_desativar_img);
        btnAtivar = view.findViewById(R.id.maps_btn_ativar);
        btnDesativar = view.findViewById(R.id.maps_btn_desativar);
        btnLocalizacao = view.findViewById(R.id.maps_btn_localizacao);
        btnSeguranca = view.findViewById(R.id.maps_btn_seguranca);
        btnAbrirGps = view.findViewById(R.id.maps_btn_abrir_gps);
        btnInfo = view.findViewById(R.id.maps_btn_info);
        btnViagemPausa = view.findViewById(R.id.maps_btn_viagem_pausa);

        // VIEW - BOTOES
        viewBtn = view.findViewById(R.id.maps_layout_btn);
        viewBtnOnOff = view.findViewById(R.id.maps_layout_btn_on);
        viewBtnOnOffText = view.findViewById(R.id.maps_layout_btn_on_off_text);
        btnChegou = view.findViewById(R.id.maps_btn_swipe_chegou);
        textDestinoSteps = view.findViewById(R.id.maps_text_destino_steps);
        viewFiltroFeminino = view.findViewById(R.id.maps_layout_filtro_feminino);
        switchFiltroFeminino = view.findViewById(R.id.maps_switch_filtro_feminino);
        btnProxima = view.findViewById(R.id.maps_btn_prox_viagem);
        textIgnoringBatteryOptimizations = view.findViewById(R.id.maps_text_ignoring_battery_optimizations);
        textMsgAlerta = view.findViewById(R.id.maps_text_msg_alerta);
        textMsgAlertaSuspensao = view.findViewById(R.id.maps_text_msg_alerta_suspensao);
        textMsgFinalizacaoOffline = view.findViewById(R.id.maps_text_msg_finalizacao_offline);
        btnMacaneta = view.findViewById(R.id.maps_btn_macaneta);
        btnTarifaDinamica = view.findViewById(R.id.maps_btn_tarifa_dinamica);
        imgNivelCliente = view.findViewById(R.id.maps_img_viagem_cliente_nivel);

        // VIEW - GROUP VIAGEM E ENTREGA
        layoutViagem = view.findViewById(R.id.maps_layout_viagem);
        layoutEntrega = view.findViewById(R.id.maps_layout_entrega);

        // VIEW - HEADER COM PROGRESSO E IMAGEM DO USUARIO
        progressHeader = view.findViewById(R.id.maps_progress_header);
        imgCliente = view.findViewById(R.id.maps_img_cliente);
        btnChat = view.findViewById(R.id.maps_btn_chat);

        // VIEW - BOTÃO AVISAR
        btnAvisar = view.findViewById(R.id.maps_btn_swipe_avisar);

        // VIEW - LAYOUT DE DESTINOS COM MARGIN
        viewDestinos = view.findViewById(R.id.maps_layout_destinos);

        // VIEW - BOTAO AÇÃO
        btnAcao = view.findViewById(R.id.maps_btn_swipe_acao);

        // VIEW - BOTAO ENCONTRAR PASSAGEIRO
        btnEncontrarPassageiro = view.findViewById(R.id.maps_btn_encontrar_passageiro);

        // VIEWS - INFORMACOES DE ENTREGA
        btnEntregaInfo = view.findViewById(R.id.maps_btn_entrega_info);
        textEntregaServico = view.findViewById(R.id.maps_text_entrega_tipo);
        textEntregaEndereco = view.findViewById(R.id.maps_text_entrega_endereco);
        textEntregaObservacao = view.findViewById(R.id.maps_text_entrega_obs);
        btnEntregaChegou = view.findViewById(R.id.maps_btn_entrega_chegou);
        btnEntregaPausa = view.findViewById(R.id.maps_btn_entrega_pausa);

        // VIEW - CARD DE ALERTA
        cardAlerta = view.findViewById(R.id.maps_layout_card_alerta);
        textAlerta = view.findViewById(R.id.maps_text_card_alerta);
        btnAlerta = view.findViewById(R.id.maps_btn_card_alerta);

        // VIEWS - TEMPO CHEGOU
        progressBarChegouTimer = view.findViewById(R.id.maps_progress_chegou_timer);
        textChegouTimer = view.findViewById(R.id.maps_text_chegou_timer);
        textMsgChegouTimer = view.findViewById(R.id.maps_text_msg_chegou_timer);
        layoutChegouTimer = view.findViewById(R.id.maps_layout_chegou_timer);

        // VIEW - RECENTRALIZAR GPS
        btnRecentralizarPrestador = view.findViewById(R.id.maps_btn_recentralizar_prestador);
        textGpsImpreciso = view.findViewById(R.id.maps_text_gps_impreciso);

        // VIEW - Corrida em espera
        layoutAvisoEspera = view.findViewById(R.id.maps_layout_corrida_em_espera);

        // VIEW - Valor de recebimento (saldo) para o chegou
        layoutValorPagamento = view.findViewById(R.id.maps_layout_valor_pagamento);
        textValorPagamento = view.findViewById(R.id.maps_text_valor_pagamento);
        labelValorPagamento = view.findViewById(R.id.maps_label_valor_pagamento);

        // Inicia as views
        iniciarViews();

        // Eventos
        switchFiltroFeminino.setOnCheckedChangeListener(switchCheckedChangeListener);
        btnAtivarImg.setOnClickListener(btnAtivarClickListener);
        btnDesativarImg.setOnClickListener(btnDesativarClickListener);
        btnAtivar.setOnClickListener(btnAtivarClickListener);
        btnDesativar.setOnClickListener(btnDesativarClickListener);
        btnLocalizacao.setOnClickListener(btnLocationClickListener);
        btnSeguranca.setOnClickListener(btnSegurancaClickListener);
        btnAbrirGps.setOnClickListener(btnAbrirGpsClickListener);
        btnInfo.setOnClickListener(btnInfoClickListener);
        btnChegou.setOnActiveListener(btnChegouActiveListener);
        btnAcao.setOnActiveListener(btnAcaoActiveListener);
        btnChat.setOnClickListener(btnChatClickListener);
        btnAvisar.setOnActiveListener(btnAvisarActiveListener);
        btnEncontrarPassageiro.setOnClickListener(btnEncontrarPassageiroClickListener);
        btnProxima.setOnClickListener(btnProximaClickListener);
        textIgnoringBatteryOptimizations.setOnClickListener(textIgnoringBatteryOptimizationsClickListener);
        textMsgAlerta.setOnClickListener(textMsgAlertaDashboardClickListener);
        textMsgAlertaSuspensao.setOnClickListener(textMsgAlertaSuspensaoClickListener);
        btnMacaneta.setOnClickListener(btnMacanetaClickListener);
        btnTarifaDinamica.setOnClickListener(btnTarifaDinamicaClickListener);
        btnEntregaInfo.setOnClickListener(btnEntregaInfoClickListener);
        btnEntregaChegou.setOnClickListener(btnEntregaChegouClickListener);
        btnRecentralizarPrestador.setOnClickListener(btnRecentralizarPrestadorClickListener);
        btnEntregaPausa.setOnClickListener(btnEntregaPausaClickListener);
        btnViagemPausa.setOnClickListener(btnViagemPausaClickListener);

        // The next-ride button reflects the stored id at creation; later changes come from the
        // acompanhar callback, limparAtividadeAtiva and ACTION_PROXIMA_SOLICITACAO.
        if (sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0L) == 0) {
            btnProxima.setVisibility(View.GONE);
        } else {
            btnProxima.setVisibility(View.VISIBLE);
        }

        // Agenda o runnable do GPS após mSecondsRefresh segundos
        mHandler = new Handler();
        // Starts the wait for the first location and the map; once all are present, iniciarMapa
        // loads the active request.
        mHandler.postDelayed(runnableGps, mSecondsRefresh * 1000);

        // Inicia o Broadcast
        IntentFilter filterAtualizar = new IntentFilter();
        filterAtualizar.addAction("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO");
        filterAtualizar.addAction("ACTION_PRESTADOR_STATUS");
        filterAtualizar.addAction("ACTION_PRESTADOR_SALDO_ULTRAPASSOU_LIMITE");
        filterAtualizar.addAction("ACTION_PRESTADOR_SALDO_POSITIVO");
        filterAtualizar.addAction("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS");
        filterAtualizar.addAction("ACTION_PRESTADOR_FINALIZOU_OFFLINE"); // Um evento para ouvir quando o prestador finalizar uma offline
        filterAtualizar.addAction("ACTION_FLOATING_WIDGET_SHOW"); // ConfigActivity: ícone flutuante ligado
        // All receivers are registered on the application context through LocalBroadcastManager,
        // so they only receive broadcasts sent inside this app. One receiver handles seven actions,
        // so it has to branch on the action it gets.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAtualizarReceiver, filterAtualizar);
        // Com o ícone flutuante ligado nas configurações, ele volta a aparecer quando o mapa abre.
        if (sharedPreferences.getBoolean(getString(R.string.pref_icone_flutuante_key), false)) {
            activity.startService(new Intent(activity, FloatingWidgetService.class));
        }

        // Each of the remaining receivers listens for one or two actions, and all of them are
        // unregistered in onDestroy.
        IntentFilter filterEmbarque = new IntentFilter();
        filterEmbarque.addAction("ACTION_INICIAR_EMBARQUE");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mIniciarEmbarqueReceiver, filterEmbarque);

        IntentFilter filterStatus = new IntentFilter();
        filterStatus.addAction("ACTION_ATUALIZAR_SOLICITACAO_CANCELADO");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mStatusReceiver, filterStatus);

        IntentFilter filterConfigSistema = new IntentFilter();
        filterConfigSistema.addAction("ACTION_CONFIG_SISTEMA");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mConfigSistemaReceiver, filterConfigSistema);

        IntentFilter filterProximaSolicitacao = new IntentFilter();
        filterProximaSolicitacao.addAction("ACTION_PROXIMA_SOLICITACAO");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mProximaSolicitacao, filterProximaSolicitacao);

        IntentFilter filterSeguranca = new IntentFilter();
        filterSeguranca.addAction("ACTION_EMERGENCIA_OK");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mSegurancaReceiver, filterSeguranca);

        IntentFilter filterAnuncio = new IntentFilter("ACTION_ANUNCIO_GET");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAnuncioReceiver, filterAnuncio);

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mSolicitacaoReceiver, new IntentFilter("ACTION_ATUALIZAR_SOLICITACAO"));

        IntentFilter filterMapsStyle = new IntentFilter();
        filterMapsStyle.addAction("ACTION_MAPS_STYLE");
        filterMapsStyle.addAction("ACTION_ANIMATION_BTN_ONLINE");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mMapsStyleReceiver, filterMapsStyle);

        // Initial banners and buttons come from cached preferences; the broadcasts registered
        // above keep them current afterwards.
        showServicoFeminino();
        showBtnTarifaDinamica();
        showMsgAlertaSaldo();

        // Checa a se a operação foi suspensa, oculta os botões caso seja
        if (sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false)) {
            btnAtivarImg.hide();
            btnAtivar.setVisibility(View.GONE);
            btnDesativarImg.hide();
            btnDesativar.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Responsavel por setar o estilo do maps conforme definicoes em layout RAW da aplicacao
     * 1 - typeAutomatico
     * 2 - typeDay (dia)
     * 3 - typeNight (noite)
     *
     * @param googleMap is a parameter that represents the Google Maps
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        LogUtil.e(TAG, "onMapReady");

        // The style is applied before the permission check, so the map is themed even without
        // location permission; only the my-location layer depends on it, with its own button and
        // the map toolbar turned off.
        mMap = googleMap;
        customizeMaps();

        if (!PermissionUtil.checkLocationPermission(getActivity())) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Picks a style resource from MAPS_STYLE, applies it and recolors the views to match. Any
     * value other than "2" or "3", the default included, behaves as automatic and chooses by hour;
     * only the exact value "1" keeps the style alarm set, and every other value cancels it.
     */
    private void customizeMaps() {

        try {
            if (sharedPreferences == null) {
                sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());
            }

            // 1 - typeAutomatico (Depende se está de dia ou noite)
            // 2 - typeDay (dia)
            // 3 - typeNight (noite)
            String mapsStyle = sharedPreferences.getString("MAPS_STYLE", AppConfig.Defaults.MAPS_STYLE);
            boolean success;

            // Checa qual tipo foi escolhido para personalizar o mapa
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            // Automatic choice, worked: at 17:59 the hour is 17 and the day style is used; at
            // 18:00 or at 05:00 the night style is used.
            if (mapsStyle.equals("2")) {
                mapsStyleId = R.raw.maps_style_dia;
            } else if (mapsStyle.equals("3")) {
                mapsStyleId = R.raw.maps_style_noite;
            } else if (currentHour >= 6 && currentHour < 18) {
                mapsStyleId = R.raw.maps_style_dia;
            } else {
                // typeAutomatico fora do horario de dia
                mapsStyleId = R.raw.maps_style_noite;
            }

            // The views are recolored only when the map accepted the style, so map and views stay
            // in the same mode after a parse failure.
            success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, mapsStyleId));

            if (!success) {
                LogUtil.e(TAG, "Style parsing failed.");
            } else {
                applyDayNight(mapsStyleId == R.raw.maps_style_noite);
            }

            if (activity != null) {
                // Atualiza
                if (mapsStyle.equals("1")) {
                    AlarmUtil.setMapsStyleAlarm(activity.getApplicationContext());
                } else {
                    AlarmUtil.cancelMapsStyleAlarm(activity.getApplicationContext());
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtil.e(TAG, "Can't find style. Error: ", e);
        }
    }

    /**
     * Each view gets the night or day variant of the same resource, and both branches touch the
     * same set of views, so switching either way leaves none in the other mode.
     */
    private void applyDayNight(boolean isNight) {
        if (isNight) {
            layoutWindow.setBackgroundResource(R.color.maps_window_background_night);
            cardHeader.setBackgroundResource(R.color.maps_layout_header_background_night);
            btnChat.setImageResource(R.drawable.ic_chat_48dp_night);
            btnInfo.setColorFilter(ContextCompat.getColor(activity, R.color.maps_btn_info_tint_night));
            btnEntregaInfo.setColorFilter(ContextCompat.getColor(activity, R.color.maps_btn_info_tint_night));
            switchFiltroFeminino.setTextColor(ContextCompat.getColor(activity, R.color.maps_switch_text_night));
            textClienteNome.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            textEndereco.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            textFormaPagamento.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            textValorPagamento.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            labelValorPagamento.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            textDestinoSteps.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            textEntregaEndereco.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            textChegouTimer.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            textMsgChegouTimer.setTextColor(ContextCompat.getColor(activity, R.color.maps_text_night));
            btnAbrirGps.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_abrir_gps_background_night));
            btnLocalizacao.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_localizacao_background_night));
            btnSeguranca.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_seguranca_background_night));
            btnTarifaDinamica.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_tarifa_dinamica_background_night));
            btnAbrirGps.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_abrir_gps_tint_night));
            btnLocalizacao.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_localizacao_tint_night));
            btnSeguranca.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_seguranca_tint_night));
            btnTarifaDinamica.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_tarifa_dinamica_tint_night));
            TextViewCompat.setTextAppearance(textServico, R.style.TextItemPrimaryNight);
            TextViewCompat.setTextAppearance(textEntregaServico, R.style.TextItemPrimaryNight);
            TextViewCompat.setTextAppearance(textObservacao, R.style.TextLabelObsNight);
            TextViewCompat.setCompoundDrawableTintList(textObservacao, ContextCompat.getColorStateList(activity, R.color.maps_obs_drawable_tint_night));
            textObservacao.setBackgroundColor(ContextCompat.getColor(activity, R.color.maps_obs_background_night));
            TextViewCompat.setTextAppearance(textEntregaObservacao, R.style.TextLabelObsNight);
            TextViewCompat.setCompoundDrawableTintList(textEntregaObservacao, ContextCompat.getColorStateList(activity, R.color.maps_obs_drawable_tint_night));
            textEntregaObservacao.setBackgroundColor(ContextCompat.getColor(activity, R.color.maps_obs_background_night));
        } else {
            layoutWindow.setBackgroundResource(R.color.maps_window_background);
            cardHeader.setBackgroundResource(R.color.maps_layout_header_background);
            btnChat.setImageResource(R.drawable.ic_chat_48dp);
            btnInfo.setColorFilter(ContextCompat.getColor(activity, R.color.maps_btn_info_tint));
            btnEntregaInfo.setColorFilter(ContextCompat.getColor(activity, R.color.maps_btn_info_tint));
            switchFiltroFeminino.setTextColor(ContextCompat.getColor(activity, R.color.maps_switch_text));
            textClienteNome.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            textEndereco.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            textFormaPagamento.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            textValorPagamento.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            labelValorPagamento.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            textDestinoSteps.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            textEntregaEndereco.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            textChegouTimer.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            textMsgChegouTimer.setTextColor(ContextCompat.getColor(activity, R.color.maps_text));
            btnAbrirGps.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_abrir_gps_background));
            btnLocalizacao.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_localizacao_background));
            btnSeguranca.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_seguranca_background));
            btnTarifaDinamica.setBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_tarifa_dinamica_background));
            btnAbrirGps.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_abrir_gps_tint));
            btnLocalizacao.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_localizacao_tint));
            btnSeguranca.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_seguranca_tint));
            btnTarifaDinamica.setImageTintList(ContextCompat.getColorStateList(activity, R.color.maps_fab_tarifa_dinamica_tint));
            TextViewCompat.setTextAppearance(textServico, R.style.TextItemPrimary);
            TextViewCompat.setTextAppearance(textEntregaServico, R.style.TextItemPrimary);
            TextViewCompat.setTextAppearance(textObservacao, R.style.TextLabelObs);
            TextViewCompat.setCompoundDrawableTintList(textObservacao, ContextCompat.getColorStateList(activity, R.color.maps_obs_drawable_tint));
            textObservacao.setBackgroundColor(ContextCompat.getColor(activity, R.color.maps_obs_background));
            TextViewCompat.setTextAppearance(textEntregaObservacao, R.style.TextLabelObs);
            TextViewCompat.setCompoundDrawableTintList(textEntregaObservacao, ContextCompat.getColorStateList(activity, R.color.maps_obs_drawable_tint));
            textEntregaObservacao.setBackgroundColor(ContextCompat.getColor(activity, R.color.maps_obs_background));
        }
    }

    /**
     * Maps "1" to COR, "2" to PROGRESSO and any other value to NENHUM.
     */
    private void customizeAnimatedButton() {
        if (sharedPreferences == null)
            sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());
        String animationCode = sharedPreferences.getString("ANIMATION_BTN_ONLINE", AppConfig.Defaults.ANIMATION_BTN_ONLINE);
        AnimatedButton.AnimationType animationType;
        if (animationCode.equals("1")) animationType = AnimatedButton.AnimationType.COR;
        else if (animationCode.equals("2")) animationType = AnimatedButton.AnimationType.PROGRESSO;
        else animationType = AnimatedButton.AnimationType.NENHUM;
        btnDesativar.setAnimationType(animationType);
    }

    /**
     * Precondition: the service, its location and the map are all non-null, which runnableGps
     * checks before calling. The camera jumps without animation, the active request is looked up,
     * and the heat map is fetched when enabled.
     */
    private void iniciarMapa() {
        Location location = mService.getLocation();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        verificarAtividade();
        if (sharedPreferences.getBoolean("UTILIZA_TABELA_DINAMICA", false))
            tarifaDinamica(location.getLatitude(), location.getLongitude());
    }

    /**
     * Puts every request-specific view in its idle state before any request is known. The on/off
     * controls come from either the suspension handling or btnAtivarDesativar, never both.
     */
    private void iniciarViews() {
        customizeAnimatedButton();
        btnAbrirGps.hide();
        btnSeguranca.hide();
        btnChat.setVisibility(View.GONE);
        layoutViagem.setVisibility(View.GONE);
        layoutEntrega.setVisibility(View.GONE);
        layoutValorPagamento.setVisibility(View.GONE);
        btnMacaneta.setVisibility(View.GONE);
        progressHeader.setVisibility(View.GONE);
        btnRecentralizarPrestador.setVisibility(View.GONE);
        hideAlerta();
        boolean suspensaoPunicao = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
        boolean periodicidadeExpirado = sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false);
        if (suspensaoPunicao || periodicidadeExpirado)
            tratarSuspensaoPunicaoPeriodicidadeExpirado(suspensaoPunicao, periodicidadeExpirado);
        else btnAtivarDesativar();
        // Looks up pending offline finishes in the background; the banner appears when the lookup
        // returns.
        verificarFinalizacaoOffline();
    }

    private void ativarDesativar(boolean flag, boolean enviarServidor) {
        // Going online requires GPS. If it is off, the user is offered the location settings
        // screen (ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE) and nothing is stored or sent;
        // going offline skips this check.
        if (flag && !AppUtil.isGpsOn(activity, true)) {
            new AlertDialog
                    .Builder(activity)
                    .setMessage(R.string.msg_dialog_gps_desligado)
                    .setPositiveButton(R.string.dialog_gps_desligado_sim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return;
        }
        // Stored and redrawn before the server answers, so the button flips at once; the error
        // callback restores the previous value.
        sharedPreferences.edit().putBoolean("PRESTADOR_ATIVO", flag).commit();
        btnAtivarDesativar();
        if (enviarServidor) {
            // The server call is made through the URL query string; params stays empty. It is
            // sent as a PUT.
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AtivarDesativar?prestadorID=" + usuarioId + "&ativo=" + flag;
            Map<String, String> params = new HashMap<>();
            showProgressDialog(activity, "", getString(R.string.msg_maps_disponivel_processando), true);
            VolleyController.getInstance(activity).makeRequest(Request.Method.PUT, url, params, ativarDesativarVolleyCallback, TAG, "PRESTADOR_ATIVAR_DESATIVAR");
        }
    }

    /**
     * Same pattern as ativarDesativar without the GPS check or progress dialog: stored first, sent
     * as a PUT with the values in the query string, reverted by the error callback.
     */
    private void ativarDesativarFeminino(boolean flag, boolean enviarServidor) {
        sharedPreferences.edit().putBoolean("FILTRO_FEMININO", flag).commit();
        if (enviarServidor) {
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/FiltroFeminino?prestadorID=" + usuarioId + "&filtroFeminino=" + flag;
            Map<String, String> params = new HashMap<>();
            VolleyController.getInstance(activity).makeRequest(Request.Method.PUT, url, params, ativarDesativarFemininoVolleyCallback, TAG, "PRESTADOR_ATIVAR_DESATIVAR_FEMININO");
        }
    }

    private void btnAtivarDesativar() {
        // Does nothing while a punitive suspension is set;
        // tratarSuspensaoPunicaoPeriodicidadeExpirado controls those buttons then.
        boolean ativo = sharedPreferences.getBoolean("PRESTADOR_ATIVO", false);
        boolean filtroFeminino = sharedPreferences.getBoolean("FILTRO_FEMININO", false);
        boolean suspensaoPunicao = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
        if (!suspensaoPunicao) {
            if (ativo) {
                btnAtivarImg.hide();
                btnAtivar.setVisibility(View.GONE);
                btnDesativarImg.show();
                btnDesativar.setVisibility(View.VISIBLE);
                // The availability text follows the button group, so it stays hidden while
                // showAtivarDesativar has hidden the group during a pickup.
                viewBtnOnOffText.setVisibility(viewBtnOnOff.getVisibility());
                // The VerificarFcmService and AlertaNotificacaoIndicadorService jobs are queued
                // each time the buttons are redrawn in the online state.
                VerificarFcmService.enqueueWork(activity, new Intent(activity, VerificarFcmService.class));
                AlertaNotificacaoIndicadorService.enqueueWork(activity, new Intent(activity, AlertaNotificacaoIndicadorService.class));
            } else {
                btnAtivarImg.show();
                btnAtivar.setVisibility(View.VISIBLE);
                btnDesativarImg.hide();
                btnDesativar.setVisibility(View.GONE);
                viewBtnOnOffText.setVisibility(View.GONE);
            }
            // The listener is detached while the switch is set from preferences, so this update
            // sends no request.
            switchFiltroFeminino.setOnCheckedChangeListener(null);
            switchFiltroFeminino.setChecked(filtroFeminino);
            switchFiltroFeminino.setOnCheckedChangeListener(switchCheckedChangeListener);
            // Tints the action bar when enabled in AppConfig. The cast assumes NavigationActivity
            // hosts the fragment; any exception is printed and the colour stays as it was.
            if (AppConfig.Defaults.NAVIGATION_BAR_COR_ON_OFF) {
                try {
                    ((NavigationActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ativo ? R.color.nav_bar_on : R.color.nav_bar_off)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void changeMarker() {
        // Moves the marker to the ride's next point, or to the delivery's point when no ride is
        // held; one of the two must be set.
        changeMarker(objSolicitacaoPrestador != null ? objSolicitacaoPrestador.getNextLatLng() : objSolicitacaoAndamentoEntrega.getLatLng());
    }

    private void changeMarker(LatLng latLng) {
        // Created once and then only moved, so repeated redraws never stack markers.
        if (marker == null) {
            marker = mMap.addMarker(new MarkerOptions().position(latLng));
            if (markerIcon != null) marker.setIcon(markerIcon);
        } else {
            marker.setPosition(latLng);
        }
    }

    /**
     * Draws the route from the provider's current position to the next target, and needs the GPS
     * service bound with a location. A trip with a stored simulated route draws that route locally
     * unless the next destination is a return stop; a decode failure falls through to a directions
     * request.
     */
    private void listarPolyline() {
        LatLng latLngPrestador, latLngDestino;
        Location location = mService.getLocation();
        latLngPrestador = new LatLng(location.getLatitude(), location.getLongitude());
        final long solicitacaoID;
        int typeDirections;
        if (objSolicitacaoPrestador != null) {
            latLngDestino = objSolicitacaoPrestador.getNextLatLng();
            if (objSolicitacaoPrestador.getObjSolicitacao().isViagem() && !TextUtils.isEmpty(objSolicitacaoPrestador.getRotaSimulacao()) && !objSolicitacaoPrestador.getNextDestino().isDestinoRetorno()) {
                try {
                    // The marker goes on the next destination rather than on the route's last
                    // point.
                    printPolyline(objSolicitacaoPrestador.getRotaSimulacao(), latLngDestino);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            solicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
            // The directions type is picked from the request state (waiting, trip or delivery) and
            // passed through unchanged.
            typeDirections = objSolicitacaoPrestador.getObjSolicitacao().isAguardando() ? 2 : 3;
        } else {
            latLngDestino = objSolicitacaoAndamentoEntrega.getLatLng();
            solicitacaoID = objSolicitacaoAndamentoEntrega.getSolicitacaoID();
            typeDirections = 5;
        }
        Map<String, Object> params = new HashMap<>();
        // The id travels with the request so directionsCallback can drop routes for a request that
        // is no longer shown.
        params.put("EXTRA_SOLICITACAO_ID", solicitacaoID);
        DirectionsRequest.getDirections(activity, TAG, latLngPrestador, latLngDestino, directionsCallback, params, typeDirections);
    }

    /**
     * Entry point for rebuilding the screen. A stored request id goes to consultarSolicitacao;
     * without one, a pending offline finish keeps the screen idle with its banner, and otherwise
     * the server is asked which rides to follow.
     */
    public void verificarAtividade() {
        hideAlerta();
        progressHeader.setVisibility(View.VISIBLE);
        solicitacaoId = sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0);
        flagDevolucao = sharedPreferences.getBoolean("ATIVO_DEVOLUCAO", false);
        flagVenda = sharedPreferences.getBoolean("ATIVO_VENDA", false);
        if (solicitacaoId > 0) {
            consultarSolicitacao();
        } else {
            final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
            bllSolicitacao.existeFinalizacaoOfflineRunnable(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (isClosed()) return;
                    // Pending offline finishes take precedence: the server is not asked for rides
                    // while any exist, and the clear runs without a re-check, so no lookup loop
                    // starts.
                    if (bllSolicitacao.getResultadoBLL().isOk() && (Boolean) bllSolicitacao.getResultadoBLL().getObjeto()) {
                        textMsgFinalizacaoOffline.setVisibility(View.VISIBLE);
                        textMsgFinalizacaoOffline.setOnClickListener(textMsgFinalizacaoOfflineClickListener);
                        progressHeader.setVisibility(View.GONE);
                        limparAtividadeAtiva();
                    } else {
                        textMsgFinalizacaoOffline.setVisibility(View.GONE);
                        textMsgFinalizacaoOffline.setOnClickListener(null);
                        verificarAcompanhar();
                    }
                }
            });
        }
    }

    private void consultarSolicitacao() {
        // Both request layouts and the create-ride button are hidden while the query is in flight;
        // solicitacaoVolleyCallback shows the right one.
        progressHeader.setVisibility(View.VISIBLE);
        layoutViagem.setVisibility(View.GONE);
        layoutEntrega.setVisibility(View.GONE);
        btnMacaneta.setVisibility(View.GONE);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Solicitacoes";
        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));
        params.put("acompOuHist", "");
        params.put("solicitacaoID", String.valueOf(solicitacaoId));
        params.put("devolucao", String.valueOf(flagDevolucao));
        params.put("venda", String.valueOf(flagVenda));
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, solicitacaoVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_CONSULTAR");
    }

    /**
     * Asks the server which rides this provider follows; used only when no request id is stored.
     */
    private void verificarAcompanhar() {
        btnMacaneta.setVisibility(View.GONE);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/SolicitacoesAcompanhar";

        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, acompanharVolleyCallback, TAG, "SOLICITACAO_ACOMPANHAR");
    }

    /**
     * Removes the destination marker, the provider arrow and the route, nulling each so later
     * calls recreate them.
     */
    private void clearMapSolicitacao() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
        if (markerPrestador != null) {
            markerPrestador.remove();
            markerPrestador = null;
        }
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Keeps the camera's position and zoom but returns it north-up and flat, undoing the follow
     * camera's bearing and tilt.
     */
    private void resetMapBearingTilt() {
        if (mMap != null) {
            LatLng latlng = mMap.getCameraPosition().target;
            float vZoom = mMap.getCameraPosition().zoom;

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .target(latlng)
                            .zoom(vZoom)
                            .bearing(0)
                            .tilt(0)
                            .build()
            );

            mMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Redraws the whole screen from objSolicitacaoPrestador, otherwise
     * objSolicitacaoAndamentoEntrega, otherwise the idle state. Every path first clears the map
     * overlays and resets shared views, so it can be called again after any state change. It also
     * writes TS_GPS_SERVIDOR and ATIVO_SEGURO_PERIODO_ID, attaches the GPS listener and draws the
     * marker and route.
     */
    @SuppressWarnings("ConstantConditions")
    public void changeViewsTipo() {
        if (mMap != null) {
            clearMapSolicitacao();
        }

        // Defaults shared by all three states; each branch below turns on only what it needs.
        textDestinoSteps.setText(null);
        viewDestinos.setVisibility(View.GONE);
        btnAcao.setVisibility(View.VISIBLE);
        btnAvisar.setVisibility(View.GONE);
        btnEncontrarPassageiro.setVisibility(View.GONE);
        showAtivarDesativar(true);
        layoutChegouTimer.setVisibility(View.GONE);
        textGpsImpreciso.setVisibility(View.GONE);
        layoutAvisoEspera.setVisibility(View.GONE);

        // Idle defaults: no camera listener, 3D buildings on and the my-location layer on when
        // permitted; the request branches reverse all three.
        if (mMap != null) {
            removeMapsListener();

            mMap.setBuildingsEnabled(true);

            if (PermissionUtil.checkLocationPermission(getActivity())) {
                mMap.setMyLocationEnabled(true);
            }
        }

        if (objSolicitacaoPrestador != null) {
            if (sharedPreferences.getBoolean("EXIBIR_BOTAO_ROTA", AppConfig.Defaults.EXIBIR_BOTAO_ROTA)) {
                btnAbrirGps.show();
            } else {
                btnAbrirGps.hide();
            }
            layoutViagem.setVisibility(View.VISIBLE);

            if (sharedPreferences.getBoolean("EXIBE_CHAT", AppConfig.Defaults.EXIBE_CHAT)) {
                // Chat shows only when EXIBE_CHAT allows it and the ride is neither a return nor a
                // sale.
                btnChat.setVisibility(flagDevolucao || flagVenda ? View.GONE : View.VISIBLE);
            } else {
                btnChat.setVisibility(View.GONE);
            }

            btnSeguranca.show();

            textServico.setText(objSolicitacaoPrestador.getServicoDescricao(activity));

            if (!TextUtils.isEmpty(objSolicitacaoPrestador.getClienteFoto())) {
                Glide.with(activity).load(objSolicitacaoPrestador.getClienteFoto()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.drawable.ic_profile).into(imgCliente);
            } else {
                imgCliente.setImageResource(R.drawable.ic_profile);
            }
            textClienteNome.setText(objSolicitacaoPrestador.getClienteNome());
            // Levels 1 to 4 each get their own icon and tooltip; any other value clears both, and
            // the image is then hidden because its drawable is null.
            if (objSolicitacaoPrestador.getTipoNivelID() == 1) {
                imgNivelCliente.setImageResource(R.drawable.ic_nivelbronze_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_bronze));
            } else if (objSolicitacaoPrestador.getTipoNivelID() == 2) {
                imgNivelCliente.setImageResource(R.drawable.ic_nivelprata_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_prata));
            } else if (objSolicitacaoPrestador.getTipoNivelID() == 3) {
                imgNivelCliente.setImageResource(R.drawable.ic_nivelouro_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_ouro));
            } else if (objSolicitacaoPrestador.getTipoNivelID() == 4) {
                imgNivelCliente.setImageResource(R.drawable.ic_niveldiamante_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_diamante));
            } else {
                imgNivelCliente.setImageDrawable(null);
                TooltipCompat.setTooltipText(imgNivelCliente, null);
            }
            imgNivelCliente.setVisibility(imgNivelCliente.getDrawable() == null ? View.GONE : View.VISIBLE);

            // The insurance period id is stored on every redraw, so the preference follows the
            // ride shown.
            sharedPreferences.edit().putString("ATIVO_SEGURO_PERIODO_ID", objSolicitacaoPrestador.getSeguroPeriodID()).commit();

            if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                btnViagemPausa.setVisibility(View.GONE);
                textEndereco.setText(objSolicitacaoPrestador.getObjSolicitacao().getOrigemEndereco());
                textObservacao.setText(objSolicitacaoPrestador.getObjSolicitacao().getOrigemObservacao());
                textFormaPagamento.setText(null);
                AppUtil.setVisibleTextView(textObservacao);
                textFormaPagamento.setVisibility(View.GONE);
                layoutValorPagamento.setVisibility(View.GONE);

                // TS_GPS_SERVIDOR is copied from TS_GPS while waiting, from TS_GPS_EM_VIAGEM
                // during a trip or delivery, and from TS_GPS_DISPONIVEL_PRESTADOR when the request
                // is cleared.
                sharedPreferences.edit().putInt("TS_GPS_SERVIDOR", sharedPreferences.getInt("TS_GPS", AppConfig.Defaults.TS_GPS)).commit();

                // At the origin the action swipe offers the start and the wait countdown begins.
                // Before that, the notify swipe replaces it, the on/off group is hidden, and the
                // find-passenger button depends on TELA_ENCONTRAR_PASSAGEIRO.
                if (objSolicitacaoPrestador.getObjSolicitacao().isPrestadorChegouOrigem()) {
                    btnEncontrarPassageiro.setVisibility(View.GONE);
                    btnAcao.setVisibility(View.VISIBLE);
                    btnAcao.setText(getString(R.string.maps_btn_iniciar));
                    btnAvisar.setVisibility(View.GONE);
                    showAtivarDesativar(true);
                    startChegouTimer();
                } else {
                    btnAcao.setVisibility(View.GONE);
                    btnAvisar.setVisibility(View.VISIBLE);
                    showAtivarDesativar(false);
                    if (sharedPreferences.getBoolean("TELA_ENCONTRAR_PASSAGEIRO", AppConfig.Defaults.TELA_ENCONTRAR_PASSAGEIRO)) {
                        btnEncontrarPassageiro.setVisibility(View.VISIBLE);
                    } else {
                        btnEncontrarPassageiro.setVisibility(View.GONE);
                    }
                }
            } else if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                // The pause button shows only when the ride allows waiting; showBtnPausarRetomar
                // below hides it again while paused.
                btnViagemPausa.setVisibility(objSolicitacaoPrestador.isExibeEspera() ? View.VISIBLE : View.GONE);
                btnAcao.setText(getString(R.string.maps_btn_finalizar));

                sharedPreferences.edit().putInt("TS_GPS_SERVIDOR", sharedPreferences.getInt("TS_GPS_EM_VIAGEM", AppConfig.Defaults.TS_GPS)).commit();

                // A trip with no destinations has no address to show, so the camera is recentered
                // on the provider instead.
                if (objSolicitacaoPrestador.getLstDestino().isEmpty()) {
                    textEndereco.setText("--");
                    textObservacao.setText(null);
                    AppUtil.setVisibleTextView(textObservacao);

                    btnLocalizacao.callOnClick();
                } else {
                    Destino nextDestino = objSolicitacaoPrestador.getNextDestino();
                    textEndereco.setText(nextDestino.getDestinoEndereco());
                    textObservacao.setText(nextDestino.getObservacao());
                    AppUtil.setVisibleTextView(textObservacao);

                    // For any stop but the last, the arrival swipe and step counter replace the
                    // action swipe. Example: three destinations with the next at sequence 2 format
                    // the counter with 2 and 3; at the last stop the action swipe stays with the
                    // finish text.
                    if (!objSolicitacaoPrestador.isUltimoDestino(nextDestino)) {
                        btnChegou.setText(getString(R.string.maps_btn_chegou));
                        textDestinoSteps.setText(String.format(getString(R.string.maps_destino_steps), nextDestino.getSequencia(), objSolicitacaoPrestador.getLstDestino().size()));

                        viewDestinos.setVisibility(View.VISIBLE);
                        btnAcao.setVisibility(View.GONE);
                    }
                }

                // tipo de pagamento 40 = PIX
                @StringRes int strID = (objSolicitacaoPrestador.getTipoPagamentoID() == 40L) ? R.string.maps_forma_pagamento_pix : R.string.maps_forma_pagamento;
                textFormaPagamento.setText(getString(strID, objSolicitacaoPrestador.getTipoPagamentoDesc()));
                AppUtil.setVisibleTextView(textFormaPagamento);
                // The fare row shows only when isExibirValor and isValorVisivelAndamento are both
                // true; its text is filled in either way.
                layoutValorPagamento.setVisibility(objSolicitacaoPrestador.isExibirValor() && objSolicitacaoPrestador.isValorVisivelAndamento() ? View.VISIBLE : View.GONE);
                textValorPagamento.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
                // Runs last, so a paused trip overrides the buttons set above with the resume
                // state.
                showBtnPausarRetomar();
            }

            // When the service is not bound yet this does nothing, and onServiceConnected adds the
            // listener later.
            addGpsListener();
            if (mMap != null) {
                addMapsListener();

                // While a request is shown, the map's own location dot and buildings are turned
                // off; the provider arrow drawn by the GPS listener takes over.
                mMap.setBuildingsEnabled(false);
                mMap.setMyLocationEnabled(false);
            }

            // A trip with no destinations gets no marker and no route; a waiting ride always gets
            // them.
            if (!objSolicitacaoPrestador.getLstDestino().isEmpty() || objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                changeMarker();

                listarPolyline();
            }

            // Heat-map markers are hidden while a request is shown; their circles stay.
            setCirclesMarkersVisible(false);
        } else if (objSolicitacaoAndamentoEntrega != null) {
            layoutEntrega.setVisibility(View.VISIBLE);
            btnViagemPausa.setVisibility(View.GONE);

            sharedPreferences.edit().putInt("TS_GPS_SERVIDOR", sharedPreferences.getInt("TS_GPS_EM_VIAGEM", AppConfig.Defaults.TS_GPS)).commit();

            if (sharedPreferences.getBoolean("EXIBIR_BOTAO_ROTA", AppConfig.Defaults.EXIBIR_BOTAO_ROTA)) {
                btnAbrirGps.show();
            } else {
                btnAbrirGps.hide();
            }
            if (sharedPreferences.getBoolean("EXIBE_CHAT_ENTREGA", false)) {
                btnChat.setVisibility(View.VISIBLE);
            } else {
                btnChat.setVisibility(View.GONE);
            }

            btnSeguranca.show();

            textEntregaServico.setText(objSolicitacaoAndamentoEntrega.getTipoDescricao(getResources()));
            textEntregaEndereco.setText(objSolicitacaoAndamentoEntrega.getEndereco());
            textEntregaObservacao.setText(objSolicitacaoAndamentoEntrega.getObs());
            AppUtil.setVisibleTextView(textEntregaObservacao);

            addGpsListener();
            if (mMap != null) {
                addMapsListener();

                mMap.setBuildingsEnabled(false);
                mMap.setMyLocationEnabled(false);
            }

            changeMarker();

            listarPolyline();

            setCirclesMarkersVisible(false);
        } else {//se nao tiver solicitacao/entrega
            // Idle: request controls hidden, camera flattened and heat-map markers shown again.
            // The create-ride button may appear after its asynchronous check.
            btnAbrirGps.hide();
            layoutViagem.setVisibility(View.GONE);
            layoutEntrega.setVisibility(View.GONE);
            btnMacanetaShow();
            btnChat.setVisibility(View.GONE);
            btnSeguranca.hide();
            resetMapBearingTilt();
            setCirclesMarkersVisible(true);
        }
    }

    private void iniciarViagem() {
        showProgressDialog(activity, "", getString(R.string.msg_maps_iniciar_viagem_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/IniciarViagem";

        // The query string is built by hand; urlLocationParams appends the position, or nothing
        // when it is unknown.
        url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

        url += urlLocationParams();

        @SuppressWarnings("CollectionWithoutInitialCapacity")
        Map<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, iniciarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    private void iniciouViagem() {
        final BLLSolicitacao bllSolicitacao;
        // The local status is set to 3 before redrawing, so changeViewsTipo works from the updated
        // state without waiting for the next poll.
        objSolicitacaoPrestador.getObjSolicitacao().setStatusSolicitacaoID(3);

        sharedPreferences.edit().putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID()).commit();

        changeViewsTipo();

        // Navigation opens automatically only when ABRIR_ROTA_AUTOMATICO is on and APP_MAPA_APP is
        // off.
        if (sharedPreferences.getBoolean("ABRIR_ROTA_AUTOMATICO", AppConfig.Defaults.ABRIR_ROTA_AUTOMATICO)) {
            if (!sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP)) {
                btnAbrirGps.callOnClick();
            }
        }

        bllSolicitacao = new BLLSolicitacao();
        // Fetches the request's parameters after the start, without a callback; nothing here waits
        // for it.
        bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), true, null);
    }

    /**
     * Records arrival at an intermediate stop through BLLSolicitacao in the background.
     * Coordinates are sent as empty strings when the service is unbound or has no location.
     */
    private void chegou(final Destino objDestino) {
        showProgressDialog(activity, "", getString(R.string.msg_maps_solicitacao_chegou_parada_processando), true);

        Location location = null;

        String latitude = "";
        String longitude = "";
        if (mBound) {
            location = mService.getLocation();

            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }

        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        bllSolicitacao.chegouDestinoOfflineRunnable(getContext(), objDestino.getSolicitacaoID(), objDestino.getDestinoID(), latitude, longitude, new Runnable() {
            @Override
            public void run() {
                if (isClosed()) return;

                chegouCallback(bllSolicitacao.getResultadoBLL());
            }
        });
    }

    private void chegouCallback(BoHelper.RetornoBLL retornoBLL) {
        dismissProgressDialog();

        if (retornoBLL.isOk()) {
            // The arrival is marked before the next destination id is read, so the stored id comes
            // from the updated list.
            objSolicitacaoPrestador.getNextDestino().setChegou(true);

            sharedPreferences.edit().putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID()).commit();
            changeViewsTipo();

            if (sharedPreferences.getBoolean("ABRIR_ROTA_AUTOMATICO", AppConfig.Defaults.ABRIR_ROTA_AUTOMATICO)) {
                if (!sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP)) {
                    btnAbrirGps.callOnClick();
                }
            }
        } else {
            LogUtil.d(TAG, "chegouVolleyCallback: onError: " + retornoBLL.getMensagem());//NON-NLS
            // Falls back to the default text when the result carries no message.
            String mensagem = retornoBLL.getMessageOrDefault(getString(R.string.msg_maps_solicitacao_chegou_parada_erro_default));
            AppUtil.showAlertDialogOK(activity, mensagem);
        }
    }

    /**
     * @param objDestino Pode ser null
     */
    private void finalizarViagem(final Destino objDestino) {
        showProgressDialog(activity, "", getString(R.string.msg_maps_finalizar_viagem_processando), true);

        // A null destination becomes id 0.
        long destinoID = objDestino == null ? 0 : objDestino.getDestinoID();

        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        // locationParams returns null when the service is unbound or has no location.
        bllSolicitacao.finalizarViagemOnlineRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), destinoID, locationParams(), new Runnable() {
            @Override
            public void run() {
                if (isClosed()) return;

                finalizarOnlineCallback(bllSolicitacao.getResultadoBLL());
            }
        });
    }

    /**
     * Drops both request objects, stops the status poll and GPS updates, then redraws the idle
     * screen.
     */
    private void resetViews() {
        objSolicitacaoPrestador = null;
        objSolicitacaoAndamentoEntrega = null;
        mHandler.removeCallbacks(runnableSolicitacaoStatus);

        removeGpsListener();

        changeViewsTipo();
    }

    private void limparAtividadeAtiva() {
        limparAtividadeAtiva(false);
    }

    /**
     * Clears every trace of the active request: local database rows (only when no offline finish
     * is pending), the open chat, the ATIVO_ preferences and recorded audio. A queued next ride is
     * promoted to active and forces a re-check. The preferences are committed before resetViews
     * and verificarAtividade, which read them.
     */
    private void limparAtividadeAtiva(boolean flagVerificarNovaSolicitacao) {
        long solicitacaoID = sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0L);

        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        // Runs in the background, so its result arrives after the rest of this method has
        // finished; its callback does not check isClosed.
        bllSolicitacao.existeFinalizacaoOfflineRunnable(getContext(), new Runnable() {
            @Override
            public void run() {
                if (bllSolicitacao.getResultadoBLL().isOk() && !(boolean) bllSolicitacao.getResultadoBLL().getObjeto()) {
                    bllSolicitacao.deleteAllFromDBRunnable(getContext(), null);
                }
            }
        });

        // Tells an open chat for this request to close; the id was read before the preferences are
        // cleared below.
        Intent intent = new Intent("ACTION_CHAT_CLOSE");
        intent.putExtra("EXTRA_SOLICITACAO_ID", solicitacaoID);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("ATIVO_SOLICITACAO_ID");
        editor.remove("ATIVO_SELECIONA_CODIGO");
        editor.remove("ATIVO_DATA_HORA_CHEGOU");
        editor.remove("ATIVO_DESTINO_ID");
        editor.remove("ATIVO_DEVOLUCAO");
        editor.remove("ATIVO_VENDA");
        editor.remove("ATIVO_TRAJETO_ALTERADO");
        editor.remove("ATIVO_SEGURO_PERIODO_ID");
        editor.remove("GEOLOCALIZACAO_INDEX");
        editor.remove("GEOLOCALIZACAO_INDEX");

        // The GPS interval falls back to the available-provider value once nothing is active.
        editor.putInt("TS_GPS_SERVIDOR", sharedPreferences.getInt("TS_GPS_DISPONIVEL_PRESTADOR", AppConfig.Defaults.TS_GPS));

        // Promotion of the next ride. Example: active 10 and next 11 stored gives
        // ATIVO_SOLICITACAO_ID 11, the code pre-selection flag set again, the next key removed,
        // the audio of 10 deleted and a forced re-check that loads 11. With no next ride all audio
        // is deleted.
        if (sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0L) != 0L) {
            btnProxima.setVisibility(View.GONE);

            editor.putLong("ATIVO_SOLICITACAO_ID", sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0L));
            flagVerificarNovaSolicitacao = true;
            editor.putBoolean("ATIVO_SELECIONA_CODIGO", true);
            editor.remove("ATIVO_PROXIMA_SOLICITACAO_ID ");
            AudioUtil.DeleteAudioBySolicitacaoID(solicitacaoID, getContext());
        } else {
            AudioUtil.DeleteAllAudio(getContext());
        }

        editor.commit();

        resetViews();

        if (flagVerificarNovaSolicitacao) {
            verificarAtividade();
        }
    }

    /**
     * Example: at -23.5, -46.6 it returns "&latitude=-23.5&longitude=-46.6"; unbound or without a
     * location it returns an empty string, so callers can always append it.
     */
    private String urlLocationParams() {
        if (mBound) {
            Location location = mService.getLocation();

            if (location != null) {
                String params = "";

                params += "&latitude=" + location.getLatitude();
                params += "&longitude=" + location.getLongitude();

                return params;
            }
        }

        return "";
    }

    /**
     * Returns null when unbound or when the service has no location yet.
     */
    private Location locationParams() {
        if (mBound) {
            Location location = mService.getLocation();

            if (location != null) {
                return location;
            }
        }

        return null;
    }

    /**
     * The switch shows only when AppConfig has no fixed gender (0 or less), GENERO is 2 and
     * SERVICO_FEMININO is enabled.
     */
    private void showServicoFeminino() {
        boolean isMulher = AppConfig.Defaults.GENERO_ID_FIXO <= 0 &&
                sharedPreferences.getLong("GENERO", 0) == 2;

        boolean show = isMulher && sharedPreferences.getBoolean("SERVICO_FEMININO", false);

        viewFiltroFeminino.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts to the notify-passenger endpoint with the id in the query string; avisarVolleyCallback
     * redraws from the returned ride.
     */
    private void avisar() {
        String urlAviso = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/AvisarPassageiro";
        urlAviso += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

        Map<String, String> params = new HashMap<>();

        showProgressDialog(activity, "", getString(R.string.msg_maps_avisar_passageiro_processando), true);
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, urlAviso, params, avisarVolleyCallback, TAG, "AVISAR_PASSAGEIRO");
    }

    /**
     * ativo false hides the on/off group, as on the way to a pickup. Suspension or expired
     * periodicity hides it whatever ativo is and refreshes their banners. The availability text
     * shows only when the provider is online, and then follows the group.
     */
    private void showAtivarDesativar(boolean ativo) {
        int visibility = View.VISIBLE;

        boolean isSuspensaoPunicao     = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
        boolean isPeriodicidadeExpirado = sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false);

        if (isSuspensaoPunicao || isPeriodicidadeExpirado) {
            visibility = View.GONE;

            tratarSuspensaoPunicaoPeriodicidadeExpirado(isSuspensaoPunicao, isPeriodicidadeExpirado);
        } else if (!ativo) {
            visibility = View.GONE;
        }

        viewBtnOnOff.setVisibility(visibility);
        // "Você está disponível" only while online
        viewBtnOnOffText.setVisibility(sharedPreferences.getBoolean("PRESTADOR_ATIVO", false) ? visibility : View.GONE);
    }

    private void playSoundOnOff() {
        // Plays only when enabled, the ringer is in normal mode and the ring volume is above 0.
        // The online or offline sound is chosen from the state stored after the change.
        if (sharedPreferences.getBoolean("SOM_PRESTADOR_ON_OFF", AppConfig.Defaults.SOM_PRESTADOR_ON_OFF)) {
            try {
                AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {

                        Uri notification = sharedPreferences.getBoolean("PRESTADOR_ATIVO", false) ?
                                Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.uber_online) :
                                Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.uber_offline);

                        // The previous player is released before a new one is made, so only one
                        // holds resources; on failure the new one is released and nulled, and
                        // onDestroy releases the last.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                        }

                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(activity, notification);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        }
    }

    /**
     * Hidden first, then shown on API 23 and above when the app is not exempt from battery
     * optimization; tapping it opens IgnorarOtimizacaoActivity. Runs on every onStart.
     */
    private void isIgnoringBatteryOptimizations() {
        textIgnoringBatteryOptimizations.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

                if (powerManager != null) {
                    if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                        textIgnoringBatteryOptimizations.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same banner rules as ACTION_PRESTADOR_STATUS but from cached preferences: below the negative
     * limit first, then compensation status 3; this version has no expired-periodicity case.
     */
    private void showMsgAlertaSaldo() {
        boolean isNegativo = sharedPreferences.getBoolean("ABAIXO_LIMITE_NEGATIVO", false);

        if (isNegativo) {
            textMsgAlerta.setText(R.string.msg_dashboard_pre_negativo);
            textMsgAlerta.setVisibility(View.VISIBLE);
        } else {
            long statusCompensacaoID = sharedPreferences.getLong("STATUS_COMPENSACAO_ID", 0);

            if (statusCompensacaoID == 3) {
                textMsgAlerta.setText(R.string.msg_dashboard_pos_inadimplente);
                textMsgAlerta.setVisibility(View.VISIBLE);
            } else {
                textMsgAlerta.setVisibility(View.GONE);
            }
        }

        long statusPrestadorID = sharedPreferences.getLong("STATUS_PRESTADOR_ID", 0);

        if (statusPrestadorID == 4) {
            textMsgAlertaSuspensao.setText(R.string.msg_navigation_usuario_suspenso_punicao);
            textMsgAlertaSuspensao.setVisibility(View.VISIBLE);
        } else {
            textMsgAlertaSuspensao.setVisibility(View.GONE);
        }
    }

    /**
     * Compares one poll result with the held ride. Same id and a different status: the server copy
     * replaces the local one, and for the two statuses tested below the request is cleared and the
     * cancel screen or a notification shown. Same status and a higher route version: the new route
     * is adopted and announced. Otherwise only the insurance period id is synced.
     */
    private void processarStatus(SolicitacaoPrestador objSolicitacaoPrestador) {
        // The fare text is refreshed from the server before any check, even when no ride is held
        // any more.
        textValorPagamento.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValor()));

        if (this.objSolicitacaoPrestador == null) return;

        // A result for another request is ignored, as when the active request changed while the
        // poll was in flight.
        if (objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID() == this.objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()) {
            if (objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID() != this.objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID()) {
                long atual = this.objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID();
                this.objSolicitacaoPrestador = objSolicitacaoPrestador;
                long novo = this.objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID();

                //Cancelado
                if (novo == 6 || novo == 9) {

                    limparAtividadeAtiva(true);

                    // mCreated keeps the cancel screen from opening twice. With the app in front
                    // or overlay permission it is launched in a new task; otherwise a notification
                    // carries the status.
                    if (!CanceladoActivity.mCreated) {
                        if (MyLifecycleHandler.isApplicationInForeground() || AppUtil.canDrawOverlays(activity)) {
                            Intent i = new Intent(activity, CanceladoActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("EXTRA_IDENTIFICADOR", "CA");
                            i.putExtra("EXTRA_STATUS_SOLICITACAO_ID", novo);
                            startActivity(i);
                        } else {
                            NotificationService.startCancelar(activity, novo);
                        }
                    }
                }
            } else if (objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado() > this.objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado()) {
                // The held ride is replaced whenever the server's route version is higher, but the
                // redraw and announcement run only if it is also higher than
                // ATIVO_TRAJETO_ALTERADO. Example: held 1, server 2, stored 1: stored becomes 2,
                // the screen is redrawn, parameters are fetched again and the AT screen shown.
                this.objSolicitacaoPrestador = objSolicitacaoPrestador;
                int trajetoAtivo = sharedPreferences.getInt("ATIVO_TRAJETO_ALTERADO", 0);

                if (this.objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado() > trajetoAtivo) {
                    sharedPreferences.edit()
                            .putInt("ATIVO_TRAJETO_ALTERADO", this.objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado())
                            .putLong("ATIVO_DESTINO_ID", this.objSolicitacaoPrestador.getNextDestinoID())
                            .commit();

                    changeViewsTipo();

                    BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
                    bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(), this.objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), true, null);

                    if (!CanceladoActivity.mCreated) {
                        if (MyLifecycleHandler.isApplicationInForeground() || AppUtil.canDrawOverlays(activity)) {
                            Intent i = new Intent(activity, CanceladoActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("EXTRA_IDENTIFICADOR", "AT");
                            startActivity(i);
                        } else {
                            NotificationService.startTrajeto(activity);
                        }
                    }
                }
            } else {
                //check seguro
                String seguroPeriodoID = objSolicitacaoPrestador.getSeguroPeriodID();

                // Only a change is written; equal ids, or both null, leave preferences untouched.
                if (!TextUtils.equals(seguroPeriodoID, this.objSolicitacaoPrestador.getSeguroPeriodID())) {
                    sharedPreferences.edit()
                            .putString("ATIVO_SEGURO_PERIODO_ID", seguroPeriodoID)
                            .commit();
                }
            }
        }
    }

    /**
     * The create-ride button needs PRESTADOR_CRIAR_CORRIDA and UTILIZA_MOBILIDADE on with no
     * suspension and no expired periodicity, and then appears only when no offline finish is
     * pending. This method only shows it; other paths hide it.
     */
    private void btnMacanetaShow() {
        if (!sharedPreferences.getBoolean("PRESTADOR_CRIAR_CORRIDA", false) ||
                !sharedPreferences.getBoolean("UTILIZA_MOBILIDADE", false) ||
                sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false) ||
                sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false))
            return;

        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        bllSolicitacao.existeFinalizacaoOfflineRunnable(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (bllSolicitacao.getResultadoBLL().isOk() && !(boolean) bllSolicitacao.getResultadoBLL().getObjeto())
                    btnMacaneta.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Any scheduled refresh is cancelled first, so at most one is pending, and a closed screen
     * ends the loop here. The request carries provider id and coordinates, and the callback
     * schedules the next run.
     */
    private void tarifaDinamica(double lat, double lng) {
        mHandler.removeCallbacks(runnableTarifaDinamica);

        if (isClosed()) return;

        String urlTarifaDinamica = AppConfig.Defaults.getServerUrlWebservices() + "TabelaDinamica/HeatMap";

        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, urlTarifaDinamica, params, tarifaDinamicaVolleyCallback, TAG, "TARIFA_DINAMICA");
    }

    /**
     * tempo is in minutes. Example: 5 gives 300000 ms; 0 or less schedules nothing, stopping the
     * loop until something calls tarifaDinamica again.
     */
    private void callRunnableTarifaDinamica(int tempo) {
        if (tempo > 0) {
            mHandler.postDelayed(runnableTarifaDinamica, tempo * 60000);
        }
    }

    private void showBtnTarifaDinamica() {
        if (sharedPreferences.getBoolean("UTILIZA_TABELA_DINAMICA", false)) {
            btnTarifaDinamica.show();
        } else {
            btnTarifaDinamica.hide();
        }
    }

    /**
     * Removes every circle and marker from the previous response and clears the lists before
     * adding the new ones, so overlays never pile up. A null or empty list just clears.
     */
    private void addHeatMap(List<ModelHeatMap.RetornoHeatMap> list) {
        if (listCircles == null) {
            listCircles = new ArrayList<>();
        } else {
            for (Circle c : listCircles) {
                c.remove();
            }

            listCircles.clear();
        }

        if (listCirclesMarkers == null) {
            listCirclesMarkers = new ArrayList<>();
        } else {
            for (Marker m : listCirclesMarkers) {
                m.remove();
            }

            listCirclesMarkers.clear();
        }

        if (list != null && list.size() > 0) {
            for (ModelHeatMap.RetornoHeatMap retornoHeatMap : list) {
                // Circle and marker options come from each entry; the marker needs the activity.
                listCircles.add(mMap.addCircle(retornoHeatMap.getCircleOptions()));
                listCirclesMarkers.add(mMap.addMarker(retornoHeatMap.getMarkerOptions(activity)));
            }
        }

        // New markers are visible only when no ride is held.
        setCirclesMarkersVisible(objSolicitacaoPrestador == null);
    }

    private void setCirclesMarkersVisible(boolean visible) {
        if (listCirclesMarkers != null) {
            for (Marker m : listCirclesMarkers) {
                m.setVisible(visible);
            }
        }
    }

    /**
     * The pause message includes the ride's wait text; for a delivery an empty string is used.
     */
    private void pausarSolicitacaoDialog() {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(getString(R.string.msg_dialog_pausar_solicitacao, objSolicitacaoPrestador != null ? objSolicitacaoPrestador.getMensagemExibidaAoEsperar(getResources()) : ""))
                .setPositiveButton(R.string.dialog_pausar_solicitacao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        solicitacaoEsperaSolicitacao(false);
                    }
                })
                .setNegativeButton(R.string.dialog_cancelar, null)
                .show();
    }

    private void retomarSolicitacaoDialog() {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.msg_dialog_retomar_solicitacao)
                .setPositiveButton(R.string.dialog_retomar_solicitacao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        solicitacaoEsperaSolicitacao(true);
                    }
                })
                .setNegativeButton(R.string.dialog_cancelar, null)
                .show();
    }

    /**
     * Pauses or resumes the wait of the current ride or delivery. A ride sends its next
     * destination only during a trip with destinations; otherwise the destination id stays 0.
     */
    private void solicitacaoEsperaSolicitacao(boolean retomar) {
        long solicitacaoID = 0;
        long destinoID = 0;
        long clienteID = 0;

        if (objSolicitacaoPrestador != null) {
            solicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

            if (objSolicitacaoPrestador.getObjSolicitacao().isViagem() && objSolicitacaoPrestador.getLstDestino().size() > 0) {
                destinoID = objSolicitacaoPrestador.getNextDestinoID();
            }

            clienteID = objSolicitacaoPrestador.getObjSolicitacao().getClienteID();
        } else if (objSolicitacaoAndamentoEntrega != null) {
            solicitacaoID = objSolicitacaoAndamentoEntrega.getSolicitacaoID();
            destinoID = objSolicitacaoAndamentoEntrega.getDestinoID();
            clienteID = objSolicitacaoAndamentoEntrega.getClienteID();
        }

        @StringRes int msgId = retomar ? R.string.msg_maps_espera_retomar_processando : R.string.msg_maps_espera_pausar_processando;
        showProgressDialog(activity, "", getString(msgId), true);

        // Example: resuming ride 10, destination 3, client 7 at -23.5, -46.6 posts to
        // SolicitacaoEspera/Retoma?solicitacaoID=10&destinoID=3&clienteID=7&latitude=-23.5&longitude=-46.6.
        String url = AppConfig.Defaults.getServerUrlWebservices() +
                "SolicitacaoEspera/" +
                (retomar ? "Retoma" : "Pausa") +
                "?solicitacaoID=" + solicitacaoID +
                "&destinoID=" + destinoID +
                "&clienteID=" + clienteID +
                urlLocationParams();

        Map<String, String> params = new HashMap<>();
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, solicitacaoEsperaVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**
     * Reads the local paused flag set by solicitacaoEsperaVolleyCallback; false when nothing is
     * active.
     */
    private boolean isSolicitacaoEsperaPausado() {
        if (objSolicitacaoPrestador != null) {
            return objSolicitacaoPrestador.isPausadoAux();
        } else if (objSolicitacaoAndamentoEntrega != null) {
            return objSolicitacaoAndamentoEntrega.isPausadoAux();
        }

        return false;
    }

    /**
     * For a paused ride the trip buttons give way to the resume swipe, the waiting notice and the
     * pause countdown. A delivery only relabels its pause button.
     */
    private void showBtnPausarRetomar() {
        if (objSolicitacaoPrestador != null) {
            if (isSolicitacaoEsperaPausado()) {
                layoutChegouTimer.setVisibility(View.VISIBLE);
                btnViagemPausa.setVisibility(View.GONE);
                viewDestinos.setVisibility(View.GONE);
                btnAcao.setVisibility(View.VISIBLE);
                btnAcao.setText(getString(R.string.maps_btn_retomar));

                layoutAvisoEspera.setVisibility(View.VISIBLE);
                startEsperaTimer();
            }
        } else if (objSolicitacaoAndamentoEntrega != null) {
            btnEntregaPausa.setText(isSolicitacaoEsperaPausado() ? R.string.maps_btn_retomar : R.string.maps_btn_pausar);
        }
    }

    /**
     * True once the screen can no longer be updated: no activity, the activity finishing, or the
     * fragment being removed, detached or not added. Background callbacks use it to skip work once
     * the screen is gone.
     */
    private boolean isClosed() {
        return getActivity() == null ||
                getActivity().isFinishing() ||
                isRemoving() ||
                isDetached() ||
                !isAdded();
    }

    /**
     * Asks the host to switch to the map item through a local broadcast.
     */
    public static void abrirMapa(Context context) {
        Intent intent = new Intent("ACTION_ABRIR_NAV_ITEM");
        intent.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_mapa);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Shows the alert card with a message and a button whose listener replaces any earlier one.
     */
    private void showAlerta(String msg, String textBtn, View.OnClickListener onClickListener) {
        cardAlerta.setVisibility(View.VISIBLE);
        cardAlerta.setVisibility(View.VISIBLE);
        textAlerta.setText(msg);

        btnAlerta.setText(textBtn);
        btnAlerta.setOnClickListener(onClickListener);
    }

    /**
     * Dropping the button's listener means a hidden card keeps no retry action.
     */
    private void hideAlerta() {
        cardAlerta.setVisibility(View.GONE);
        btnAlerta.setOnClickListener(null);
    }

    private void startChegouTimer() {
        // Runs only when the ride has a wait time. A positive remaining time starts a per-second
        // countdown; zero or less shows 0 with the after message at once.
        if (objSolicitacaoPrestador.getTempoEsperaRetiradaPassageiro() > 0) {
            layoutChegouTimer.setVisibility(View.VISIBLE);

            long timeMillisChegou = objSolicitacaoPrestador.getTempoEsperaRetiradaPassageiroAuxChegouMillis(getContext());

            if (timeMillisChegou > 0) {
                textMsgChegouTimer.setText(R.string.msg_maps_chegou_origem_espera_antes);

                // The wait time is in minutes and the bar in seconds. Example: 5 minutes gives a
                // maximum of 300, and each tick sets the bar to the seconds left, so it empties as
                // time runs out.
                int maxSegundos = objSolicitacaoPrestador.getTempoEsperaRetiradaPassageiro() * 60;
                progressBarChegouTimer.setMax(maxSegundos);
                progressBarChegouTimer.setSecondaryProgress(maxSegundos);

                cancelCountDownTimer();

                countDownTimer = new CountDownTimer(timeMillisChegou, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        progressBarChegouTimer.setProgress((int) (millisUntilFinished / 1000));
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), (int) (millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        progressBarChegouTimer.setProgress(0);
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
                        textMsgChegouTimer.setText(R.string.msg_maps_chegou_origem_espera_depois);
                    }
                }.start();
            } else {
                progressBarChegouTimer.setProgress(0);
                textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
                textMsgChegouTimer.setText(R.string.msg_maps_chegou_origem_espera_depois);
            }
        }
    }

    private void startEsperaTimer() {
        layoutChegouTimer.setVisibility(View.VISIBLE);
        // Remaining time from the ride, computed with the offset; above zero a countdown starts,
        // otherwise 0 is shown with the after message.
        final long tempoEsperaPausaAuxMillis = objSolicitacaoPrestador.getTempoEsperaPausaAuxMillis(getContext(), offSetTimerEspera);

        if (tempoEsperaPausaAuxMillis > 0) {
            textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_antes);
            final int toleranciaEspera = objSolicitacaoPrestador.getToleranciaEspera() * 60; // tolerância em segundos

            progressBarChegouTimer.setMax(toleranciaEspera);
            progressBarChegouTimer.setSecondaryProgress(toleranciaEspera);

            cancelCountDownTimer();
            countDownTimer = new CountDownTimer(tempoEsperaPausaAuxMillis, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress bar baseado no tempo de espera + toleração
                    progressBarChegouTimer.setProgress((int) (millisUntilFinished / 1000L) - offSetTimerEspera);
                    // Worked example with the offset 5940 and a 5-minute tolerance (300 s): at
                    // 6000 s left the bar and the text show 60 s before the wait runs out; at 5900
                    // s left the after message appears and the text shows 40 + 300 = 340.
                    if ((millisUntilFinished / 1000L) > offSetTimerEspera) {
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), (int) (millisUntilFinished / 1000L) - offSetTimerEspera));
                    } else {
                        textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_depois);
                        int tempoEsperaAuxSegundos = (int) (((millisUntilFinished / 1000L) - offSetTimerEspera) * -1) + toleranciaEspera;
                        // The displayed value is capped at 5999.
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), (tempoEsperaAuxSegundos >= 5999) ? 5999 : tempoEsperaAuxSegundos));
                    }
                }

                @Override
                public void onFinish() {
                    progressBarChegouTimer.setProgress(0);
                    textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
                    textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_depois);
                }
            }.start();
        } else {
            progressBarChegouTimer.setProgress(0);
            textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
            textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_depois);
        }
    }

    /**
     * Stops and forgets the current countdown; does nothing when none runs.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shows the offline-finish banner, wired to sync on tap, while the local database reports
     * pending finishes; otherwise hides it and removes the listener. Its callback does not check
     * isClosed.
     */
    private void verificarFinalizacaoOffline() {
        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        bllSolicitacao.existeFinalizacaoOfflineRunnable(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (bllSolicitacao.getResultadoBLL().isOk() && (boolean) bllSolicitacao.getResultadoBLL().getObjeto()) {
                    textMsgFinalizacaoOffline.setVisibility(View.VISIBLE);
                    textMsgFinalizacaoOffline.setOnClickListener(textMsgFinalizacaoOfflineClickListener);
                } else {
                    textMsgFinalizacaoOffline.setVisibility(View.GONE);
                    textMsgFinalizacaoOffline.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Each flag shows its own banner and hides the on/off and create-ride buttons, and both can
     * apply at once. With neither, both banners are hidden and the normal buttons return through
     * btnAtivarDesativar.
     */
    private void tratarSuspensaoPunicaoPeriodicidadeExpirado(boolean flagSuspensaoPunicao, boolean flagPeriodicidadeExpirado) {
        Resources resources = getContext().getResources();

        if (flagPeriodicidadeExpirado) {
            // The end time is read in milliseconds, 0 when absent, and formatted into the message.
            long periodicidadeDataHoraFim = sharedPreferences.getLong("PRESTADOR_PERIODICIDADE_DATAHORAFIM", 0);
            Date date = new Date(periodicidadeDataHoraFim);
            String msgUsuarioSuspensoPeriodicidadeExpirado = resources.getString(R.string.msg_navigation_usuario_suspenso_periodicidade_expirado, AppUtil.formatDateTime(date));
            textMsgAlerta.setText(msgUsuarioSuspensoPeriodicidadeExpirado);
            textMsgAlerta.setVisibility(View.VISIBLE);
            btnAtivarImg.hide();
            btnAtivar.setVisibility(View.GONE);
            btnDesativarImg.hide();
            btnDesativar.setVisibility(View.GONE);
            btnMacaneta.setVisibility(View.GONE);
        }

        if (flagSuspensaoPunicao) {
            long suspensaoDataHoraFim = sharedPreferences.getLong("PRESTADOR_SUSPENSAO_DATAHORAFIM", 0);
            String msgUsuarioSuspensoPunicao;
            // A positive end time means a temporary suspension whose end is shown; 0 gives the
            // open-ended message.
            if (suspensaoDataHoraFim > 0) {
                Date date = new Date(suspensaoDataHoraFim);
                msgUsuarioSuspensoPunicao = resources.getString(R.string.msg_navigation_usuario_suspenso_punicao_temporaria, AppUtil.formatDateTime(date));
            } else {
                msgUsuarioSuspensoPunicao = resources.getString(R.string.msg_navigation_usuario_suspenso_punicao);
            }
            textMsgAlertaSuspensao.setText(msgUsuarioSuspensoPunicao);
            textMsgAlertaSuspensao.setVisibility(View.VISIBLE);
            btnAtivarImg.hide();
            btnAtivar.setVisibility(View.GONE);
            btnDesativarImg.hide();
            btnDesativar.setVisibility(View.GONE);
            btnMacaneta.setVisibility(View.GONE);
        }

        if (!flagPeriodicidadeExpirado && !flagSuspensaoPunicao) {
            textMsgAlerta.setVisibility(View.GONE);
            textMsgAlertaSuspensao.setVisibility(View.GONE);
            btnAtivarDesativar();
        }
    }

    /**
     * Decodes an encoded polyline, creates or updates the single route line, moves the destination
     * marker and fits the camera. The route needs at least one point, since the marker fallback
     * and the bounds both use one.
     */
    private void printPolyline(String polyline, LatLng latLngMarker) {
        List<LatLng> lstLatLng = PolyUtil.decode(polyline);
        if (this.polyline == null) {
            this.polyline = mMap.addPolyline(new PolylineOptions()
                    .addAll(lstLatLng)
                    .width(getResources().getDimension(R.dimen.maps_polyline_navegador))
                    .color(getResources().getColor(R.color.maps_polyline_navegador))
                    .geodesic(true)
                    .startCap(new RoundCap())
                    .endCap(new RoundCap())
            );
        } else {
            this.polyline.setPoints(lstLatLng);
        }

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : lstLatLng) {
            builder.include(latLng);
        }
        // Localização do marker
        if (latLngMarker == null) {
            latLngMarker = lstLatLng.get(lstLatLng.size() - 1);
        }
        changeMarker(latLngMarker);

        // Alterar zoom to fit todos os marks da rota
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));

        // Aproximar o mapa em 0.5f
        float zoom = mMap.getCameraPosition().zoom;
        // Example: a fitted zoom of 14.0 becomes 13.5 and is animated in, leaving a margin around
        // the route; the bounds themselves use no padding.
        if (zoom > 0) {
            zoom = zoom - 0.5f;
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, zoom));
    }

    /**
     * Does nothing while the service is not bound, as does removeGpsListener.
     */
    private void addGpsListener() {
        if (mService != null) {
            mService.addListener(gpsServiceBindListener);
        }
    }

    private void removeGpsListener() {
        if (mService != null) {
            mService.removeListener(gpsServiceBindListener);
        }
    }

    /**
     * Called only with a map present; changeViewsTipo guards both calls.
     */
    private void addMapsListener() {
        mMap.setOnCameraMoveStartedListener(cameraMoveStartedListener);
    }

    private void removeMapsListener() {
        mMap.setOnCameraMoveStartedListener(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_SOLICITACAO is the return from a ride screen. Cancelling or stopping clears the
        // active activity, and a suspension also fires the suspension/status broadcast so other
        // listeners refresh. data is used without a null check on RESULT_OK.
        if (requestCode == REQUEST_SOLICITACAO) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isCancelado = data.getBooleanExtra("EXTRA_CANCELADO", false);
                boolean isParou = data.getBooleanExtra("EXTRA_PAROU", false);
                boolean isSuspenso = data.getBooleanExtra("EXTRA_SUSPENSO", false);
                if (isCancelado || isParou) {
                    limparAtividadeAtiva(true);
                    if (isSuspenso) {
                        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS"));
                    }
                }
            }
        } else if (requestCode == ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE) {
            // The location settings return is handled whatever the resultCode is.
            ativarDesativar(true, true);
        } else if (requestCode == REQUEST_CODIGO_VERIFICADOR) {
            // REQUEST_CODIGO_VERIFICADOR is code validation. On success, validation is turned off
            // before iniciarViagem runs again. On failure, the error count is kept for the next
            // attempt.
            if (resultCode == Activity.RESULT_OK) {
                validarCodigo = false;
                iniciarViagem();
            } else if (data != null) {
                qtdeErros = data.getIntExtra("EXTRA_QUANTIDADE_ERROS", 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsRunning = true;
        // Bind to GPSService
        Intent intent = new Intent(activity, GpsServiceBind.class);
        // Binds the GPS service on every start; mConnection sets mService and mBound once it
        // connects.
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Verificar atividade pendente ao retornar para os mapas
        if (mVerificarAtividade) {
            mVerificarAtividade = false;
            verificarAtividade();
        }
        // The battery banner is rechecked on each start, so it reflects an exemption granted while
        // away.
        isIgnoringBatteryOptimizations();
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsRunning = false;
        // Disconnect GPSService
        if (mBound) {
            // The listener is removed before unbinding so the service keeps no reference to this
            // fragment; mBound is cleared here because onServiceDisconnected is not called on an
            // ordinary unbind.
            removeGpsListener();
            activity.unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMap != null) {
            // Clears every overlay and the style from the map.
            mMap.clear();
            mMap.setMapStyle(null);
        }
        // Parar de verificar serviços gps
        if (mHandler != null) {
            // All three Handler loops are removed so none runs after the fragment is gone.
            mHandler.removeCallbacks(runnableGps);
            mHandler.removeCallbacks(runnableSolicitacaoStatus);
            mHandler.removeCallbacks(runnableTarifaDinamica);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Parar o contador de espera
        cancelCountDownTimer();

        // Desregistrar receiver
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAtualizarReceiver);
        // Every receiver registered in onCreateView is unregistered here, one call each.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mIniciarEmbarqueReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mStatusReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mConfigSistemaReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mProximaSolicitacao);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mSegurancaReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAnuncioReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mSolicitacaoReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mMapsStyleReceiver);

        // The map style alarm is cancelled along with the screen.
        AlarmUtil.cancelMapsStyleAlarm(activity.getApplicationContext());
    }

    /**
     * BaseFragment hook that cancels this fragment's in-flight Volley requests by TAG and request
     * tag, so their callbacks are not delivered afterwards.
     */
    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(TAG,
                "PRESTADOR_ATIVAR_DESATIVAR",
                "PRESTADOR_ATIVAR_DESATIVAR_FEMININO",
                "PRESTADOR_SOLICITACAO_CONSULTAR",
                "SOLICITACAO_ACOMPANHAR",
                "AVISAR_PASSAGEIRO",
                "PRESTADOR_SOLICITACAO_INICIAR",
                "PRESTADOR_DESTINO_CHEGOU",
                "PRESTADOR_SOLICITACAO_FINALIZAR",
                "SOLICITACAO_STATUS",
                "TARIFA_DINAMICA",
                "DIRECTIONS_API");
    }

    /**
     * Finishes the ride in the local database after the online finish failed. Needs a ride with a
     * positive id and a bound service; the service's location is used directly.
     */
    private void finalizarOffline() {
        if (objSolicitacaoPrestador != null && objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID() > 0 && mBound) {

            final long finalSolicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

            Location location = mService.getLocation();

            final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();

            Destino objDestino = (objSolicitacaoPrestador.getLstDestino().isEmpty() ? null : objSolicitacaoPrestador.getNextDestino());
            final long finalDestinoID = (objDestino != null ? objDestino.getDestinoID() : 0);

            showProgressDialog(activity, "", getString(R.string.msg_maps_finalizar_viagem_processando), true);
            // The callback is skipped if the screen closed in the meantime, so its result is not
            // shown.
            bllSolicitacao.finalizarViagemOfflineRunnable(getActivity(), finalSolicitacaoID, finalDestinoID, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),  new Runnable() {
                @Override
                public void run() {
                    if (!isClosed()) {
                        finalizarOfflineCallback(bllSolicitacao.getResultadoBLL());
                    }
                }
            });
        }
    }

    private void finalizarOfflineCallback(BoHelper.RetornoBLL retornoBLL) {
        LogUtil.d(TAG, "finalizarOfflineCallback");
        dismissProgressDialog();
        // On success the finished-ride screen opens with the offline flag, the active request is
        // cleared with a re-check, and ACTION_PRESTADOR_FINALIZOU_OFFLINE is broadcast, which this
        // fragment's own receiver turns into a banner refresh.
        if (retornoBLL.isOk()) {
            Intent intent = new Intent(activity, SolicitacaoOkActivity.class);
            intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, (SolicitacaoPrestador) retornoBLL.getObjeto());
            intent.putExtra(ModelAnuncios.EXTRA_KEY, objModelAnuncios);
            intent.putExtra("EXTRA_FINALIZAR_OFFLINE", true);
            startActivity(intent);
            limparAtividadeAtiva(true);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_PRESTADOR_FINALIZOU_OFFLINE"));
        } else {
            String msg = retornoBLL.getMessageOrDefault(getString(R.string.msg_maps_finalizar_viagem_erro_default));
            AppUtil.showAlertDialogOK(activity, msg);
        }
    }

    /**
     * Result of syncing pending offline finishes. Success shows a toast and broadcasts
     * ACTION_PRESTADOR_FINALIZOU_OFFLINE so the banner updates.
     */
    private void sincronizarFinalizarOfflineCallback(BoHelper.RetornoBLL retornoBLL) {
        LogUtil.d(TAG, "finalizarOfflineCallback");
        dismissProgressDialog();
        if (retornoBLL.isOk()) {
            Toast.makeText(activity, getString(R.string.msg_maps_finalizar_offline_sincronizado_sucesso), Toast.LENGTH_LONG).show();
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_PRESTADOR_FINALIZOU_OFFLINE"));
        } else {
            String msg = retornoBLL.getMensagem();
            // Erro com código 0: usar a mensagem padrão
            if (retornoBLL.getObjeto() != null) {
                try {
                    ErrorMessage objErrorMessage = (ErrorMessage) retornoBLL.getObjeto();
                    if (objErrorMessage != null && objErrorMessage.getCode() == 0){
                        msg = "";
                    }
                } catch (Exception e) {}
            }
            // An empty message, either from an ErrorMessage with code 0 or from the result itself,
            // falls back to the default text.
            String errorMessage = (msg.isEmpty() ? getString(R.string.msg_maps_finalizar_offline_sincronizando_erro_default) : msg);
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Online finish result. Success opens the finished-ride screen with the returned ride and the
     * ad model, then clears with a re-check.
     */
    private void finalizarOnlineCallback(BoHelper.RetornoBLL retornoBLL) {
        dismissProgressDialog();
        if (retornoBLL.isOk()) {
            objSolicitacaoPrestador = (SolicitacaoPrestador) retornoBLL.getObjeto();
            Intent intent = new Intent(activity, SolicitacaoOkActivity.class);
            intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
            intent.putExtra(ModelAnuncios.EXTRA_KEY, objModelAnuncios);
            startActivity(intent);
            limparAtividadeAtiva(true);
        } else {
            LogUtil.d(TAG, "finalizarOnlineCallback: onError: " + retornoBLL.getMensagem());
            // The offline finish is offered only for ordinary rides, when the status code is 999
            // and UTILIZA_FINALIZAR_OFFLINE is on; every other failure shows the message.
            if (!flagDevolucao && !flagVenda && retornoBLL.getStatusCode() == 999 && sharedPreferences.getBoolean("UTILIZA_FINALIZAR_OFFLINE", false)) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.msg_maps_finalizar_viagem_erro_pergunta_finalizar_offline)
                        .setPositiveButton(R.string.msg_maps_finalizar_viagem_erro_pergunta_finalizar_offline_dialog_sim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finalizarOffline();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancelar, null)
                        .show();
            } else {
                String msg = retornoBLL.getMessageOrDefault(getString(R.string.msg_maps_finalizar_viagem_erro_default));
                AppUtil.showAlertDialogOK(activity, msg);
            }
        }
    }

}
