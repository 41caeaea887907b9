/*
 * Runs the main screen of the provider app: a navigation drawer whose items either swap a fragment
 * into content_frame or start another activity, with a header built from profile values in
 * SharedPreferences. On first creation it asks the server for the user's data, stores the result,
 * and updates the approval or suspension alert, the enabled menu group and the options menu. It
 * binds a GPS service just long enough to get one location, which leads to a geocode lookup, a
 * banner request and an ad job. Local broadcasts from elsewhere in the app refresh the header,
 * menu, approval state, ads, alert count, maintenance screen and logout. Fragment changes that
 * cannot be committed yet are stored as a pending bundle and replayed in onPostResume.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.fragment.AgendamentoFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.DashboardFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.DevolucaoTabFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.EntregaAcompanharColetaFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.EntregaAcompanharEntregaFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.EntregaHistoricoTabFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.EntregaSolicitacaoDescarregarFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.HistoricoFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.ManutencaoFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.ParceriaTabFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.VendaTabFragment;
import br.com.wellaren.cluberlibrary.prestador.location.Geocode;
import br.com.wellaren.cluberlibrary.prestador.location.GeocodeRequest;
import br.com.wellaren.cluberlibrary.prestador.location.GeocodeSearch;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.AlertaNotificacaoIndicadorService;
import br.com.wellaren.cluberlibrary.prestador.service.AnuncioService;
import br.com.wellaren.cluberlibrary.prestador.service.ConfigMapsApiService;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.PermissionUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.AnuncioView;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the drawer's item listener. Every drawer tap goes through onNavigationItemSelected into
 * displaySelectedScreen, with the maintenance guard switched on.
 */
public class NavigationActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener
{
    public static final String TAG = "NavigationActivity";
    public static final String EXTRA_NAV_ITEM_ID = "EXTRA_NAV_ITEM_ID";

    /**
     * Bundle key for showBanner, so a banner the user closed stays closed when the activity is
     * recreated. The ad flag uses its own literal key, "STATE_SHOW_ANUNCIO_ACTIVITY".
     */
    private static final String STATE_SHOW_BANNER = "STATE_SHOW_BANNER";

    /**
     * Holds this same instance, so anonymous listeners and callbacks can pass it as the Context.
     */
    private Activity activity;
    private SharedPreferences sharedPreferences;

    private NavigationView mNavigationView;

    /**
     * Stays null until onServiceConnected runs. runnableGps checks it before reading a location.
     */
    private GpsServiceBind mService;
    /**
     * Set true on connect and false on disconnect or unbind. doUnbindService reads it so
     * unbindService is only called while the connection is active.
     */
    private boolean mBound = false;
    /**
     * Created only inside onServiceConnected, so it is null until the GPS service connects.
     * onDestroy checks it for that reason.
     */
    private Handler mHandler;
    /**
     * Polling interval in seconds, multiplied by 1000 for postDelayed. With the value 1, the
     * location is checked every 1000 ms.
     */
    private int mSecondsRefresh = 1;

    /**
     * True until the first ad broadcast arrives and restored from the saved state. Because of
     * this, only the first ad can open its own activity.
     */
    private boolean showAnuncioActivity = true;

    /**
     * Cleared when the user closes the banner. geocodeCallback reads it, so once it is false no
     * banner request is made.
     */
    private boolean showBanner = true;
    private ViewGroup cardBanner;
    private TextView textBanner;
    private ImageButton btnBanner;

    private AnuncioView anuncioView;

    private TextView textPerfilNome;
    private TextView textPerfilNota;
    private TextView textPerfilSaldo;
    private TextView textPerfilPontos;
    private ImageView imgPerfil;
    private Button btnNavHeaderIndicacao;
    private ImageView imgNivel;

    private ImageView imgAlertaNotificacaoIndicador;
    private TextView viewAlertaNotificacaoIndicador;

    /**
     * The last ad received by mAnuncioReceiver. It stays null until then, and
     * displaySelectedScreen passes it to MapsFragment.newInstance whenever the map opens.
     */
    private ModelAnuncios objModelAnuncios;

