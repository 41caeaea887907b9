package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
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
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.location.DirectionsRequest;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.view.AnimatedButton;
import com.ebanx.swipebtn.OnActiveListener;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.List;

/**
 * The GoogleMap instance reaches this fragment through the OnMapReadyCallback contract, so
 * map-dependent fields stay unset until that callback has run.
 */
public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Kept as a field despite the lint hint that it could be local; the suppression silences only
     * that inspection.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private SharedPreferences sharedPreferences;
    private Activity activity;

    private GpsServiceBind mService;
    private boolean mBound;
    private long usuarioId;
    private GoogleMap mMap;
    private BitmapDescriptor markerIcon;
    private Marker marker;
    private Marker markerPrestador;
    /**
     * Final, so the value is fixed once the instance is built and cannot be switched for the
     * lifetime of the fragment.
     */
    private final boolean mIsMarkerPrestador;
    private SolicitacaoPrestador objSolicitacaoPrestador;
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega;
    private long solicitacaoId;
    /**
     * Final like the marker flag above, so any change to the wait-timer offset needs a new
     * fragment instance.
     */
    private final int offSetTimerEspera;
    private ModelAnuncios objModelAnuncios;

    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener;
    private List<Circle> listCircles;
    private List<Marker> listCirclesMarkers;
    private Polyline polyline;
    private Handler mHandler;

    private boolean flagDevolucao;
    private boolean flagVenda;
    private long mLastGpsTimeMillis;
    private SwipeButton btnChegou;
    private AnimatedButton btnDesativar;
    private CountDownTimer countDownTimer;
    private FloatingActionButton btnTarifaDinamica;
    private ImageButton btnChat;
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
    private Runnable runnableSolicitacaoStatus;
    private Runnable runnableTarifaDinamica;
    private VolleyCallback ativarDesativarVolleyCallback;
    private VolleyCallback ativarDesativarFemininoVolleyCallback;
    private VolleyCallback solicitacaoVolleyCallback;
    private VolleyCallback acompanharVolleyCallback;
    private VolleyCallback iniciarVolleyCallback;
    private VolleyCallback avisarVolleyCallback;
    private VolleyCallback tarifaDinamicaVolleyCallback;
    private VolleyCallback solicitacaoStatusVolleyCallback;
    private VolleyCallback solicitacaoEsperaVolleyCallback;
    private DirectionsRequest.DirectionsCallback directionsCallback;
    private int mapsStyleId;
    private boolean navigationAnimationInProgress;
    private GoogleMap.CancelableCallback navigationCancelableCallback;
    private boolean mIsRunning; //Atividade aberta.
    private boolean mVerificarAtividade;
    private SupportMapFragment mapFragment;
    private TextView textGpsImpreciso;
    private TextView textIgnoringBatteryOptimizations;
    private TextView textMsgAlertaSuspensao;
    private TextView textMsgAlerta;
    private TextView textMsgFinalizacaoOffline;
    private ImageButton btnInfo;
    private View.OnClickListener btnInfoClickListener;
    private View.OnClickListener btnProximaClickListener;
    private View.OnClickListener btnEncontrarPassageiroClickListener;
    private boolean validarCodigo;
    private OnActiveListener btnChegouActiveListener;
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
    private int qtdeErros;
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
    private View.OnClickListener btnAtivarClickListener;
    private View.OnClickListener btnDesativarClickListener;
    private CompoundButton.OnCheckedChangeListener switchCheckedChangeListener;
    private View.OnClickListener btnLocationClickListener;
    private View.OnClickListener btnSegurancaClickListener;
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
    private View.OnClickListener textMsgFinalizacaoOfflineClickListener;
    private View.OnClickListener btnRecentralizarPrestadorClickListener;
    private View.OnClickListener btnEntregaPausaClickListener;
    private View.OnClickListener btnViagemPausaClickListener;
    private GpsServiceBind.GpsServiceBindListener gpsServiceBindListener;
    private ServiceConnection mConnection;

    /**
     * Derived from the class name, so the log tag reads "MapsFragment" and changes if the class is
     * renamed.
     */
    private static final String TAG = MapsFragment.class.getSimpleName();
    private int mSecondsRefresh;
    private int mSecondsRefreshSolicitacao;

    /**
     * Each extra key's value is identical to its constant name, so senders and receivers must use
     * the same literal or share these constants.
     */
    public static final String EXTRA_CANCELADO = "EXTRA_CANCELADO";
    public static final String EXTRA_SUSPENSO = "EXTRA_SUSPENSO";
    public static final String EXTRA_PAROU = "EXTRA_PAROU";

    /**
     * Request codes must stay distinct from each other, from REQUEST_CODIGO_VERIFICADOR and from
     * the settings code, so results can be routed by code alone.
     */
    public static final int REQUEST_SOLICITACAO = 1001;
    public static final int REQUEST_CODIGO_VERIFICADOR = 1002;

    /**
     * Kept numerically far from the 1001 and 1002 request codes so a return from the location
     * settings screen is never mistaken for a request result.
     */
    public static final int ACTION_LOCATION_SOURCE_SETTINGS_REQUEST_CODE = 9876;

}
