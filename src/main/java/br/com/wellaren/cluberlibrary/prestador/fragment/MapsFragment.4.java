package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.location.DirectionsRequest;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.AlertaNotificacaoIndicadorService;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.service.VerificarFcmService;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.AnimatedButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.HashMap;
import java.util.Map;

public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG;

    private Activity activity;

    private SharedPreferences sharedPreferences;

    private GoogleMap mMap;
    private Marker marker;
    private BitmapDescriptor markerIcon;

    private GpsServiceBind mService;

    private long usuarioId;

    private AnimatedButton btnDesativar;
    private Button btnAtivar;
    private FloatingActionButton btnAtivarImg, btnDesativarImg;
    private Switch switchFiltroFeminino;
    private Button btnMacaneta;
    private Button btnRecentralizarPrestador;

    private ViewGroup layoutViagem, layoutEntrega, layoutValorPagamento;
    private ViewGroup layoutWindow;
    private CardView cardHeader;
    private TextView textClienteNome, textEndereco;
    private TextView labelValorPagamento, textValorPagamento;
    private TextView textFormaPagamento;
    private TextView textObservacao;
    private TextView textServico;
    private TextView textDestinoSteps, textEntregaEndereco, textEntregaObservacao, textEntregaServico;
    private TextView textChegouTimer;
    private TextView textMsgChegouTimer;
    private TextView textMsgFinalizacaoOffline;

    private ImageButton btnEntregaInfo;
    private ImageButton btnInfo;
    private ImageButton btnChat;

    private FloatingActionButton btnLocalizacao;
    private FloatingActionButton btnAbrirGps;
    private FloatingActionButton btnTarifaDinamica;
    private FloatingActionButton btnSeguranca;

    private ProgressBar progressHeader;

    private long solicitacaoId;
    private boolean flagDevolucao;
    private boolean flagVenda;
    private SolicitacaoPrestador objSolicitacaoPrestador; //rota
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega; //entrega

    private View.OnClickListener textMsgFinalizacaoOfflineClickListener;

    private CompoundButton.OnCheckedChangeListener switchCheckedChangeListener;

    private VolleyCallback ativarDesativarVolleyCallback;

    private VolleyCallback ativarDesativarFemininoVolleyCallback;

    private VolleyCallback solicitacaoVolleyCallback;

    private DirectionsRequest.DirectionsCallback directionsCallback;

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

    private void customizeAnimatedButton() {
        // sharedPreferences is loaded lazily here, because iniciarViews calls this first and then
        // reads preferences itself.
        if (sharedPreferences == null)
            sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());
        // Code "1" selects the colour animation and "2" the progress animation; any other stored
        // value, including the default, means no animation.
        String animationCode = sharedPreferences.getString("ANIMATION_BTN_ONLINE", AppConfig.Defaults.ANIMATION_BTN_ONLINE);
        AnimatedButton.AnimationType animationType;
        if (animationCode.equals("1")) animationType = AnimatedButton.AnimationType.COR;
        else if (animationCode.equals("2")) animationType = AnimatedButton.AnimationType.PROGRESSO;
        else animationType = AnimatedButton.AnimationType.NENHUM;
        btnDesativar.setAnimationType(animationType);
    }

    private void iniciarMapa() {
        // mService and mMap must both be ready; the location is used directly, so a null location
        // throws here.
        Location location = mService.getLocation();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Zoom level 15 centres the map on the provider before the active request is checked.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        verificarAtividade();
        // Dynamic pricing is queried only when the stored flag UTILIZA_TABELA_DINAMICA is true,
        // using the same location.
        if (sharedPreferences.getBoolean("UTILIZA_TABELA_DINAMICA", false))
            tarifaDinamica(location.getLatitude(), location.getLongitude());
    }

    /**
     * Everything tied to a request starts hidden; the later checks reveal what applies.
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
        // A suspension or an expired period takes precedence over the normal on/off state display.
        if (suspensaoPunicao || periodicidadeExpirado)
            tratarSuspensaoPunicaoPeriodicidadeExpirado(suspensaoPunicao, periodicidadeExpirado);
        else btnAtivarDesativar();
        // This runs whatever the outcome above, so the pending offline finalisation notice is
        // checked in both cases.
        verificarFinalizacaoOffline();
    }

    private void ativarDesativar(boolean flag, boolean enviarServidor) {
        // Going online requires GPS. If it is off, the user is offered the location settings
        // screen (request code 9876) and nothing is stored or sent; going offline skips this
        // check.
        if (flag && !AppUtil.isGpsOn(activity, true)) {
            new AlertDialog
                    .Builder(activity)
                    .setMessage(R.string.msg_dialog_gps_desligado)
                    .setPositiveButton(R.string.dialog_gps_desligado_sim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 9876);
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
        // commit() writes synchronously, so btnAtivarDesativar() on the next line reads the new
        // value. The local state changes before the server replies, and the request is sent only
        // when enviarServidor is true.
        sharedPreferences.edit().putBoolean("PRESTADOR_ATIVO", flag).commit();
        btnAtivarDesativar();
        if (enviarServidor) {
            // The server call is made through the URL query string; params stays empty. Method
            // code 2 is passed to VolleyController as in the other calls here.
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AtivarDesativar?prestadorID=" + usuarioId + "&ativo=" + flag;
            Map<String, String> params = new HashMap<>();
            showProgressDialog(activity, "", getString(R.string.msg_maps_disponivel_processando), true);
            VolleyController.getInstance(activity).makeRequest(2, url, params, ativarDesativarVolleyCallback, TAG, "PRESTADOR_ATIVAR_DESATIVAR");
        }
    }

    private void ativarDesativarFeminino(boolean flag, boolean enviarServidor) {
        // The filter is stored before any request, so the switch shows the new value even when
        // enviarServidor is false.
        sharedPreferences.edit().putBoolean("FILTRO_FEMININO", flag).commit();
        if (enviarServidor) {
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/FiltroFeminino?prestadorID=" + usuarioId + "&filtroFeminino=" + flag;
            Map<String, String> params = new HashMap<>();
            VolleyController.getInstance(activity).makeRequest(2, url, params, ativarDesativarFemininoVolleyCallback, TAG, "PRESTADOR_ATIVAR_DESATIVAR_FEMININO");
        }
    }

    private void btnAtivarDesativar() {
        boolean ativo = sharedPreferences.getBoolean("PRESTADOR_ATIVO", false);
        boolean filtroFeminino = sharedPreferences.getBoolean("FILTRO_FEMININO", false);
        boolean suspensaoPunicao = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
        // While a suspension is stored, the on/off buttons, the switch and the action bar colour
        // are left untouched.
        if (!suspensaoPunicao) {
            if (ativo) {
                btnAtivarImg.hide();
                btnAtivar.setVisibility(View.GONE);
                btnDesativarImg.show();
                btnDesativar.setVisibility(View.VISIBLE);
                // Going online queues the FCM check and the notification indicator alert services;
                // this runs on every refresh while active, not only on the change.
                VerificarFcmService.enqueueWork(activity, new Intent(activity, VerificarFcmService.class));
                AlertaNotificacaoIndicadorService.enqueueWork(activity, new Intent(activity, AlertaNotificacaoIndicadorService.class));
            } else {
                btnAtivarImg.show();
                btnAtivar.setVisibility(View.VISIBLE);
                btnDesativarImg.hide();
                btnDesativar.setVisibility(View.GONE);
            }
            // The listener is detached before setChecked and reattached after, so syncing the
            // switch from stored state does not fire switchCheckedChangeListener and send the
            // filter back to the server.
            switchFiltroFeminino.setOnCheckedChangeListener(null);
            switchFiltroFeminino.setChecked(filtroFeminino);
            switchFiltroFeminino.setOnCheckedChangeListener(switchCheckedChangeListener);
            if (AppConfig.Defaults.NAVIGATION_BAR_COR_ON_OFF) {
                // The cast assumes the host is a NavigationActivity with an action bar; any
                // failure is printed and only the colour change is skipped.
                try {
                    ((NavigationActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ativo ? R.color.nav_bar_on : R.color.nav_bar_off)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void changeMarker() {
        // When no route is held (objSolicitacaoPrestador is null), objSolicitacaoAndamentoEntrega
        // must be set, or this throws a NullPointerException; the route's next stop takes priority
        // over the delivery point.
        changeMarker(objSolicitacaoPrestador != null ? objSolicitacaoPrestador.getNextLatLng() : objSolicitacaoAndamentoEntrega.getLatLng());
    }

    private void changeMarker(LatLng latLng) {
        // The first call creates the marker and sets the custom icon if one is loaded; later calls
        // only move it, so only one destination marker exists.
        if (marker == null) {
            marker = mMap.addMarker(new MarkerOptions().position(latLng));
            if (markerIcon != null) marker.setIcon(markerIcon);
        } else {
            marker.setPosition(latLng);
        }
    }

    private void listarPolyline() {
        LatLng latLngPrestador, latLngDestino;
        Location location = mService.getLocation();
        latLngPrestador = new LatLng(location.getLatitude(), location.getLongitude());
        final long solicitacaoID;
        int typeDirections;
        if (objSolicitacaoPrestador != null) {
            latLngDestino = objSolicitacaoPrestador.getNextLatLng();
            // The stored simulated route is drawn only for a trip, when it is non-empty and the
            // next stop is not a return leg. If drawing it throws, the exception is printed and
            // the code falls through to request directions instead.
            if (objSolicitacaoPrestador.getObjSolicitacao().isViagem() && !TextUtils.isEmpty(objSolicitacaoPrestador.getRotaSimulacao()) && !objSolicitacaoPrestador.getNextDestino().isDestinoRetorno()) {
                try {
                    printPolyline(objSolicitacaoPrestador.getRotaSimulacao(), latLngDestino);
                    // The return skips the directions request, since the simulated route has
                    // already been drawn.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            solicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
            // The directions type depends on state: 2 while the request is waiting, 3 otherwise,
            // and 5 for a delivery in progress.
            typeDirections = objSolicitacaoPrestador.getObjSolicitacao().isAguardando() ? 2 : 3;
        } else {
            latLngDestino = objSolicitacaoAndamentoEntrega.getLatLng();
            solicitacaoID = objSolicitacaoAndamentoEntrega.getSolicitacaoID();
            typeDirections = 5;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("EXTRA_SOLICITACAO_ID", solicitacaoID);
        DirectionsRequest.getDirections(activity, TAG, latLngPrestador, latLngDestino, directionsCallback, params, typeDirections);
    }

    public void verificarAtividade() {
        hideAlerta();
        progressHeader.setVisibility(View.VISIBLE);
        solicitacaoId = sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0);
        flagDevolucao = sharedPreferences.getBoolean("ATIVO_DEVOLUCAO", false);
        flagVenda = sharedPreferences.getBoolean("ATIVO_VENDA", false);
        // An id of 0 (the default) means no active request is stored; otherwise the request is
        // fetched from the server with the stored return and sale flags.
        if (solicitacaoId > 0) {
            consultarSolicitacao();
        } else {
            final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
            bllSolicitacao.existeFinalizacaoOfflineRunnable(getActivity(), new Runnable() {
                @Override
                public void run() {
                    // The check completes asynchronously, so the views are not touched if the
                    // fragment has already closed.
                    if (isClosed()) return;
                    // A pending offline finalisation takes priority: the notice becomes clickable
                    // and the stored active request is cleared. Otherwise the notice is removed
                    // and tracking is checked.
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
        // Previous request panels are hidden while loading, so stale data is not shown before
        // solicitacaoVolleyCallback handles the reply.
        progressHeader.setVisibility(View.VISIBLE);
        layoutViagem.setVisibility(View.GONE);
        layoutEntrega.setVisibility(View.GONE);
        btnMacaneta.setVisibility(View.GONE);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Solicitacoes";
        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));
        // acompOuHist is sent empty; solicitacaoID narrows the query to the active request.
        params.put("acompOuHist", "");
        params.put("solicitacaoID", String.valueOf(solicitacaoId));
        params.put("devolucao", String.valueOf(flagDevolucao));
        params.put("venda", String.valueOf(flagVenda));
        VolleyController.getInstance(activity).makeRequest(0, url, params, solicitacaoVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_CONSULTAR");
    }

}