    /**
     * Hides the banner and empties its text. It also clears showBanner, so later geocode results
     * do not ask for a banner again.
     */
    private View.OnClickListener btnBannerClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            cardBanner.setVisibility(View.GONE);
            textBanner.setText(null);
            showBanner = false;
        }
    };

    private View.OnClickListener textMsgAlertaSuspensaoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            startActivity( new Intent(activity, SuspensaoHistoricoActivity.class) );
        }
    };

    /**
     * Rebuilds the approval state from the stored APROVADO flag whenever another component reports
     * a status or suspension change. usuarioAprovado also reads the stored suspension flag to pick
     * the alert text.
     */
    private BroadcastReceiver mSuspensaoOuStatusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mSuspensaoReceiver: "+intent.getAction());

            // Every receiver registers for a single action, so this check only matters if the same
            // receiver is ever registered for more actions.
            if( intent.getAction().equals("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS") )
            {
                boolean usuarioAprovado = sharedPreferences.getBoolean("APROVADO", false);
                usuarioAprovado(usuarioAprovado);
            }
        }
    };

    /**
     * Redraws the drawer header from the stored profile and re-broadcasts the active-state action,
     * without calling the server again.
     */
    private BroadcastReceiver mAtualizarReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mAtualizarReceiver: "+intent.getAction());

            if( intent.getAction().equals("ACTION_ATUALIZAR_USUARIO") )
            {
                dadosUsuario();
                atualizarAtivo();
            }
        }
    };

    /**
     * Lets other components open a drawer entry by id. The maintenance guard is off here because
     * the one-argument overload passes false.
     */
    private BroadcastReceiver mAbrirNavigationItemReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mAbrirNavigationItemReceiver: "+intent.getAction());

            if( intent.getAction().equals("ACTION_ABRIR_NAV_ITEM") )
            {
                // A missing extra gives 0. That matches no branch in displaySelectedScreen, so the
                // only effect is closing the drawer.
                int idNavigationItem = intent.getIntExtra("EXTRA_NAV_ITEM_ID", 0);
                displaySelectedScreen(idNavigationItem);
            }
        }
    };

    /**
     * Re-applies the stored feature flags to the drawer's menu groups after the system
     * configuration changes.
     */
    private BroadcastReceiver mConfigSistemaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mConfigSistemaReceiver: "+intent.getAction());

            if( intent.getAction().equals("ACTION_CONFIG_SISTEMA") )
            {
                exibirMenu();
            }
        }
    };

    /**
     * Receives an ad loaded by the ad service and keeps it for the map screen.
     */
    private BroadcastReceiver mAnuncioReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mAnuncioReceiver: "+intent.getAction());

            if( intent.getAction().equals("ACTION_ANUNCIO_GET") )
            {
                objModelAnuncios = (ModelAnuncios) intent.getSerializableExtra(ModelAnuncios.EXTRA_KEY);

                if( objModelAnuncios != null )
                {
                    // The view is shown for any received ad. The activity is only opened when
                    // showAnuncioActivity is still true.
                    objModelAnuncios.showViewAndOpenActivity(activity, anuncioView, TAG, showAnuncioActivity);
                }

                // Cleared even when the extra was null. After the first ad broadcast, later ones
                // never pass true.
                showAnuncioActivity = false;
            }
        }
    };

    /**
     * Logs out with the message from the broadcast. A null message reaches Prestador.logout
     * unchanged.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mLogoutReceiver: "+intent.getAction());

            if( intent.getAction().equals("ACTION_LOGOUT") )
            {
                String message = intent.getStringExtra("EXTRA_MESSAGE");
                logout(message);
            }
        }
    };

    /**
     * Redraws the notification badge from the stored count. The count itself is written elsewhere
     * before this broadcast is sent.
     */
    private BroadcastReceiver mAlertaNotificacaoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mAlertaNotificacaoReceiver: "+intent.getAction());

            if( intent.getAction().equals("ACTION_ALERTA_NOTIFICACAO_INDICADOR") )
            {
                atualizarIndicadorAlerta();
            }
        }
    };

    /**
     * Re-runs the maintenance check only when the broadcast reports no error. An error result
     * leaves the current screen as it is.
     */
    private BroadcastReceiver mManutencaoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mManutencaoReceiver: "+intent.getAction());

            if( intent.getAction().equals("ACTION_SISTEMA_EM_MANUTENCAO") )
            {
                boolean isErro = intent.getBooleanExtra("EXTRA_ERRO", false);

                if( !isErro )
                {
                    verificarManutencao();
                }
            }
        }
    };

    /**
     * Polls the bound GPS service until it has a location, then uses that single fix and stops.
     * While getLocation returns null it reposts itself every mSecondsRefresh seconds.
     */
    private Runnable runnableGps = new Runnable()
    {
        public void run()
        {
            // Both parts are needed: mService may not be set yet, and a connected service may
            // still have no fix.
            if( (mService != null) && (mService.getLocation() != null) )
            {
                Location location = mService.getLocation();

                // Coordinates are stored as strings, because SharedPreferences has no double type
                // and putFloat would lose precision. For example, -23.5505 is stored as
                // "-23.5505".
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("LATITUDE", String.valueOf(location.getLatitude()));
                editor.putString("LONGITUDE", String.valueOf(location.getLongitude()));
                // commit writes synchronously, so the coordinates are saved before the geocode and
                // ad work below start.
                editor.commit();

                // The geocode result decides the banner's city and state. A failed lookup still
                // leads to a banner request, without a location.
                getGeocode(location.getLatitude(), location.getLongitude());
                consultarAnuncio();

                // The service is only needed for this first fix, so it is unbound and the loop is
                // stopped as soon as one location has been used.
                doUnbindService();
                mHandler.removeCallbacks(runnableGps);
            }
            else
            {
                // The runnable reposts itself. The loop ends only on a successful read here or
                // when onDestroy removes the callbacks.
                mHandler.postDelayed(this, mSecondsRefresh * 1000);
            }
        }
    };

    /**
     * Handles the user-data response. It checks the session, saves the new data, updates the UI,
     * and then decides whether to ask for the notification permission.
     */
    private VolleyCallback usuarioVolleyCallback = new VolleyCallback()
    {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException
        {
            // The Prestador object arrives as a JSON string inside the response, so it is decoded
            // separately.
            Prestador objPrestador = Prestador.decodeJson( jsonObject.getString("Prestador") );

            // A session that is no longer valid logs the user out at once and skips every later
            // step, including saving the new data.
            if( !objPrestador.isSessaoValida(getApplicationContext()) )
            {
                logout(getString(R.string.msg_usuario_conectou_outro_dispositivo));
                return;
            }

            // Both "before" values must be read before atualizarDadosSharedPreferences overwrites
            // the stored flags. Otherwise the comparison below would always find them equal.
            boolean aprovadoAntesAtualizacao = sharedPreferences.getBoolean("APROVADO", false);
            boolean aprovadoDepoisAtualizacao = objPrestador.isAprovado();

            boolean suspensaoPunicaoAntesAtualizacao = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
            boolean suspensaoPunicaoDepoisAtualizacao = objPrestador.isSuspensaoPunicao(getApplicationContext());

            // Saves the fresh data first, so dadosUsuario, usuarioAprovado and
            // onPrepareOptionsMenu, all of which read SharedPreferences, see the new values.
            objPrestador.atualizarDadosSharedPreferences(getApplicationContext(), sharedPreferences);
            objPrestador.alarmDataHoraExpiracaoPeriodicidade(getApplicationContext(), sharedPreferences);

            dadosUsuario();

            // usuarioAprovado is called only on an actual change, because it either moves to the
            // map or removes every fragment. Calling it on every refresh would reset the screen
            // the user is on. Example: approval stays true, suspension stays false → no call.
            if( (aprovadoDepoisAtualizacao != aprovadoAntesAtualizacao) || (suspensaoPunicaoDepoisAtualizacao != suspensaoPunicaoAntesAtualizacao) )
            {
                usuarioAprovado(aprovadoDepoisAtualizacao);
            }

            atualizarAtivo();
            updateVersao();

            // Makes the framework call onPrepareOptionsMenu again, so the reward menu item follows
            // the PRESTADOR_CAMPANHA_PREMIACAO value just saved.
            invalidateOptionsMenu();

            //enviar broadcast com status do prestador atualizado
            Intent intent = new Intent("ACTION_PRESTADOR_STATUS");
            intent.putExtra(Prestador.EXTRA_KEY, objPrestador);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

            // With no active request (stored id 0), the new-terms check runs first, and the
            // permission dialog is shown only when it returns false. With an active request, the
            // permission dialog is shown directly.
            if( sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0) == 0 )
            {
                if( !objPrestador.verificarNovosTermos(activity) )
                {
                    permissionNotification();
                }
            }
            else
            {
                permissionNotification();
            }
        }

        // Only a 404 has an effect, logging the user out. Any other error leaves the user on the
        // screen with the cached data.
        @Override
        public void onError(ErrorMessage errorMessage)
        {
            LogUtil.d(TAG, "usuarioVolleyCallback: onError: "+errorMessage);

            if( errorMessage.getCode() == 404 )
            {
                //usuario nao encontrado
                logout(getString(R.string.msg_usuario_not_found));
            }
        }
    };

    /**
     * Shows the banner only when the response holds a non-null BannerNotificacao object. Otherwise
     * the card keeps its current state.
     */
    private VolleyCallback bannerVolleyCallback = new VolleyCallback()
    {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException
        {
            // isNull is true both for a missing key and for a JSON null, so either case shows no
            // banner.
            if( !jsonObject.isNull("BannerNotificacao") )
            {
                textBanner.setText(jsonObject.getJSONObject("BannerNotificacao").getString("BannerNotificacaoDesc"));
                cardBanner.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(ErrorMessage errorMessage)
        {
            LogUtil.d(TAG, "bannerVolleyCallback: onError: "+errorMessage);
            //NAO EXIBIR MENSAGEM
        }
    };

    /**
     * Used for the version update POST, whose response the screen does not need.
     */
    private VolleyCallback vazioVolleyCallback = new VolleyCallback()
    {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException
        {
        }

        @Override
        public void onError(ErrorMessage errorMessage)
        {
            //FALHA SILENCIOSA
        }
    };

    /**
     * Requests the banner after a geocode lookup, as long as the activity is set and the user has
     * not closed the banner.
     */
    private GeocodeRequest.GeocodeCallback geocodeCallback = new GeocodeRequest.GeocodeCallback()
    {
        @Override
        public void onSuccess(Geocode geocode, Map<String, Object> params)
        {
            if( (activity!=null) && showBanner )
            {
                consultarBanner(geocode);
            }
        }

        @Override
        public void onError(Exception e, Map<String, Object> params)
        {
            // An error and a not-found result both go through onSuccess with null. The banner is
            // still requested, only without city and state.
            onSuccess(null, params);
        }

        @Override
        public void notFound(Map<String, Object> params)
        {
            onSuccess(null, params);
        }
    };

    /** Conexao com o service de GPS */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        // The binder is cast to the GPS service's own binder type to get the service instance.
        // After that, the location polling starts with its first one-second delay.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            mService = binder.getService();

            mBound = true;

            // A new Handler is made on every connection. Only the latest one is kept in mHandler,
            // and onDestroy removes callbacks only from that one.
            mHandler = new Handler();
            mHandler.postDelayed(runnableGps, mSecondsRefresh * 1000);
        }

        // Only the flag changes here. mService keeps its old reference, and runnableGps may keep
        // polling it.
        public void onServiceDisconnected(ComponentName arg0)
        {
            mBound = false;
        }
    };

    /**
     * The order matters: preferences and views must exist before the header, menu and approval
     * state are built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        activity = this;
        // Assigned before any helper runs, because almost every method below reads this field.
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        mNavigationView.setItemIconTintList(null); //Habilitar as cores dos icones

        cardBanner = findViewById(R.id.navigation_banner);
        textBanner = findViewById(R.id.navigation_banner_text);
        btnBanner = findViewById(R.id.navigation_banner_btn);
        anuncioView = findViewById(R.id.navigation_anuncio_view);

        btnBanner.setOnClickListener(btnBannerClickListener);

        // Restores both one-shot flags, so a recreated activity neither reopens an ad activity nor
        // shows a closed banner again.
        if (savedInstanceState != null)
        {
            showAnuncioActivity = savedInstanceState.getBoolean("STATE_SHOW_ANUNCIO_ACTIVITY");
            showBanner = savedInstanceState.getBoolean(STATE_SHOW_BANNER);
        }

        // The ad view stays hidden until an ad broadcast makes it visible.
        anuncioView.setVisibility(View.GONE);

        // The header views must be found before dadosUsuario writes into them.
        prepararMenuHeader();
        exibirMenu();
        dadosUsuario();

        // The Maps config service and the user-data request run only on first creation. After
        // recreation the cached preferences are used.
        if( savedInstanceState == null )
        {
            configMapsApi();
            consultarUsuario();
        }

        // An unapproved user gets the alert, and the group_telas menu group is disabled on every
        // creation. The initial screen, by default the map, is only chosen on the first creation
        // of an approved user.
        if( !sharedPreferences.getBoolean("APROVADO", false) )
        {
            usuarioAprovado(false);
        }
        else if( savedInstanceState == null )
        {
            // A caller can pick the first screen with EXTRA_NAV_ITEM_ID. Without it the map opens.
            int idNavigation = getIntent().getIntExtra(EXTRA_NAV_ITEM_ID, R.id.nav_mapa);
            displaySelectedScreen(idNavigation);
        }

        //Bind no GpsService
        Intent intent = new Intent(activity, GpsServiceBind.class);
        // Binds on every creation, so a recreated activity gets a location again and restarts the
        // geocode, banner and ad flow.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // All receivers are registered on the LocalBroadcastManager of the application context.
        // onDestroy unregisters them from the same instance.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mSuspensaoOuStatusReceiver, new IntentFilter("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS"));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAtualizarReceiver, new IntentFilter("ACTION_ATUALIZAR_USUARIO"));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAbrirNavigationItemReceiver, new IntentFilter("ACTION_ABRIR_NAV_ITEM"));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mConfigSistemaReceiver, new IntentFilter("ACTION_CONFIG_SISTEMA"));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAnuncioReceiver, new IntentFilter("ACTION_ANUNCIO_GET"));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mLogoutReceiver, new IntentFilter("ACTION_LOGOUT"));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAlertaNotificacaoReceiver, new IntentFilter("ACTION_ALERTA_NOTIFICACAO_INDICADOR"));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mManutencaoReceiver, new IntentFilter("ACTION_SISTEMA_EM_MANUTENCAO"));

        // Runs last, so a maintenance state already set in AppConfig replaces whichever first
        // screen was chosen above.
        verificarManutencao();
    }

    /**
     * Asks for confirmation before logging out. The positive button logs out with no message, and
     * cancel does nothing.
     */
    private void logoutDialog()
    {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.msg_dialog_desconectar)
            .setPositiveButton(R.string.dialog_desconectar, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    logout(null);
                }
            })
            .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                }
            })
            .show();
    }

    /**
     * Offers to sync an offline request finalization before logout. The sync result goes to
     * sincronizarFinalizarOfflineCallback.
     */
    private void sincronizarFinalizarOfflineDialog()
    {
        new AlertDialog.Builder(activity)
            .setMessage(R.string.msg_dialog_sincronizar_finalizacao_offline)
            .setPositiveButton(R.string.dialog_sincronizar_finalizacao_offline, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
                    // The runnable is passed to the BLL and reads getResultadoBLL afterwards. The
                    // BLL instance is final so the anonymous runnable can use it.
                    bllSolicitacao.sincronizarViagemOfflineRunnable(getApplicationContext(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sincronizarFinalizarOfflineCallback(bllSolicitacao.getResultadoBLL());
                        }
                    });
                }
            })
            .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int which)
                {
                }
            })
            .show();
    }

    /**
     * After a successful sync the logout confirmation appears. After a failure the user stays
     * logged in and sees the error.
     */
    private void sincronizarFinalizarOfflineCallback(BoHelper.RetornoBLL retornoBLL)
    {
        LogUtil.d(TAG, "finalizarOfflineCallback");

        if( !retornoBLL.isOk() )
        {
            String mensagem = retornoBLL.getMensagem();

            // An empty server message is replaced by the default sync error string, so the toast
            // is never blank.
            if( mensagem.isEmpty() )
            {
                mensagem = getString(R.string.msg_maps_finalizar_offline_sincronizando_erro_default);
            }

            Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show();
        }
        else
        {
            logoutDialog();
        }
    }

    /**
     * All logout paths in this class go through here, whether the message is null, a session
     * message or a broadcast message.
     */
    private void logout(String info)
    {
        Prestador.logout(activity, info);
    }

    /**
     * Finds the views of the drawer's first header and connects the rating, points and referral
     * shortcuts to their history or campaign screens.
     */
    private void prepararMenuHeader()
    {
        View headerView = mNavigationView.getHeaderView(0);
        textPerfilNome = headerView.findViewById(R.id.nav_header_nome);
        textPerfilNota = headerView.findViewById(R.id.nav_header_nota);
        textPerfilSaldo = headerView.findViewById(R.id.nav_header_saldo);
        textPerfilPontos = headerView.findViewById(R.id.nav_header_pontos);
        imgPerfil = headerView.findViewById(R.id.nav_header_imageView);
        btnNavHeaderIndicacao = headerView.findViewById(R.id.nav_header_btn_campanha_indicacao);
        imgNivel = headerView.findViewById(R.id.nav_header_img_nivel);

        textPerfilNota.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity( new Intent(activity, AvaliacaoHistoricoActivity.class) );
            }
        });

        textPerfilPontos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity( new Intent(activity, PontosHistoricoActivity.class) );
            }
        });

        btnNavHeaderIndicacao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity( new Intent(activity, CampanhaIndicacaoActivity.class) );
            }
        });

        // The referral button's visibility is set only here, so a change to UTILIZA_INDICACAO
        // shows up only after the activity is recreated.
        boolean utilizaIndicacao = sharedPreferences.getBoolean("UTILIZA_INDICACAO", false);
        btnNavHeaderIndicacao.setVisibility(utilizaIndicacao ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the stored profile into the drawer header. It is called at startup, after every
     * server refresh and on the update broadcast.
     */
    private void dadosUsuario()
    {
        // Reloads the preferences reference before reading, so values saved by other components
        // are seen.
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        String nome = sharedPreferences.getString("NOME", "");
        float notaMedia = sharedPreferences.getFloat("NOTA_MEDIA", 0);
        String foto = sharedPreferences.getString("FOTO", "");
        // The balance is stored as a float and widened to double for formatting. Example: a stored
        // 12.5f is passed to the currency string as 12.5.
        double saldo = sharedPreferences.getFloat("SALDO", 0);
        int pontos = sharedPreferences.getInt("PRESTADOR_PONTOS", 0);
        long nivelID = sharedPreferences.getLong("NIVEL_ID", 0);

        textPerfilNome.setText(nome);
        textPerfilNota.setText( getString(R.string.nota, notaMedia) );
        textPerfilSaldo.setText( getString(R.string.valor, getString(R.string.moeda), saldo) );
        textPerfilPontos.setText(String.valueOf(pontos));

        // Levels 1 to 4 each get their own badge and tooltip. Any other id, including the default
        // 0, clears both.
        if( nivelID == 1L )
        {
            imgNivel.setImageResource(R.drawable.ic_nivelbronze_24dp);
            TooltipCompat.setTooltipText(imgNivel, getString(R.string.tooltip_nivel_bronze));
        }
        else if( nivelID == 2L )
        {
            imgNivel.setImageResource(R.drawable.ic_nivelprata_24dp);
            TooltipCompat.setTooltipText(imgNivel, getString(R.string.tooltip_nivel_prata));
        }
        else if( nivelID == 3L )
        {
            imgNivel.setImageResource(R.drawable.ic_nivelouro_24dp);
            TooltipCompat.setTooltipText(imgNivel, getString(R.string.tooltip_nivel_ouro));
        }
        else if( nivelID == 4L )
        {
            imgNivel.setImageResource(R.drawable.ic_niveldiamante_24dp);
            TooltipCompat.setTooltipText(imgNivel, getString(R.string.tooltip_nivel_diamante));
        }
        else
        {
            imgNivel.setImageDrawable(null);
            TooltipCompat.setTooltipText(imgNivel, null);
        }

        // Hides the badge when no drawable was set above, so unknown levels take up no space.
        imgNivel.setVisibility(imgNivel.getDrawable() == null ? View.GONE : View.VISIBLE);

        // An empty photo URL skips the load and leaves whatever image the header already shows.
        if( !foto.isEmpty() )
        {
            Glide.with(this)
                    .load(foto)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imgPerfil);
        }

        // The points field is shown only when the suspension feature is on.
        boolean utilizaSuspensao = sharedPreferences.getBoolean("UTILIZA_SUSPENSAO", false);
        textPerfilPontos.setVisibility(utilizaSuspensao ? View.VISIBLE : View.GONE);
    }

    /**
     * Used by code paths other than the drawer, so it never blocks navigation because maintenance
     * is shown.
     */
    private void displaySelectedScreen(int id)
    {
        displaySelectedScreen(id, false);
    }

    /**
     * Fragment items replace content_frame and set the title. Activity items only start the
     * activity. Logout runs an async offline check. Each path ends by closing the drawer.
     */
    private void displaySelectedScreen(int id, boolean verificarManutencao)
    {
        // Stays null for items that start activities or log out, which skips the transaction block
        // below.
        BaseFragment fragment = null;
        String title = getString(R.string.app_name);

        if (id == R.id.nav_mapa)
        {
            fragment = MapsFragment.newInstance(objModelAnuncios);
            title = getString(R.string.nav_menu_mapa);
        }
        else if (id == R.id.nav_dashboard)
        {
            fragment = new DashboardFragment();
            title = getString(R.string.nav_menu_dashboard);
        }
        else if (id == R.id.nav_historico)
        {
            fragment = new HistoricoFragment();
            title = getString(R.string.nav_menu_historico);
        }
        else if (id == R.id.nav_agendamento)
        {
            fragment = new AgendamentoFragment();
            title = getString(R.string.nav_menu_agendamento);
        }
        else if (id == R.id.nav_devolucao)
        {
            fragment = new DevolucaoTabFragment();
            title = getString(R.string.nav_menu_devolucao);
        }
        else if (id == R.id.nav_entrega_coleta)
        {
            fragment = new EntregaAcompanharColetaFragment();
            title = getString(R.string.nav_menu_entrega_coleta);
        }
        else if (id == R.id.nav_entrega_descarregar)
        {
            fragment = new EntregaSolicitacaoDescarregarFragment();
            title = getString(R.string.nav_menu_entrega_descarregar);
        }
        else if (id == R.id.nav_entrega_entrega)
        {
            fragment = new EntregaAcompanharEntregaFragment();
            title = getString(R.string.nav_menu_entrega_entrega);
        }
        else if (id == R.id.nav_entrega_historico)
        {
            fragment = new EntregaHistoricoTabFragment();
            title = getString(R.string.nav_menu_entrega_historico);
        }
        else if (id == R.id.nav_venda)
        {
            fragment = new VendaTabFragment();
            title = getString(R.string.nav_menu_venda);
        }
        else if (id == R.id.nav_parceria)
        {
            fragment = new ParceriaTabFragment();
            title = getString(R.string.lbl_nav_menu_parceria);
        }
        else if (id == R.id.nav_forma_pagamento)
        {
            startActivity( new Intent(activity, FormaPagamentoConfigActivity.class) );
        }
        else if (id == R.id.nav_servico_item)
        {
            startActivity( new Intent(activity, ServicoItemConfigActivity.class) );
        }
        else if (id == R.id.nav_veiculo)
        {
            startActivity( new Intent(activity, VeiculoListaActivity.class) );
        }
        else if (id == R.id.nav_conta_bancaria)
        {
            startActivity( new Intent(activity, ContaBancariaActivity.class) );
        }
        else if (id == R.id.nav_documentos)
        {
            startActivity( new Intent(activity, DocumentoActivity.class) );
        }
        else if (id == R.id.nav_alterar_cadastro)
        {
            startActivity( new Intent(activity, CadastroUpdActivity.class) );
        }
        else if (id == R.id.nav_alterar_senha)
        {
            startActivity( new Intent(activity, AlterarSenhaActivity.class) );
        }
        else if (id == R.id.nav_config)
        {
            startActivity( new Intent(activity, ConfigActivity.class) );
        }
        else if (id == R.id.nav_logout)
        {
            // Logout waits for the offline-finalization check. If the check fails, the plain
            // logout confirmation is shown instead of blocking the user.
            final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
            bllSolicitacao.existeFinalizacaoOfflineRunnable(getApplicationContext(), new Runnable()
            {
                @Override
                public void run()
                {
                    // getObjeto is cast to boolean when the check succeeds: true means an offline
                    // finalization still has to be synced first.
                    if( bllSolicitacao.getResultadoBLL().isOk() )
                    {
                        //Valida se executa o metodo para sincronizar a finalizacao da viagem offline
                        if( (boolean) bllSolicitacao.getResultadoBLL().getObjeto() )
                        {
                            sincronizarFinalizarOfflineDialog();
                        }
                        else
                        {
                            logoutDialog();
                        }
                    }
                    else
                    {
                        logoutDialog();
                    }
                }
            });
        }
        else if (id == R.id.nav_manutencao)
        {
            // A null title clears the toolbar title while the maintenance screen is shown.
            fragment = new ManutencaoFragment();
            title = null;
        }

        if (fragment != null)
        {
            // Only drawer taps pass true. While a ManutencaoFragment is attached, the user cannot
            // move to another fragment screen and gets a toast instead.
            if( verificarManutencao && isManutencao() )
            {
                Toast.makeText(activity, R.string.msg_manutencao_outros_fragments, Toast.LENGTH_LONG).show();
            }
            else
            {
                // When the state is not safe for a commit, the transaction is not attempted. The
                // id is stored so onPostResume can replay it.
                if( isTransactionSafe() )
                {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();

                    // Drops any earlier pending id, so an older deferred request cannot override
                    // this screen change.
                    clearTransactionPending();

                    getSupportActionBar().setTitle(title);
                    // The checked item is updated only after a real commit. A deferred change
                    // updates it when it is replayed.
                    mNavigationView.setCheckedItem(id);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_NAV_ITEM_ID, id);
                    setTransactionPending(true, bundle);
                }
            }
        }

        // Closes the drawer on every path, including activity launches, logout and blocked or
        // deferred changes.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Maintenance mode is read from the attached fragments, not from a flag. Returns true as soon
     * as any ManutencaoFragment is found.
     */
    private boolean isManutencao()
    {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments)
        {
            if( fragment instanceof ManutencaoFragment )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the server for the user's main data. A missing stored id is sent as "0".
     */
    private void consultarUsuario()
    {
        long prestadorID = sharedPreferences.getLong("USUARIO_ID", 0);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/DadosPrincipais";

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(prestadorID));

        // The "USUARIO_VERIFICAR" tag lets onPause_onDestroy cancel this request.
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, usuarioVolleyCallback, TAG, "USUARIO_VERIFICAR");
    }

    /**
     * Requests a banner for this user. City and state are added only when a geocode result exists.
     */
    private void consultarBanner(Geocode objGeocode)
    {
        long usuarioID = sharedPreferences.getLong("USUARIO_ID", 0);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "BannerNotificacao";

        Map<String, String> params = new HashMap<String, String>();
        // The entity type is sent as the fixed value 2.
        params.put("tipoEntidadeID", String.valueOf(2));
        params.put("usuarioID", String.valueOf(usuarioID));

        if( objGeocode != null )
        {
            params.put("cidade", objGeocode.getCity());
            params.put("estado", objGeocode.getState());
        }

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, bannerVolleyCallback, TAG, "BANNER_CONSULTAR");
    }

    /**
     * Starts the ad job only when ads are enabled in preferences, using the AppConfig default when
     * the key is missing. Any exception is printed and ignored.
     */
    private void consultarAnuncio()
    {
        try
        {
            if( sharedPreferences.getBoolean("EXIBE_ANUNCIO", AppConfig.Defaults.EXIBE_ANUNCIO) )
            {
                AnuncioService.enqueueWorkMode(activity, 1, 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the address for the location. The result arrives in geocodeCallback and leads to
     * the banner request.
     */
    private void getGeocode(double latitude, double longitude)
    {
        GeocodeSearch objGeocodeSearch = GeocodeSearch.withLatLng(new LatLng(latitude, longitude));
        GeocodeRequest.getGeocode(activity, TAG, objGeocodeSearch, geocodeCallback, null, false, true);
    }

    /**
     * Sends the app's full action name, so receivers listening for the short action strings used
     * elsewhere in this class do not get it.
     */
    private void atualizarAtivo()
    {
        Intent intent = new Intent("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Opens the map without the maintenance guard. verificarManutencao uses it to leave the
     * maintenance screen.
     */
    private void abrirMapa()
    {
        displaySelectedScreen(R.id.nav_mapa);
    }

    /**
     * Updates the UI for approval state. The group_telas items are enabled only when approved, and
     * an unapproved user loses every fragment.
     */
    private void usuarioAprovado(boolean aprovado)
    {
        final TextView textAlerta = findViewById(R.id.navigation_text_alerta);

        Menu menuLeftDrawer = mNavigationView.getMenu();
        menuLeftDrawer.setGroupEnabled(R.id.group_telas, aprovado);

        // Approval always opens the map, whichever screen was showing before.
        if( aprovado )
        {
            textAlerta.setVisibility(View.GONE);

            displaySelectedScreen(R.id.nav_mapa);
        }
        else
        {
            boolean suspensaoPunicao = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);

            // A suspended user sees the suspension text and can tap it to open the suspension
            // history. A user still being approved sees a different text that cannot be tapped.
            if( suspensaoPunicao )
            {
                textAlerta.setText(R.string.msg_navigation_usuario_suspenso_punicao);
                textAlerta.setTextColor(ContextCompat.getColor(activity, R.color.navigation_text_suspensao));
                textAlerta.setBackgroundColor(ContextCompat.getColor(activity, R.color.navigation_text_suspensao_background));
                textAlerta.setOnClickListener(textMsgAlertaSuspensaoClickListener);
            }
            else
            {
                textAlerta.setText(R.string.msg_navigation_usuario_em_aprovacao);
                textAlerta.setTextColor(ContextCompat.getColor(activity, R.color.navigation_text_alerta));
                textAlerta.setBackgroundColor(ContextCompat.getColor(activity, R.color.navigation_text_alerta_background));
                // Clears a listener left over from an earlier suspension, so the pending-approval
                // text does nothing when tapped.
                textAlerta.setOnClickListener(null);
            }

            textAlerta.setVisibility(View.VISIBLE);

            // Removes every screen, so an unapproved user only sees the alert. When the state is
            // not safe, this is deferred through the -1 pending id.
            removeFragments();
        }
    }

    /**
     * Atualizar a versao do app usada pelo usuario
     */
    private void updateVersao()
    {
        // Reports the app version, Android version and device model to the server. The response is
        // ignored.
        long prestadorID = sharedPreferences.getLong("USUARIO_ID", 0);
        String versao = AppUtil.getAppVersion();
        String versaoDispositivo = AppUtil.getAndroidVersion();
        String modeloDispositivo = AppUtil.getDeviceName();

        // The provider id is sent in the query string, and the other values go in the POST body.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AtualizarVersao"+"?prestadorID="+prestadorID;

        Map<String, String> params = new HashMap<String, String>();
        params.put("versao", versao);
        params.put("versaoDispositivo", versaoDispositivo);
        params.put("modeloDispositivo", modeloDispositivo);
        // The library version code and name are sent as fixed values, separate from the app
        // version.
        params.put("versionCodeLib", String.valueOf(225));
        params.put("versionNameLib", "7.5.1");

        // The "USUARIO_ALTERAR" tag lets onPause_onDestroy cancel this request.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, vazioVolleyCallback, TAG, "USUARIO_ALTERAR");
    }

    /**
     * Shows or hides menu groups from the stored feature flags. A missing flag hides the group,
     * except where an AppConfig default is given.
     */
    private void exibirMenu()
    {
        boolean utilizaMobilidade = sharedPreferences.getBoolean("UTILIZA_MOBILIDADE", false);
        mNavigationView.getMenu().findItem(R.id.nav_menu_group_mobilidade).setVisible(utilizaMobilidade);

        boolean utilizaEntrega = sharedPreferences.getBoolean("UTILIZA_ENTREGA", false);
        mNavigationView.getMenu().findItem(R.id.nav_menu_group_entrega).setVisible(utilizaEntrega);

        // The general group is shown when either of its two items is enabled, and each item then
        // follows its own flag.
        boolean utilizaServicoVenda = sharedPreferences.getBoolean("UTILIZA_SERVICO_VENDA", AppConfig.Defaults.UTILIZA_SERVICO_VENDA);
        boolean utilizaConfiguracaoParcerias = sharedPreferences.getBoolean("UTILIZA_CONFIGURACAO_PARCERIAS", AppConfig.Defaults.UTILIZA_CONFIGURACAO_PARCERIAS);
        mNavigationView.getMenu().findItem(R.id.nav_menu_group_geral).setVisible(utilizaServicoVenda || utilizaConfiguracaoParcerias);
        mNavigationView.getMenu().findItem(R.id.nav_venda).setVisible(utilizaServicoVenda);
        mNavigationView.getMenu().findItem(R.id.nav_parceria).setVisible(utilizaConfiguracaoParcerias);

        // The returns item is only changed while mobility is on. When it is off the whole group is
        // already hidden.
        if( utilizaMobilidade )
        {
            boolean utilizaItensPerdidos = sharedPreferences.getBoolean("UTILIZA_ITENS_PERDIDOS", false);
            mNavigationView.getMenu().findItem(R.id.nav_devolucao).setVisible(utilizaItensPerdidos);
        }
    }

    /**
     * Connects the two custom action views to their menu items and saves the alert indicator views
     * for atualizarIndicadorAlerta. Called from onCreateOptionsMenu.
     */
    public void criarMenuAux(final Menu menu)
    {
        final MenuItem itemAlertaNotificacao = menu.findItem(R.id.menu_navigation_alerta_notificacao);
        // A custom action view takes the taps itself. performIdentifierAction passes them on, so
        // onOptionsItemSelected still handles these items.
        itemAlertaNotificacao.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                menu.performIdentifierAction(itemAlertaNotificacao.getItemId(), 0);
            }
        });
        final MenuItem itemPremiacao = menu.findItem(R.id.menu_navigation_premiacao);
        itemPremiacao.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                menu.performIdentifierAction(itemPremiacao.getItemId(), 0);
            }
        });
        imgAlertaNotificacaoIndicador = itemAlertaNotificacao.getActionView().findViewById(R.id.menu_item_alerta_notificacao_img);
        viewAlertaNotificacaoIndicador = itemAlertaNotificacao.getActionView().findViewById(R.id.menu_item_alerta_notificacao_indicador);
        //Largura minima do indicador igual a sua altura
        viewAlertaNotificacaoIndicador.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Waits for the first layout so the height is known. Example: with a height of 20
                // px, the badge is at least 20 px wide, so a single digit shows as a circle. The
                // listener removes itself after one pass.
                viewAlertaNotificacaoIndicador.setMinWidth( viewAlertaNotificacaoIndicador.getHeight() );
                viewAlertaNotificacaoIndicador.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Shows the stored count right away and then asks the service for a new one. The new count
        // comes back through the alert broadcast.
        atualizarIndicadorAlerta();
        consultarIndicadorAlerta();
    }

    /**
     * Draws the unread count on the toolbar badge. A count above 0 shows the filled icon and the
     * number. Otherwise the outline icon shows and the number is hidden.
     */
    private void atualizarIndicadorAlerta()
    {
        // The indicator views exist only after the options menu has been created. A broadcast
        // before that is ignored, and criarMenuAux draws the badge later.
        if (viewAlertaNotificacaoIndicador != null)
        {
            int indicador = sharedPreferences.getInt("ALERTA_NOTIFICACAO_INDICADOR", 0);
            viewAlertaNotificacaoIndicador.setText(String.valueOf(indicador));

            if( indicador > 0 )
            {
                imgAlertaNotificacaoIndicador.setImageResource(R.drawable.menu_ic_notifications_24dp);
                viewAlertaNotificacaoIndicador.setVisibility(View.VISIBLE);
            }
            else
            {
                imgAlertaNotificacaoIndicador.setImageResource(R.drawable.menu_ic_notifications_none_24dp);
                // INVISIBLE keeps the badge's space, so the icon does not move when the count
                // changes between 0 and a positive number.
                viewAlertaNotificacaoIndicador.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Asks the alert service for the count. Any exception from enqueueing is printed and ignored.
     */
    private void consultarIndicadorAlerta()
    {
        try
        {
            Intent intent = new Intent(activity, AlertaNotificacaoIndicadorService.class);
            AlertaNotificacaoIndicadorService.enqueueWork(activity, intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Started only on first creation, from onCreate.
     */
    private void configMapsApi()
    {
        Intent intent = new Intent(this, ConfigMapsApiService.class);
        startService(intent);
    }

    /**
     * Called from runnableGps after the first fix and again from onDestroy. Resetting mBound makes
     * the second call do nothing.
     */
    private void doUnbindService()
    {
        if( mBound )
        {
            // Detach our existing connection.
            try
            {
                unbindService(mConnection);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The flag is reset even when unbindService throws, so the unbind is never tried
            // twice.
            mBound = false;
        }
    }

    /**
     * Clears the title and removes every attached fragment in one transaction. When a commit is
     * not safe, it stores the -1 pending id for onPostResume.
     */
    private void removeFragments()
    {
        if( isTransactionSafe() )
        {
            getSupportActionBar().setTitle("");

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments)
            {
                fragmentTransaction.remove(fragment);
            }

            fragmentTransaction.commit();
            clearTransactionPending();
        }
        else
        {
            // -1 is the special value that onPostResume treats as "remove all fragments", as
            // opposed to a menu item id.
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_NAV_ITEM_ID, -1);
            setTransactionPending(true, bundle);
        }
    }

    /**
     * Cria dialogo com mensagem de justificativa para permissao de receber notificacoes
     */
    public void permissionNotification()
    {
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU )
        {
            // Runs only on API 33 and above, and only while the permission is missing. Older
            // versions skip the prompt.
            if ( ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED )
            {
                //validacao para justificativa de permissao de receber notificacoes
                if ( ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS) ||
                        !sharedPreferences.getBoolean("POST_NOTIFICATIONS_PERMISSION_1ST", false) )
                {
                    new AlertDialog.Builder(activity)
                        .setTitle(R.string.msg_dialog_post_notifications_permission_title)
                        .setMessage(R.string.msg_dialog_post_notifications_permission_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_post_notifications_permission, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // Request code 9 goes to the permission helper together with the
                                // notification permission.
                                PermissionUtil.validate(activity, 9, new String[] { Manifest.permission.POST_NOTIFICATIONS });
                                //para nao exibir mensagem novamente
                                if( !sharedPreferences.getBoolean("POST_NOTIFICATIONS_PERMISSION_1ST", false) )
                                {
                                    // Marks the first prompt as shown. Later prompts then depend
                                    // only on the system's rationale check.
                                    sharedPreferences.edit().putBoolean("POST_NOTIFICATIONS_PERMISSION_1ST", true).commit();
                                }
                            }
                        })
                        .show();
                }
            }
        }
    }

    /**
     * Follows the maintenance object in AppConfig. When it is set, the maintenance screen is
     * shown. When it is null and the maintenance screen is still attached, the map opens.
     */
    private void verificarManutencao()
    {
        // A null object with no maintenance screen attached leaves the current screen unchanged.
        if( AppConfig.Defaults.objManutencao == null )
        {
            if( isManutencao() )
            {
                abrirMapa();
            }
        }
        else
        {
            displaySelectedScreen(R.id.nav_manutencao);
        }
    }

    /**
     * Back closes an open drawer first. An approved user on any fragment other than map or
     * maintenance returns to the map. Otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            List<Fragment> listFragment = getSupportFragmentManager().getFragments();
            boolean isMapaOuManutencao = false;

            // Stops at the first map or maintenance fragment. Either one means back should leave
            // the activity.
            for (Fragment fragment : listFragment)
            {
                if( (fragment instanceof MapsFragment) || (fragment instanceof ManutencaoFragment) )
                {
                    isMapaOuManutencao = true;
                    break;
                }
            }

            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            if( (drawer!=null) && drawer.isDrawerOpen(GravityCompat.START) )
            {
                drawer.closeDrawer(GravityCompat.START);
            }
            else if( (listFragment.size() > 0) && !isMapaOuManutencao && sharedPreferences.getBoolean("APROVADO", false) )
            {
                // An empty fragment list, such as for an unapproved user, falls through to the
                // default back behaviour.
                displaySelectedScreen(R.id.nav_mapa);
            }
            else
            {
                super.onBackPressed();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception in the checks above still results in the default back behaviour.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops location polling. mHandler is null if the GPS service never connected.
        if( mHandler != null )
        {
            mHandler.removeCallbacks(runnableGps);
        }

        // Each receiver is unregistered from the application-context manager it was registered on
        // in onCreate.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mSuspensaoOuStatusReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAtualizarReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAbrirNavigationItemReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mConfigSistemaReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAnuncioReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mLogoutReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAlertaNotificacaoReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mManutencaoReceiver);
        // Unbinds only if the first fix has not already done so.
        doUnbindService();
    }

    /**
     * Cancels the three requests this screen starts, using the same tags passed to makeRequest.
     */
    @Override
    protected void onPause_onDestroy()
    {
        VolleyController.getInstance(getApplicationContext()).cancelRequest(TAG, "USUARIO_VERIFICAR", "USUARIO_ALTERAR", "BANNER_CONSULTAR");
    }

    /**
     * The flags are written before super so they are part of the saved bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("STATE_SHOW_ANUNCIO_ACTIVITY", showAnuncioActivity);
        outState.putBoolean(STATE_SHOW_BANNER, showBanner);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // Replays a change that was deferred because a commit was not safe at the time.
        if( isTransactionPending() )
        {
            Bundle bundle = getTransactionPendingBundle();
            // The pending id is read as 0 when missing. A menu id takes the id > 0 branch, -1
            // means remove all fragments, and any other value clears the pending state.
            int id = bundle.getInt(EXTRA_NAV_ITEM_ID, 0);

            if( id > 0 )
            {
                displaySelectedScreen(id);
            }
            else if( id == -1 )
            {
                removeFragments();
            }
            else
            {
                clearTransactionPending();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_navigation, menu);
        // Must run after inflation, because it looks up the inflated items and their action views.
        criarMenuAux(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int itemId = item.getItemId();

        // Both items open activities and return true, so the event is not passed on. Any other
        // item goes to the default handling.
        if (itemId == R.id.menu_navigation_alerta_notificacao)
        {
            startActivity( new Intent(activity, AlertaNotificacaoActivity.class) );
            return true;
        }
        else if (itemId == R.id.menu_navigation_premiacao)
        {
            startActivity( new Intent(activity, CampanhaPremiacaoActivity.class) );
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Loads the preferences if they are not set yet, because the menu can be prepared before
        // they are.
        if( sharedPreferences == null )
        {
            sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        }

        // The reward item follows the stored flag. invalidateOptionsMenu in the user-data callback
        // runs this again after the flag changes.
        boolean prestadorCampanhaPremiacao = sharedPreferences.getBoolean("PRESTADOR_CAMPANHA_PREMIACAO", false);
        menu.findItem(R.id.menu_navigation_premiacao).setVisible(prestadorCampanhaPremiacao);

        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // true turns on the maintenance guard, so drawer taps cannot leave the maintenance screen.
        displaySelectedScreen(item.getItemId(), true);

        // The drawer is also closed inside displaySelectedScreen, so closing it again here changes
        // nothing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
