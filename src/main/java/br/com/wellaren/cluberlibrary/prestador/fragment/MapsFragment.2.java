package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.service.VerificarUsuarioService;
import br.com.wellaren.cluberlibrary.prestador.ui.ChatActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CodigoVerificadorActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.DevolucaoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaSolicitacaoAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.MacanetaActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoRealizarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoRealizarEntregaActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SuspensaoHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.VendaDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import com.ebanx.swipebtn.OnActiveListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = MapsFragment.class.getName();

    private Activity activity;

    private GoogleMap mMap;
    private int mapsStyleId;

    private Handler mHandler;
    private Runnable runnableGps = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "runnableGps");
            // Polls every mSecondsRefresh seconds, 1 by default, until the service has a location
            // and the map exists. The map is then started once and the polling stops.
            if (mService != null && mService.getLocation() != null && mMap != null) {
                iniciarMapa();
                mHandler.removeCallbacks(runnableGps);
            } else {
                mHandler.postDelayed(this, mSecondsRefresh * 1000);
            }
        }
    };
    private Runnable runnableSolicitacaoStatus = new Runnable() {
        @Override
        public void run() {
            // Does nothing when there is no active request, which ends the status polling loop.
            if (objSolicitacaoPrestador != null) {
                long solicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Solicitacoes";
                Map<String, String> params = new HashMap<>();
                params.put("prestadorID", String.valueOf(usuarioId));
                params.put("acompOuHist", "");
                params.put("solicitacaoID", String.valueOf(solicitacaoID));
                params.put("devolucao", String.valueOf(flagDevolucao));
                params.put("venda", String.valueOf(flagVenda));
                VolleyController.getInstance(activity).makeRequest(0, url, params,
                        solicitacaoStatusVolleyCallback, TAG, "SOLICITACAO_STATUS");
            }
        }
    };
    private Runnable runnableTarifaDinamica = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "runnableTarifaDinamica");
            // Without a location the dynamic fare check is not dropped; it is retried after the
            // default interval.
            if (mService != null && mService.getLocation() != null) {
                Location location = mService.getLocation();
                tarifaDinamica(location.getLatitude(),
                        location.getLongitude());
            } else {
                callRunnableTarifaDinamica(AppConfig.Defaults.TEMPO_PRESTADOR_TABELA_DINAMICA);
            }
        }
    };

    private int mSecondsRefresh = 1;
    private int mSecondsRefreshSolicitacao = 10;

    private ProgressBar progressHeader;
    private TextView textGpsImpreciso;
    private TextView textMsgAlerta;
    private TextView textMsgAlertaSuspensao;
    private FloatingActionButton btnAbrirGps;
    private FloatingActionButton btnSeguranca;
    private Button btnProxima;
    private Button btnRecentralizarPrestador;

    private SharedPreferences sharedPreferences;

    private long usuarioId;
    private long solicitacaoId;
    private boolean flagDevolucao;
    private boolean flagVenda;
    private SolicitacaoPrestador objSolicitacaoPrestador;
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega;

    // A reference to the service used to get location updates.
    private GpsServiceBind mService;
    // Tracks the bound state of the service.
    private boolean mBound = false;

    private boolean mIsRunning = false;
    private boolean mVerificarAtividade = false;
    private final boolean mIsMarkerPrestador = true;

    private boolean navigationAnimationInProgress = false;

    private long mLastGpsTimeMillis;
    private Polyline polyline;
    private Marker markerPrestador;
    private boolean validarCodigo = true;
    private int qtdeErros;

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

    private CompoundButton.OnCheckedChangeListener switchCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ativarDesativarFeminino(checked, true);
        }
    };

    private View.OnClickListener btnLocationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mMap != null && mBound) {
                Location location = mService.getLocation();
                if (location != null) {
                    // With no active request, the camera goes back to north-up with no tilt;
                    // during a request only the position and zoom change.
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
            SegurancaDialogFragment dialog = SegurancaDialogFragment.newInstance(mapsStyleId);
            dialog.setTargetFragment(MapsFragment.this,
                    0);
            dialog.show(getFragmentManager(), "SegurancaDialogFragment");
        }
    };

    private View.OnClickListener btnInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (flagDevolucao) {
                Intent i = new Intent(activity, DevolucaoDetalheActivity.class);
                i.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                startActivityForResult(i,
                        1001);
            } else if (flagVenda) {
                Intent i = new Intent(activity, VendaDetalheActivity.class);
                i.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                startActivityForResult(i,
                        1001);
            } else {
                Intent i = new Intent(activity, SolicitacaoAndamentoDetalheActivity.class);
                i.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                startActivityForResult(i,
                        1001);
            }
        }
    };

    private View.OnClickListener btnProximaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(activity, SolicitacaoAndamentoDetalheActivity.class);
            startActivityForResult(i,
                    1001);
        }
    };

    private View.OnClickListener btnEncontrarPassageiroClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnAbrirGps.callOnClick();
        }
    };

    private OnActiveListener btnChegouActiveListener = new OnActiveListener() {
        @Override
        public void onActive() {
            if (objSolicitacaoPrestador.getObjSolicitacao().isPausado()) {
                solicitacaoEsperaSolicitacao(true);
            } else {
                Destino destino = objSolicitacaoPrestador.getNextDestino();
                chegou(destino);
            }
        }
    };

    private OnActiveListener btnAcaoActiveListener = new OnActiveListener() {
        @Override
        public void onActive() {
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
                        // Comes out true only when the stored flag is set and
                        // getExigeCodigoVerificador() equals 2; in every other case it is false.
                        i.putExtra("EXTRA_CODIGO_VERIFICADOR_SELECIONAR", selecionar && objSolicitacaoPrestador.getExigeCodigoVerificador() != 2 ? false : selecionar);
                        startActivityForResult(i,
                                1002);

                        // Cleared after launching, so preselection applies to one opening only.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("ATIVO_SELECIONA_CODIGO", false);
                        editor.commit();
                    } else {
                        iniciarViagem();
                    }
                }
            } else if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                if (objSolicitacaoPrestador.getObjSolicitacao().isPausado()) {
                    solicitacaoEsperaSolicitacao(true);
                } else {
                    // A trip with no destination list is finished with a null destination.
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
            if (objSolicitacaoPrestador != null) {
                // A trip in progress without destinations has no target to navigate to, so the
                // maps app is opened at the driver's own position.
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
            // Zero ids are sent when nothing is active; deliveries also send their destination id
            // and type 4.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    AppUtil.openWebView(activity, 1);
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
            Intent i = new Intent("ACTION_ABRIR_NAV_ITEM");
            i.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_dashboard);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        }
    };

    private View.OnClickListener btnMacanetaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            Toast.makeText(activity, R.string.maps_btn_dinamica, Toast.LENGTH_LONG).show();
            // Uses the camera centre, not the GPS position, so the driver can check fares where
            // the map is looking.
            LatLng latLng = mMap.getCameraPosition().target;
            tarifaDinamica(latLng.latitude,
                    latLng.longitude);
        }
    };


    // SolicitacaoAndamentoEntrega actions

    private View.OnClickListener btnEntregaInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (objSolicitacaoAndamentoEntrega.isColeta()) {
                Intent i = new Intent(activity, EntregaSolicitacaoAndamentoDetalheActivity.class);
                i.putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, objSolicitacaoAndamentoEntrega);
                startActivityForResult(i,
                        1001);
            } else {
                Intent i = new Intent(activity, EntregaAndamentoDetalheActivity.class);
                // Delivery details always use the first destination of the list.
                DestinoMercadoria destinoMercadoria = objSolicitacaoAndamentoEntrega.getLstDestino().get(0);
                destinoMercadoria.setObjFormaPagamento(objSolicitacaoAndamentoEntrega.getObjFormaPagamento());
                i.putExtra(DestinoMercadoria.EXTRA_KEY, destinoMercadoria);
                startActivityForResult(i,
                        1001);
            }
        }
    };

    private View.OnClickListener btnEntregaChegouClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i;
            if (objSolicitacaoAndamentoEntrega.isColeta()) {
                i = new Intent(activity, SolicitacaoRealizarActivity.class);
            } else {
                i = new Intent(activity, SolicitacaoRealizarEntregaActivity.class);
            }

            i.putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, objSolicitacaoAndamentoEntrega);
            startActivityForResult(i, 1001);
        }
    };

    private View.OnClickListener textMsgFinalizacaoOfflineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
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
            // Hiding the button turns automatic following back on in onUpdateLocation.
            btnRecentralizarPrestador.setVisibility(View.GONE);
            LatLng latLng = null;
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
            // With no active request or delivery, location updates are no longer needed, so the
            // listener removes itself.
            if (objSolicitacaoPrestador == null && objSolicitacaoAndamentoEntrega == null) {
                removeGpsListener();

                return;
            }

            if (location != null) {
                LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
                long currentTimeMillis = System.currentTimeMillis();
                // The first fix has no marker to compare against, so it is always accepted and
                // creates the marker.
                if (markerPrestador != null) {
                    // descarta posições que exigiriam mais de 50 m/s desde a última leitura
                    double segundosDesdeUltimaPos = ((currentTimeMillis - mLastGpsTimeMillis) / 1_000f);
                    double maxDistance = segundosDesdeUltimaPos * 50.0;
                    double distanceBetween = SphericalUtil.computeDistanceBetween(currentPosition, markerPrestador.getPosition());
                    if (distanceBetween > maxDistance) {
                        textGpsImpreciso.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        textGpsImpreciso.setVisibility(View.GONE);
                    }
                }

                // Updated only for accepted readings. After a rejected fix, the next check
                // measures from the last good one, so the allowed distance keeps growing until a
                // reading passes.
                mLastGpsTimeMillis = currentTimeMillis;

                float bearing = location.getBearing();
                // A bearing of 0 is taken to mean the fix carries no heading. The heading is then
                // worked out from the camera centre towards the new position.
                if (bearing == 0) {
                    bearing = AppUtil.bearingBetweenLocations(mMap.getCameraPosition().target, currentPosition);
                }

                // While a route is drawn, the marker is snapped to the nearest point on the route
                // instead of the raw GPS point.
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

                // Stops any running camera move first, so the follow animation below always starts
                // from the current frame.
                mMap.stopAnimation();
                // The camera only follows the driver when the recentre button is hidden, meaning
                // the user has not dragged the map. It also waits until the previous 500 ms
                // animation has finished or been cancelled, so moves do not pile up.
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

    private GoogleMap.CancelableCallback navigationCancelableCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
            // The flag is cleared on both finish and cancel; otherwise the camera would stop
            // following after the first interrupted move.
            navigationAnimationInProgress = false;
        }

        @Override
        public void onCancel() {
            navigationAnimationInProgress = false;
        }
    };

    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int i) {
            // Only a user gesture shows the recentre button. Moves made by the code must not turn
            // off following.
            if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                btnRecentralizarPrestador.setVisibility(View.VISIBLE);
            }
        }
    };

    private BroadcastReceiver mAtualizarReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mAtualizarReceiver: " + intent.getAction());
            if (intent.getAction().equals("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO")) {
                btnAtivarDesativar();
                showServicoFeminino();
            } else if (intent.getAction().equals("ACTION_PRESTADOR_STATUS")) {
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

                if (objPrestador.getStatusPrestadorID() == 4) {
                    textMsgAlertaSuspensao.setText(R.string.msg_navigation_usuario_suspenso_punicao_temporaria);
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
                boolean suspensao = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
                boolean periodicidade = sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false);
                tratarSuspensaoPunicaoPeriodicidadeExpirado(suspensao, periodicidade);
            } else if (intent.getAction().equals("ACTION_PRESTADOR_FINALIZOU_OFFLINE")) {
                verificarFinalizacaoOffline();
                btnMacanetaShow();
            }
        }
    };

    private BroadcastReceiver mIniciarEmbarqueReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mIniciarEmbarqueReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_INICIAR_EMBARQUE")) {
                // If the fragment is not running, the check is remembered in mVerificarAtividade
                // instead of running now.
                if (mIsRunning) {
                    verificarAtividade();
                } else {
                    mVerificarAtividade = true;
                }
            }
        }
    };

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

    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mStatusReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_ATUALIZAR_SOLICITACAO_CANCELADO")) {
                limparAtividadeAtiva(true);
            }
        }
    };

    private BroadcastReceiver mConfigSistemaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mConfigSistemaReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_CONFIG_SISTEMA")) {
                showServicoFeminino();
                showBtnTarifaDinamica();

                // When dynamic fares are turned off, the pending check is cancelled; when on, a
                // check starts at once if a location exists.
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

    private BroadcastReceiver mSegurancaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mConfigSistemaReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_EMERGENCIA_OK")) {
                btnSeguranca.setImageResource(R.drawable.ic_security_gray_24dp);
            }
        }
    };

    private ModelAnuncios objModelAnuncios;

    private BroadcastReceiver mAnuncioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mAnuncioReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_ANUNCIO_GET")) {
                objModelAnuncios = (ModelAnuncios) intent.getSerializableExtra(ModelAnuncios.EXTRA_KEY);
            }
        }
    };

    private BroadcastReceiver mSolicitacaoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mSolicitacaoReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_ATUALIZAR_SOLICITACAO")) {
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
                if (mMap != null) {
                    customizeMaps();
                }
            } else if (intent.getAction().equals("ACTION_ANIMATION_BTN_ONLINE")) {
                customizeAnimatedButton();
            }
        }
    };

    private final int offSetTimerEspera = 5940;

    private VolleyCallback ativarDesativarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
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
            // Reverts the on/off switch to the stored state, passing false so the revert does not
            // send another request.
            ativarDesativar(!sharedPreferences.getBoolean("PRESTADOR_ATIVO", false), false);
            dismissProgressDialog();

            if (!TextUtils.isEmpty(error.getObj())) {
                try {
                    JSONObject json = new JSONObject(error.getObj());
                    // An error body containing VerificarUsuario triggers a separate check of the
                    // user.
                    if (json.has("VerificarUsuario")) {
                        VerificarUsuarioService.enqueueWork(activity, new Intent(activity, VerificarUsuarioService.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private VolleyCallback ativarDesativarFemininoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {

        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "ativarDesativarFemininoVolleyCallback: onError: " + error);
            Toast.makeText(activity, R.string.msg_maps_filtro_feminino_erro_default, Toast.LENGTH_LONG).show();
            // Reverts the women-only filter switch to the stored value without sending another
            // request.
            ativarDesativarFeminino(!sharedPreferences.getBoolean("FILTRO_FEMININO", false), false);
        }
    };

    private VolleyCallback solicitacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressHeader.setVisibility(View.GONE);

            if (result.has("SolicitacaoPrestador")) {
                JSONArray jsonArray = result.getJSONArray("SolicitacaoPrestador");
                if (jsonArray.length() == 0) {
                    limparAtividadeAtiva();
                    return;
                }

                JSONObject jsonObject = jsonArray.getJSONObject(0);
                objSolicitacaoPrestador = SolicitacaoPrestador.decodeJson(jsonObject.toString());


                if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                    changeViewsTipo();

                    // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                    mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                } else if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                    // tenta recuperar os destinos ja executados (Chegado)
                    final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
                    bllSolicitacao.buscarParametrosSolicitacaoDBRunnable(getContext(), solicitacaoId, new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs after an asynchronous step and may arrive after
                            // the fragment has closed, so no views are touched then.
                            if (isClosed()) return;

                            if (bllSolicitacao.getResultadoBLL().isOk()
                                    && bllSolicitacao.getResultadoBLL().getObjeto() != null
                                    && bllSolicitacao.getResultadoBLL().getObjeto() instanceof BoHelper.ParametrosSolicitacao
                                    && ((BoHelper.ParametrosSolicitacao) bllSolicitacao.getResultadoBLL().getObjeto()).getDestinos() != null) {
                                SolicitacaoPrestador objSolicitacaoPrestadorDb = SolicitacaoPrestador.fromParametrosSolicitacao((BoHelper.ParametrosSolicitacao) bllSolicitacao.getResultadoBLL().getObjeto());
                                if (objSolicitacaoPrestadorDb != null && objSolicitacaoPrestadorDb.getLstDestino() != null) {

                                    // só sincroniza se o trajeto não foi alterado
                                    if (objSolicitacaoPrestadorDb.getObjSolicitacao().getTrajetoAlterado() == objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado()) {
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
                                // When no usable local data exists, the request parameters are
                                // fetched again from the server instead.
                                bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), false, null);
                            }

                            sharedPreferences.edit().putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID()).commit();
                            changeViewsTipo();
                            // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                            mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                        }
                    });
                } else {
                    limparAtividadeAtiva(true);
                }
            } else if (result.has("SolicitacaoAndamentoEntrega")) {
                objSolicitacaoAndamentoEntrega = SolicitacaoAndamentoEntrega.decodeJson(result.getString("SolicitacaoAndamentoEntrega"));
                // A delivery stays active when it has a destination in progress (id above 0) or is
                // itself in progress; otherwise the active state is cleared.
                if ((objSolicitacaoAndamentoEntrega.getDestinoID() > 0 && objSolicitacaoAndamentoEntrega.isDestinoAndamento()) || objSolicitacaoAndamentoEntrega.isAndamento()) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("ATIVO_DESTINO_ID", objSolicitacaoAndamentoEntrega.getDestinoID());
                    editor.commit();
                    changeViewsTipo();
                } else {
                    limparAtividadeAtiva(true);
                }
            } else {
                limparAtividadeAtiva();
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "solicitacaoVolleyCallback: onError: " + error);
            // verifica se existe algum resultado no banco de dados
            final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
            // On network failure the local database is tried. Only a trip in progress is restored
            // from it; otherwise the user is offered a retry.
            bllSolicitacao.buscarParametrosSolicitacaoDBRunnable(getContext(), solicitacaoId, new Runnable() {
                @Override
                public void run() {
                    if (isClosed()) return;

                    progressHeader.setVisibility(View.GONE);
                    if (bllSolicitacao.getResultadoBLL().isOk()
                            && bllSolicitacao.getResultadoBLL().getObjeto() != null
                            && bllSolicitacao.getResultadoBLL().getObjeto() instanceof BoHelper.ParametrosSolicitacao) {
                        BoHelper.ParametrosSolicitacao parametrosSolicitacao = (BoHelper.ParametrosSolicitacao) bllSolicitacao.getResultadoBLL().getObjeto();
                        objSolicitacaoPrestador = SolicitacaoPrestador.fromParametrosSolicitacao(parametrosSolicitacao);
                    }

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

                // With several requests, one trip in progress beats one that is waiting. The first
                // waiting request found becomes the current one unless a trip appears, in which
                // case the waiting one is moved to the next-request slot.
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
                    if (objSolicitacaoPrestador != null) {
                        editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
                        editor.putString("ATIVO_SEGURO_PERIODO_ID", objSolicitacaoPrestador.getSeguroPeriodID());
                        // Marks that the next verification code screen may preselect its code. The
                        // flag is reset to false right after that screen is opened.
                        editor.putBoolean("ATIVO_SELECIONA_CODIGO", true);

                        if (objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                            editor.putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID());
                        }
                    }

                    if (proximaSolicitacaoPrestador != null) {
                        // The preference key ends in a space. Every read, write and removal here
                        // uses that exact string, so all of them must change together.
                        editor.putLong("ATIVO_PROXIMA_SOLICITACAO_ID ", proximaSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
                    }
                    editor.commit();
                    changeViewsTipo();
                    // loop para verificar status da solicitação, finalizado ou cancelado via servidor
                    mHandler.postDelayed(runnableSolicitacaoStatus, mSecondsRefreshSolicitacao * 1000);
                } else {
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
                        limparAtividadeAtiva(true);
                    }
                }

                // The "next" button is driven by the stored next-request id, where 0 or absent
                // means there is none.
                if (sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0) == 0) {
                    btnProxima.setVisibility(View.GONE);
                } else {
                    btnProxima.setVisibility(View.VISIBLE);
                }

                // tenta recuperar os destinos ja executados (Chegado)
                if (objSolicitacaoPrestador != null
                        && objSolicitacaoPrestador.getObjSolicitacao().isViagem()) {
                    BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
                    bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(),
                            objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(),
                            false,
                            null);
                }
            } else if (result.has("SolicitacaoAndamentoEntrega")) {
                objSolicitacaoAndamentoEntrega = SolicitacaoAndamentoEntrega.decodeJson(result.getString("SolicitacaoAndamentoEntrega"));
                // A delivery that cannot be decoded is treated as no activity.
                if (objSolicitacaoAndamentoEntrega == null) {
                    limparAtividadeAtiva();
                    return;
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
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
            // The trip start only needs a confirmation when the server returns this exact message.
            // The dialog cannot be cancelled, and iniciouViagem then runs only after OK; otherwise
            // it runs at once.
            if (result.has("StatusSolicitacaoID")
                    && result.get("StatusSolicitacaoID") instanceof JSONObject
                    && result.getJSONObject("StatusSolicitacaoID").has("Mensagem")
                    && result.getJSONObject("StatusSolicitacaoID").getString("Mensagem").equalsIgnoreCase("Solicitação Iniciada longe da origem")
                    ) {
                longeOrigem = true;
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
            showErrorToast(activity, error, getString(R.string.msg_maps_iniciar_viagem_erro_default));
        }
    };

    private VolleyCallback avisarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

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
            Gson gson = new Gson();
            ModelHeatMap objModel = gson.fromJson(result.getString("ModelHeatMap"), ModelHeatMap.class);
            // The next dynamic fare check is scheduled using the interval sent by the server,
            // before the heat map is drawn.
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

            JSONArray jsonArray = result.getJSONArray("SolicitacaoPrestador");
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            SolicitacaoPrestador objSolicitacaoPrestador = SolicitacaoPrestador.decodeJson(jsonObject.toString());

            processarStatus(objSolicitacaoPrestador);
        }

        @Override
        public void onError(ErrorMessage error) {
            // A failed status request still reschedules the poll; the loop only ends when
            // runnableSolicitacaoStatus finds no request.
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
            DbSolicitacaoEspera objSolicitacaoEspera = gson.fromJson(result.getString("SolicitacaoEspera"), DbSolicitacaoEspera.class);
            if (objSolicitacaoEspera != null) {
                if (objSolicitacaoPrestador != null) {
                    // The paused state is the inverse of Retoma in the server reply.
                    objSolicitacaoPrestador.setPausadoAux(!objSolicitacaoEspera.Retoma);

                    // reseta o tempo da pausa ao retomar
                    if (objSolicitacaoEspera.Retoma) {
                        objSolicitacaoPrestador.setSegundosPausadoEsperaAtual(0);
                        new BLLSolicitacao().insertSolicitacaoEsperaRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), objSolicitacaoEspera, null);
                    }
                } else if (objSolicitacaoAndamentoEntrega != null) {
                    objSolicitacaoAndamentoEntrega.setPausadoAux(!objSolicitacaoEspera.Retoma);
                }

                changeViewsTipo();
            }
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "solicitacaoEsperaVolleyCallback: onError: " + error);
            dismissProgressDialog();

            // The error text is chosen from the pause state at the time of failure, which is still
            // the state before the attempted change.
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
                    // The route result carries the id it was requested for. It is drawn only if
                    // that id still matches the current request or delivery, so a late reply for
                    // an older request is dropped.
                    long solicitacaoIdCallback = (long) params.get("EXTRA_SOLICITACAO_ID");
                    // -1 never matches a request id, so a route that arrives when nothing is
                    // active is ignored.
                    long solicitacaoId = -1;

                    if (objSolicitacaoPrestador != null) {
                        solicitacaoId = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
                    } else if (objSolicitacaoAndamentoEntrega != null) {
                        solicitacaoId = objSolicitacaoAndamentoEntrega.getSolicitacaoID();
                    }

                    // verifica se o id do parametro confere com o estado atual dos dados
                    if (solicitacaoId == solicitacaoIdCallback) {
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

    /**
     * Monitors the state of the connection to the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            mService = binder.getService();
            mBound = true;

            // The GPS listener is attached only when a request or delivery is already loaded when
            // the service connects.
            if (objSolicitacaoPrestador != null || objSolicitacaoAndamentoEntrega != null) {
                addGpsListener();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };
}
