package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.TooltipCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.AudioUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.PermissionUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.HashMap;
import java.util.Map;

public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = MapsFragment.class.getSimpleName();
    private Polyline polyline;
    private boolean flagDevolucao, flagVenda;
    private SharedPreferences sharedPreferences;

    //solicitacao
    private SolicitacaoPrestador objSolicitacaoPrestador;
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega;
    private Button btnViagemPausa, btnEncontrarPassageiro, btnMacaneta;
    private TextView textServico, textClienteNome;
    private ImageView imgCliente, imgNivelCliente;
    private SwipeButton btnChegou, btnAvisar, btnAcao;
    private FloatingActionButton btnSeguranca, btnLocalizacao, btnAbrirGps;
    private ImageButton btnChat;
    private TextView textObservacao, textFormaPagamento, textEndereco, textGpsImpreciso;
    private TextView textEntregaServico, textEntregaEndereco, textEntregaObservacao;
    private TextView textDestinoSteps, textValorPagamento;
    private ViewGroup viewDestinos;
    private ViewGroup layoutViagem, layoutEntrega, layoutChegouTimer, layoutAvisoEspera, layoutValorPagamento;
    private Button btnProxima;
    private VolleyCallback acompanharVolleyCallback, iniciarVolleyCallback;
    private Marker marker, markerPrestador;
    private long usuarioId;
    private Handler mHandler;
    private Runnable runnableSolicitacaoStatus;
    private Activity activity;
    private GoogleMap mMap;
    private GpsServiceBind mService;
    private boolean mBound = false;

    /**
     * The handle button is hidden while the server reports which requests this provider has in
     * progress.
     */
    private void verificarAcompanhar() {
        btnMacaneta.setVisibility(View.GONE);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/SolicitacoesAcompanhar";

        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));

        VolleyController userService = VolleyController.getInstance(activity);
        userService.makeRequest(Request.Method.GET, url, params, acompanharVolleyCallback, TAG, "SOLICITACAO_ACOMPANHAR");
    }

    /**
     * Each map object is removed and nulled, so repeated calls are harmless.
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
     * Keeps the current target and zoom but flattens bearing and tilt to 0.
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

    @SuppressWarnings("ConstantConditions")
    public void changeViewsTipo() {
        // Every call first clears markers and the polyline, then puts all views back to a neutral
        // state. Each branch below then turns on only what it needs, so the method can be called
        // again after any status change.
        if (mMap != null) {
            clearMapSolicitacao();
        }

        textDestinoSteps.setText(null);
        viewDestinos.setVisibility(View.GONE);
        btnAcao.setVisibility(View.VISIBLE);
        btnAvisar.setVisibility(View.GONE);
        btnEncontrarPassageiro.setVisibility(View.GONE);
        showAtivarDesativar(true);
        layoutChegouTimer.setVisibility(View.GONE);
        textGpsImpreciso.setVisibility(View.GONE);
        layoutAvisoEspera.setVisibility(View.GONE);

        // With no active request the map shows buildings and the my-location layer, the latter
        // only if location permission is granted. The request branches below turn both off again
        // and add their own listeners.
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
            // The badge is hidden whenever no drawable was set. This covers any level ID other
            // than 1 to 4.
            imgNivelCliente.setVisibility(imgNivelCliente.getDrawable() == null ? View.GONE : View.VISIBLE);

            sharedPreferences.edit().putString("ATIVO_SEGURO_PERIODO_ID", objSolicitacaoPrestador.getSeguroPeriodID()).commit();

            if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                btnViagemPausa.setVisibility(View.GONE);
                textEndereco.setText(objSolicitacaoPrestador.getObjSolicitacao().getOrigemEndereco());
                textObservacao.setText(objSolicitacaoPrestador.getObjSolicitacao().getOrigemObservacao());
                textFormaPagamento.setText(null);
                AppUtil.setVisibleTextView(textObservacao);
                textFormaPagamento.setVisibility(View.GONE);
                layoutValorPagamento.setVisibility(View.GONE);

                // The GPS send interval copied into TS_GPS_SERVIDOR depends on the phase. While
                // waiting it uses TS_GPS, during a trip or delivery it uses TS_GPS_EM_VIAGEM, and
                // after clearing it uses TS_GPS_DISPONIVEL_PRESTADOR.
                sharedPreferences.edit().putInt("TS_GPS_SERVIDOR", sharedPreferences.getInt("TS_GPS", AppConfig.Defaults.TS_GPS)).commit();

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
                btnViagemPausa.setVisibility(objSolicitacaoPrestador.isExibeEspera() ? View.VISIBLE : View.GONE);
                btnAcao.setText(getString(R.string.maps_btn_finalizar));

                sharedPreferences.edit().putInt("TS_GPS_SERVIDOR", sharedPreferences.getInt("TS_GPS_EM_VIAGEM", AppConfig.Defaults.TS_GPS)).commit();

                // With no destinations there is no address to show, so the camera is recentred on
                // the provider instead.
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

                    // Stops before the last destination show the "arrived" swipe and a step
                    // counter in place of the action button. For example, sequence 2 of 3
                    // destinations fills maps_destino_steps with 2 and 3.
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
                layoutValorPagamento.setVisibility(objSolicitacaoPrestador.isExibirValor() && objSolicitacaoPrestador.isValorVisivelAndamento() ? View.VISIBLE : View.GONE);
                textValorPagamento.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
                showBtnPausarRetomar();
            }

            addGpsListener();
            if (mMap != null) {
                addMapsListener();

                mMap.setBuildingsEnabled(false);
                mMap.setMyLocationEnabled(false);
            }

            // Markers and the route are drawn only when there is a point to target, either a
            // destination or the origin while waiting.
            if (!objSolicitacaoPrestador.getLstDestino().isEmpty() || objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                changeMarker();

                listarPolyline();
            }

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

        // urlLocationParams begins with "&", so it must be appended after this query string.
        url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

        url += urlLocationParams();

        @SuppressWarnings("CollectionWithoutInitialCapacity")
        Map<String, String> params = new HashMap<>();

        VolleyController userService = VolleyController.getInstance(activity);
        userService.makeRequest(Request.Method.POST, url, params, iniciarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**
     * The status is updated locally before changeViewsTipo so that the redraw uses the new state.
     * ATIVO_DESTINO_ID is stored first so that the next destination is already persisted.
     */
    private void iniciouViagem() {
        final BLLSolicitacao bllSolicitacao;
        objSolicitacaoPrestador.getObjSolicitacao().setStatusSolicitacaoID(3);

        sharedPreferences.edit().putLong("ATIVO_DESTINO_ID", objSolicitacaoPrestador.getNextDestinoID()).commit();

        changeViewsTipo();

        // The external route is opened automatically only when the setting is on and APP_MAPA_APP
        // is off.
        if (sharedPreferences.getBoolean("ABRIR_ROTA_AUTOMATICO", AppConfig.Defaults.ABRIR_ROTA_AUTOMATICO)) {
            if (!sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP)) {
                btnAbrirGps.callOnClick();
            }
        }

        bllSolicitacao = new BLLSolicitacao();
        bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), true, null);
    }

    /**
     * Location is sent as empty strings when the GPS service is not bound or has no fix yet. The
     * arrival is recorded through the offline path.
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
                // The callback may run after the fragment has closed, so it returns before
                // touching views.
                if (isClosed()) return;

                chegouCallback(bllSolicitacao.getResultadoBLL());
            }
        });
    }

    private void chegouCallback(BoHelper.RetornoBLL retornoBLL) {
        dismissProgressDialog();

        if (retornoBLL.isOk()) {
            // The current destination is marked as reached before ATIVO_DESTINO_ID is read, so
            // getNextDestinoID returns the following stop.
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
            // The message from the result is used when present, otherwise the default arrival
            // error text.
            String mensagem = retornoBLL.getMessageOrDefault(getString(R.string.msg_maps_solicitacao_chegou_parada_erro_default));
            AppUtil.showAlertDialogOK(activity, mensagem);
        }
    }

    /**
     * @param objDestino Pode ser null
     */
    private void finalizarViagem(final Destino objDestino) {
        showProgressDialog(activity, "", getString(R.string.msg_maps_finalizar_viagem_processando), true);

        // A null destination is sent as destinoID 0.
        long destinoID = objDestino == null ? 0 : objDestino.getDestinoID();

        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        bllSolicitacao.finalizarViagemOnlineRunnable(getContext(), objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), destinoID, locationParams(), new Runnable() {
            @Override
            public void run() {
                // The callback is skipped if the fragment closed while the request was running.
                if (isClosed()) return;

                finalizarOnlineCallback(bllSolicitacao.getResultadoBLL());
            }
        });
    }

    /**
     * Both requests are nulled before changeViewsTipo so that it takes its final branch: it hides
     * the trip and delivery layouts, shows the idle controls and resets the camera. The status
     * runnable and GPS listener are removed first so nothing redraws a request that was just
     * cleared.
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
     * The active request ID is read before the editor removes ATIVO_SOLICITACAO_ID. It is still
     * needed for the chat-close broadcast and for deleting that request's audio.
     * flagVerificarNovaSolicitacao may be forced to true below when a queued request is promoted.
     */
    private void limparAtividadeAtiva(boolean flagVerificarNovaSolicitacao) {
        long solicitacaoID = sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0L);

        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        // Local request data is wiped only when the query succeeds and reports that no offline
        // finalization exists. If the query fails, or a finalization is still pending, the rows
        // are kept.
        bllSolicitacao.existeFinalizacaoOfflineRunnable(getContext(), new Runnable() {
            @Override
            public void run() {
                if (bllSolicitacao.getResultadoBLL().isOk() && !(boolean) bllSolicitacao.getResultadoBLL().getObjeto()) {
                    bllSolicitacao.deleteAllFromDBRunnable(getContext(), null);
                }
            }
        });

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

        editor.putInt("TS_GPS_SERVIDOR", sharedPreferences.getInt("TS_GPS_DISPONIVEL_PRESTADOR", AppConfig.Defaults.TS_GPS));

        // When a next request is queued, it becomes the active request and is checked right away.
        // Only the finished request's audio is deleted, and all other audio is kept.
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

        // The editor is committed before resetViews and verificarAtividade so that both read the
        // updated keys, including the promoted request ID.
        editor.commit();

        resetViews();

        if (flagVerificarNovaSolicitacao) {
            verificarAtividade();
        }
    }

    /**
     * Returns "&latitude=..&longitude=.." or "" when unbound or no fix. For example,
     * "&latitude=-23.5&longitude=-46.6".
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
     * Returns null when the service is unbound or has no location yet.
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
}
