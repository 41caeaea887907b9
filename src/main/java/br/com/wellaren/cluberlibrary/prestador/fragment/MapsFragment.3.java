package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.util.AlarmUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.PermissionUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.AnimatedButton;
import com.ebanx.swipebtn.OnActiveListener;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.Calendar;

/**
 * Map screen for the provider: it binds the header, trip, delivery and on/off controls, and reacts
 * to local broadcasts about status, requests, config and map style.
 */
public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = MapsFragment.class.getSimpleName();
    private Activity activity;
    private FloatingActionButton btnAbrirGps;
    private SwipeButton btnAcao;
    private Button btnAlerta;
    private Button btnAtivar;
    private FloatingActionButton btnAtivarImg;
    private SwipeButton btnAvisar;
    private ImageButton btnChat;
    private SwipeButton btnChegou;
    private AnimatedButton btnDesativar;
    private FloatingActionButton btnDesativarImg;
    private Button btnEncontrarPassageiro;
    private Button btnEntregaChegou;
    private ImageButton btnEntregaInfo;
    private Button btnEntregaPausa;
    private ImageButton btnInfo;
    private FloatingActionButton btnLocalizacao;
    private Button btnMacaneta;
    private Button btnProxima;
    private Button btnRecentralizarPrestador;
    private FloatingActionButton btnSeguranca;
    private FloatingActionButton btnTarifaDinamica;
    private Button btnViagemPausa;
    private ViewGroup cardAlerta;
    private CardView cardHeader;
    private ImageView imgCliente;
    private ImageView imgNivelCliente;
    private TextView labelValorPagamento;
    private ViewGroup layoutAvisoEspera;
    private ViewGroup layoutChegouTimer;
    private ViewGroup layoutEntrega;
    private ViewGroup layoutValorPagamento;
    private ViewGroup layoutViagem;
    private ViewGroup layoutWindow;
    private Handler mHandler;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private int mapsStyleId;
    private ModelAnuncios objModelAnuncios;
    private ProgressBar progressBarChegouTimer;
    private ProgressBar progressHeader;
    private SharedPreferences sharedPreferences;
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
    private TextView textGpsImpreciso;
    private TextView textIgnoringBatteryOptimizations;
    private TextView textMsgAlerta;
    private TextView textMsgAlertaSuspensao;
    private TextView textMsgChegouTimer;
    private TextView textMsgFinalizacaoOffline;
    private TextView textObservacao;
    private TextView textServico;
    private TextView textValorPagamento;
    private long usuarioId;
    private ViewGroup viewBtn;
    private ViewGroup viewBtnOnOff;
    private ViewGroup viewBtnOnOffText;
    private ViewGroup viewDestinos;
    private ViewGroup viewFiltroFeminino;
    private int mSecondsRefresh;
    private View.OnClickListener btnAtivarClickListener;
    private View.OnClickListener btnDesativarClickListener;
    private CompoundButton.OnCheckedChangeListener switchCheckedChangeListener;
    private View.OnClickListener btnLocationClickListener;
    private View.OnClickListener btnSegurancaClickListener;
    private View.OnClickListener btnInfoClickListener;
    private View.OnClickListener btnProximaClickListener;
    private View.OnClickListener btnEncontrarPassageiroClickListener;
    private OnActiveListener btnChegouActiveListener;
    private OnActiveListener btnAcaoActiveListener;
    private OnActiveListener btnAvisarActiveListener;
    private View.OnClickListener btnAbrirGpsClickListener;
    private View.OnClickListener btnChatClickListener;
    private View.OnClickListener textIgnoringBatteryOptimizationsClickListener;
    private View.OnClickListener textMsgAlertaSuspensaoClickListener;
    private View.OnClickListener textMsgAlertaDashboardClickListener;
    private View.OnClickListener btnMacanetaClickListener;
    private View.OnClickListener btnTarifaDinamicaClickListener;
    private View.OnClickListener btnEntregaInfoClickListener;
    private View.OnClickListener btnEntregaChegouClickListener;
    private View.OnClickListener btnRecentralizarPrestadorClickListener;
    private View.OnClickListener btnEntregaPausaClickListener;
    private View.OnClickListener btnViagemPausaClickListener;
    private BroadcastReceiver mAtualizarReceiver;
    private BroadcastReceiver mIniciarEmbarqueReceiver;
    private BroadcastReceiver mProximaSolicitacao;
    private BroadcastReceiver mStatusReceiver;
    private BroadcastReceiver mConfigSistemaReceiver;
    private BroadcastReceiver mSegurancaReceiver;
    private BroadcastReceiver mAnuncioReceiver;
    private BroadcastReceiver mSolicitacaoReceiver;
    private BroadcastReceiver mMapsStyleReceiver;
    private Runnable runnableGps;

    /**
     * Factory that passes the ad model through the arguments Bundle, so the fragment can be
     * rebuilt by the system with the same data. ModelAnuncios must be Serializable for
     * putSerializable to accept it.
     */
    public static MapsFragment newInstance(ModelAnuncios objModelAnuncios) {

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
            // Arguments can be absent when the fragment is created without newInstance;
            // objModelAnuncios then stays null and later code must allow for that.
            objModelAnuncios = (ModelAnuncios) getArguments().getSerializable(ModelAnuncios.EXTRA_KEY);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Instantiates the layout XML into a View object
        final View view = inflater.inflate(R.layout.fragment_maps, container, false);

        activity = getActivity();
        // Preferences are fetched here because onCreateView runs after the fragment is attached,
        // so getActivity() is not null at this point.
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext());

        // Recupera o ID do usuário para usar posteriormente
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0L);

        // Recupera o mapa
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady, so mMap stays null until then. Code that runs
        // before the callback must not touch mMap.
        mapFragment.getMapAsync(this);

        // FRAGMENT WINDOW
        layoutWindow = (ViewGroup) view.findViewById(R.id.maps_window);

        // VIEW - HEADER
        cardHeader = (CardView) view.findViewById(R.id.maps_layout_header);
        textServico = (TextView) view.findViewById(R.id.maps_text_servico);
        textClienteNome = (TextView) view.findViewById(R.id.maps_text_cliente_nome);
        textEndereco = (TextView) view.findViewById(R.id.maps_text_endereco);
        textObservacao = (TextView) view.findViewById(R.id.maps_text_observacao);
        textFormaPagamento = (TextView) view.findViewById(R.id.maps_text_forma_pagamento);

        // VIEW - OPERACAO E GPS
        btnAtivarImg = (FloatingActionButton) view.findViewById(R.id.maps_btn_ativar_img);
        btnDesativarImg = (FloatingActionButton) view.findViewById(R.id.maps_btn_desativar_img);
        btnAtivar = (Button) view.findViewById(R.id.maps_btn_ativar);
        btnDesativar = (AnimatedButton) view.findViewById(R.id.maps_btn_desativar);
        btnLocalizacao = (FloatingActionButton) view.findViewById(R.id.maps_btn_localizacao);
        btnSeguranca = (FloatingActionButton) view.findViewById(R.id.maps_btn_seguranca);
        btnAbrirGps = (FloatingActionButton) view.findViewById(R.id.maps_btn_abrir_gps);
        btnInfo = (ImageButton) view.findViewById(R.id.maps_btn_info);
        btnViagemPausa = (Button) view.findViewById(R.id.maps_btn_viagem_pausa);

        // VIEW - BOTOES
        viewBtn = (ViewGroup) view.findViewById(R.id.maps_layout_btn);
        viewBtnOnOff = (ViewGroup) view.findViewById(R.id.maps_layout_btn_on);
        viewBtnOnOffText = (ViewGroup) view.findViewById(R.id.maps_layout_btn_on_off_text);
        btnChegou = (SwipeButton) view.findViewById(R.id.maps_btn_swipe_chegou);
        textDestinoSteps = (TextView) view.findViewById(R.id.maps_text_destino_steps);
        viewFiltroFeminino = (ViewGroup) view.findViewById(R.id.maps_layout_filtro_feminino);
        switchFiltroFeminino = (Switch) view.findViewById(R.id.maps_switch_filtro_feminino);
        btnProxima = (Button) view.findViewById(R.id.maps_btn_prox_viagem);
        textIgnoringBatteryOptimizations = (TextView) view.findViewById(R.id.maps_text_ignoring_battery_optimizations);
        textMsgAlerta = (TextView) view.findViewById(R.id.maps_text_msg_alerta);
        textMsgAlertaSuspensao = (TextView) view.findViewById(R.id.maps_text_msg_alerta_suspensao);
        textMsgFinalizacaoOffline = (TextView) view.findViewById(R.id.maps_text_msg_finalizacao_offline);
        btnMacaneta = (Button) view.findViewById(R.id.maps_btn_macaneta);
        btnTarifaDinamica = (FloatingActionButton) view.findViewById(R.id.maps_btn_tarifa_dinamica);
        imgNivelCliente = (ImageView) view.findViewById(R.id.maps_img_viagem_cliente_nivel);

        // VIEW - GROUP VIAGEM E ENTREGA
        layoutViagem = (ViewGroup) view.findViewById(R.id.maps_layout_viagem);
        layoutEntrega = (ViewGroup) view.findViewById(R.id.maps_layout_entrega);

        // VIEW - HEADER COM PROGRESSO E IMAGEM DO USUARIO
        progressHeader = (ProgressBar) view.findViewById(R.id.maps_progress_header);
        imgCliente = (ImageView) view.findViewById(R.id.maps_img_cliente);
        btnChat = (ImageButton) view.findViewById(R.id.maps_btn_chat);

        // VIEW - BOTÃO AVISAR
        btnAvisar = (SwipeButton) view.findViewById(R.id.maps_btn_swipe_avisar);

        // VIEW - LAYOUT DE DESTINOS COM MARGIN
        viewDestinos = (ViewGroup) view.findViewById(R.id.maps_layout_destinos);

        // VIEW - BOTAO AÇÃO
        btnAcao = (SwipeButton) view.findViewById(R.id.maps_btn_swipe_acao);

        // VIEW - BOTAO ENCONTRAR PASSAGEIRO
        btnEncontrarPassageiro = (Button) view.findViewById(R.id.maps_btn_encontrar_passageiro);

        // VIEWS - INFORMACOES DE ENTREGA
        btnEntregaInfo = (ImageButton) view.findViewById(R.id.maps_btn_entrega_info);
        textEntregaServico = (TextView) view.findViewById(R.id.maps_text_entrega_tipo);
        textEntregaEndereco = (TextView) view.findViewById(R.id.maps_text_entrega_endereco);
        textEntregaObservacao = (TextView) view.findViewById(R.id.maps_text_entrega_obs);
        btnEntregaChegou = (Button) view.findViewById(R.id.maps_btn_entrega_chegou);
        btnEntregaPausa = (Button) view.findViewById(R.id.maps_btn_entrega_pausa);

        // VIEW - CARD DE ALERTA
        cardAlerta = (ViewGroup) view.findViewById(R.id.maps_layout_card_alerta);
        textAlerta = (TextView) view.findViewById(R.id.maps_text_card_alerta);
        btnAlerta = (Button) view.findViewById(R.id.maps_btn_card_alerta);

        // VIEWS - TEMPO CHEGOU
        progressBarChegouTimer = (ProgressBar) view.findViewById(R.id.maps_progress_chegou_timer);
        textChegouTimer = (TextView) view.findViewById(R.id.maps_text_chegou_timer);
        textMsgChegouTimer = (TextView) view.findViewById(R.id.maps_text_msg_chegou_timer);
        layoutChegouTimer = (ViewGroup) view.findViewById(R.id.maps_layout_chegou_timer);

        // VIEW - RECENTRALIZAR GPS
        btnRecentralizarPrestador = (Button) view.findViewById(R.id.maps_btn_recentralizar_prestador);
        textGpsImpreciso = (TextView) view.findViewById(R.id.maps_text_gps_impreciso);

        // VIEW - Corrida em espera
        layoutAvisoEspera = (ViewGroup) view.findViewById(R.id.maps_layout_corrida_em_espera);

        // VIEW - Valor de recebimento (saldo) para o chegou
        layoutValorPagamento = view.findViewById(R.id.maps_layout_valor_pagamento);
        textValorPagamento = view.findViewById(R.id.maps_text_valor_pagamento);
        labelValorPagamento = view.findViewById(R.id.maps_label_valor_pagamento);

        // Inicia as views
        iniciarViews();

        // Eventos
        switchFiltroFeminino.setOnCheckedChangeListener(switchCheckedChangeListener);
        // The listener fields are expected to be assigned by iniciarViews() above. This block must
        // stay after that call, or each view gets a null listener and ignores taps.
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

        // The "next trip" button shows only when a stored next-request id exists. An id of 0
        // counts as no pending request.
        if (sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0L) == 0) {
            btnProxima.setVisibility(View.GONE);
        } else {
            btnProxima.setVisibility(View.VISIBLE);
        }

        // Agenda o runnable do GPS após mSecondsRefresh segundos
        mHandler = new Handler();
        // The GPS runnable first fires mSecondsRefresh seconds from now. For example, 30 gives a
        // delay of 30000 ms. This relies on mSecondsRefresh and runnableGps being set before this
        // line. With 0 the runnable is posted for immediate execution.
        mHandler.postDelayed(runnableGps, mSecondsRefresh * 1000);

        // Inicia o Broadcast
        IntentFilter filterAtualizar = new IntentFilter();
        filterAtualizar.addAction("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO");
        filterAtualizar.addAction("ACTION_PRESTADOR_STATUS");
        filterAtualizar.addAction("ACTION_PRESTADOR_SALDO_ULTRAPASSOU_LIMITE");
        filterAtualizar.addAction("ACTION_PRESTADOR_SALDO_POSITIVO");
        filterAtualizar.addAction("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS");
        filterAtualizar.addAction("ACTION_PRESTADOR_FINALIZOU_OFFLINE"); // Um evento para ouvir quando o prestador finalizar uma offline
        // All receivers are registered on the application context through LocalBroadcastManager,
        // so they only receive broadcasts sent inside this app. One receiver handles six actions,
        // so it has to branch on the action it gets.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAtualizarReceiver, filterAtualizar);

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

        // This filter is built with its single action in the constructor. It behaves the same as
        // the addAction form used above.
        IntentFilter filterAnuncio = new IntentFilter("ACTION_ANUNCIO_GET");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAnuncioReceiver, filterAnuncio);

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mSolicitacaoReceiver, new IntentFilter("ACTION_ATUALIZAR_SOLICITACAO"));

        IntentFilter filterMapsStyle = new IntentFilter();
        filterMapsStyle.addAction("ACTION_MAPS_STYLE");
        filterMapsStyle.addAction("ACTION_ANIMATION_BTN_ONLINE");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mMapsStyleReceiver, filterMapsStyle);

        // These run after the views are bound and the receivers are registered, so they can read
        // the current preferences and set the visibility of views that already exist.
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

        // mMap is stored before customizeMaps() because that method calls setMapStyle on it.
        mMap = googleMap;
        // The style is applied before the permission check, so the map is themed even when
        // location permission is missing.
        customizeMaps();

        // Without location permission the method stops here and the my-location layer is never
        // enabled. setMyLocationEnabled requires that permission.
        if (!PermissionUtil.checkLocationPermission(getActivity())) {
            return;
        }

        mMap.setMyLocationEnabled(true);
        // The built-in my-location button and map toolbar are turned off. The fragment provides
        // its own location and recenter buttons.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
    }

    /**
     * Chooses the day or night raw style from the "MAPS_STYLE" preference and the current hour,
     * applies it, and keeps the refresh alarm in step with the mode. The alarm exists only for
     * automatic mode.
     */
    private void customizeMaps() {

        try {
            // sharedPreferences may still be null if this is reached before onCreateView has set
            // it. It is loaded here from the activity context.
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

            // "2" always means day and "3" always means night. Any other value, including "1" or
            // an unknown one, falls through to the hour-based choice.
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

            // setMapStyle returns false when the JSON cannot be parsed. A missing raw resource
            // instead throws Resources.NotFoundException, which is caught below.
            success = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, mapsStyleId));

            if (!success) {
                LogUtil.e(TAG, "Style parsing failed.");
            } else {
                // The day/night flag is applied to the rest of the UI only when the map style was
                // accepted, so the two stay consistent.
                applyDayNight(mapsStyleId == R.raw.maps_style_noite);
            }

            // The alarm is scheduled only for mode "1", so the style can be rechecked as the hour
            // changes. Any other value cancels it. This means an unknown value uses the hour-based
            // style but gets no alarm.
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
}
