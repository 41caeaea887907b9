/*
 * Shows the chat screen for one solicitation, and optionally one destination, where the user picks
 * a client–provider chat or an admin chat, each shown by a new ChatFragment in a content frame. On
 * creation it reads ids and optional serialized objects from the launching intent, registers a
 * local broadcast receiver and loads data. For type 4 solicitations that lack their objects it
 * first fetches the collection detail, and it then asks the server for message counts. The count
 * reply decides which chats are offered and opens one. Message broadcasts for the same ids play an
 * alert and may switch the visible chat, and close broadcasts finish the screen. The two
 * visibility flags are shared by the toolbar popup, the receiver and the saved state.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestadorEntrega;
import br.com.wellaren.cluberlibrary.prestador.fragment.ChatFragment;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class ChatActivity extends BaseActivity {

    /**
     * Serves as the log tag and as the Volley request group, so onPause_onDestroy can cancel both
     * requests issued here by this tag.
     */
    private static final String TAG = "ChatActivity";
    /**
     * Boolean intent extra that makes the first creation, but not a recreation, play the alert.
     */
    public static final String EXTRA_TOCAR = "EXTRA_TOCAR";
    public static final String EXTRA_CHAT_TIPO = "EXTRA_CHAT_TIPO";
    /**
     * Positions passed to ChatFragment.newInstance and used as popup item ids; EXTRA_CHAT_TIPO in
     * intents and broadcasts carries one of them.
     */
    public static final int CHAT = 0;
    public static final int CHAT_ADM = 1;

    /**
     * Static, so it holds the state of whichever instance last resumed or paused: true between
     * onResume and onPause.
     */
    public static boolean mResume;

    private static final String STATE_EXIBE_CHAT_ADMIN = "STATE_EXIBE_CHAT_ADMIN";
    private static final String STATE_EXIBE_CHAT_CLIENTE_PRESTADOR = "STATE_EXIBE_CHAT_CLIENTE_PRESTADOR";

    public boolean tocar = false;
    /**
     * Decide which entries the toolbar popup offers; exibirTabs sets them and onSaveInstanceState
     * keeps them across recreation.
     */
    public boolean flagExibeChatAdmin = false;
    public boolean flagExibeChatClientePrestador = false;

    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;

    private Activity activity;
    /**
     * destinoId 0 means no destination; the ids default to 0 when the extras are absent.
     */
    private long solicitacaoId;
    private long destinoId;
    private int tipoSolicitacao;
    private int intentTipoChat;
    private SharedPreferences sharedPreferences;
    /**
     * Either object may be null when not passed in the intent; solicitacaoVolleyCallback fills
     * both after fetching the detail.
     */
    private SolicitacaoPrestadorEntrega objSolicitacaoPrestadorEntrega;
    private DestinoMercadoria objDestinoMercadoria;

    private ProgressBar progressBar;
    private ViewGroup cardView;
    private TextView textNumeroPedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_tab);
        setupErrorView(R.id.error_view, R.id.view_data);
        activity = this;

        sharedPreferences = SharedPreferencesUtil
            .getAppSharedPreferences(getApplicationContext());

        solicitacaoId = getIntent().getLongExtra("EXTRA_SOLICITACAO_ID", 0);
        destinoId = getIntent().getLongExtra("EXTRA_DESTINO_ID", 0);
        tipoSolicitacao = getIntent().getIntExtra("EXTRA_TIPO_SOLICITACAO", 0);
        intentTipoChat = getIntent().getIntExtra(EXTRA_CHAT_TIPO, CHAT);
    
        objSolicitacaoPrestadorEntrega = (SolicitacaoPrestadorEntrega) getIntent().getSerializableExtra(SolicitacaoPrestadorEntrega.EXTRA_KEY);
        objDestinoMercadoria = (DestinoMercadoria) getIntent().getSerializableExtra(DestinoMercadoria.EXTRA_KEY);
    
        setupToolbar();
    
        progressBar = findViewById(R.id.chat_tab_progress);
        cardView = findViewById(R.id.chat_cardView);
        textNumeroPedido = findViewById(R.id.chat_text_numero_pedido);
    
        // Registered on the application context so that the unregister in onDestroy, made on the
        // same context, matches it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CHAT_MENSAGEM");
        intentFilter.addAction("ACTION_CHAT_CLOSE");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mChatReceiver, intentFilter);

        setupNumeroPedido();

        // After recreation the flags are restored and data is reloaded only if no ChatFragment was
        // restored by the fragment manager. The sound plays only on the first creation.
        if (savedInstanceState != null) {
            flagExibeChatAdmin = savedInstanceState.getBoolean(STATE_EXIBE_CHAT_ADMIN, false);
            flagExibeChatClientePrestador = savedInstanceState.getBoolean(STATE_EXIBE_CHAT_CLIENTE_PRESTADOR, false);
            // The fragment manager recreates a restored ChatFragment by itself, so reloading would
            // only replace it with a new one.
            if (getChatFragment() == null)
                carregarDados();
        } else {
            tocar = getIntent().getBooleanExtra(EXTRA_TOCAR, false);
        
            if (tocar)
                playSoundOrVibrate();
        
            carregarDados();
        }
    }

    /**
     * Setting the stub visible inflates app_bar_chat; this must happen before setCustomToolbar and
     * clearToolbarData, which look up views inside that layout.
     */
    private void setupToolbar() {
        ((ViewStub) findViewById(R.id.layout_stub))
            .setLayoutResource(R.layout.app_bar_chat);
    
        findViewById(R.id.layout_stub).setVisibility(View.VISIBLE);
    
        setCustomToolbar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true, true);
    
        findViewById(R.id.app_bar_chat_btn).setOnClickListener(btnToolbarTipoClickListener);
    
        clearToolbarData();
    }

    /**
     * Only type 4 gets a title: solicitacaoId 10 with destinoId 3 uses chat_titulo_entrega_destino
     * with 10 and 3, and destinoId 0 uses chat_titulo_entrega with 10. Other types leave the text
     * empty, so the card is hidden.
     */
    private void setupNumeroPedido() {
        textNumeroPedido.setText(null);
    
        if (tipoSolicitacao == 4) {
            if (destinoId > 0) {
                textNumeroPedido.setText(getString(R.string.chat_titulo_entrega_destino, solicitacaoId, destinoId));
            } else {
                textNumeroPedido.setText(getString(R.string.chat_titulo_entrega, solicitacaoId));
            }
        }
    
        cardView.setVisibility(TextUtils.isEmpty(textNumeroPedido.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs once the counts arrive: it hides the progress bar and opens a chat.
     */
    private void setupTabs(boolean flagExibeChatAdmin) {
        progressBar.setVisibility(View.GONE);
        exibirTabs(flagExibeChatAdmin, true);
    }

    /**
     * The argument only widens the admin flag when no type 4 object is present. For example, type
     * 1 with the preference false and argument true gives admin true, while type 4 with a
     * destination, preference false and argument true gives admin false.
     */
    private void exibirTabs(boolean flagExibeChatAdmin, boolean setCurrentItem) {
        // Delivery solicitations read a separate preference key.
        String prefExibeChatAdmin =
            tipoSolicitacao == 4 ?
                "EXIBE_CHAT_ADMIN_ENTREGA" : "EXIBE_CHAT_ADMIN";
    
        this.flagExibeChatAdmin = sharedPreferences.getBoolean(prefExibeChatAdmin, false) || flagExibeChatAdmin;
    
        // CHAT CLIENTE PRESTADOR,
        // para os demais tipos de solicitação, será sempre exibido
        // para solicitação de ENTREGA, depende do destino ou da coleta
    
        flagExibeChatClientePrestador = true;
    
        // For type 4 the destination's rules take precedence over the solicitation's collection
        // rules, and if both objects are null the defaults computed above remain.
        if (tipoSolicitacao == 4) {
            if (objDestinoMercadoria != null) {
                this.flagExibeChatAdmin =
                    sharedPreferences.getBoolean(prefExibeChatAdmin, false)
                        && objDestinoMercadoria.showChatEntregaAdmin();
            
                flagExibeChatClientePrestador = objDestinoMercadoria.showChatEntregaClientePrestador();
            } else if (objSolicitacaoPrestadorEntrega != null) {
                this.flagExibeChatAdmin =
                    sharedPreferences.getBoolean(prefExibeChatAdmin, false)
                        && objSolicitacaoPrestadorEntrega.showChatColetaAdmin();
            
                flagExibeChatClientePrestador = objSolicitacaoPrestadorEntrega.showChatColetaClientePrestador();
            }
        }
    
        // The receiver passes false, so only the flags change and the visible chat stays. When the
        // client–provider chat is hidden, the admin chat opens even if its flag is false.
        if (setCurrentItem) {
            if (flagExibeChatClientePrestador) {
                setCurrentItem(intentTipoChat);
            } else {
                setCurrentItem(CHAT_ADM);
            }
        }
    }

    /**
     * Type 4 needs its objects before exibirTabs can compute the flags. The solicitation object
     * alone is enough even when a destination id is set; then the collection rules apply. For
     * example, destinoId 3 without a destination object and solicitacaoId 0 triggers the detail
     * fetch.
     */
    private void carregarDados() {
        progressBar.setVisibility(View.VISIBLE);
        hideErrorView();
    
        if (tipoSolicitacao == 4) {
            if ((destinoId > 0 && objDestinoMercadoria != null)
                    || (solicitacaoId > 0 && objSolicitacaoPrestadorEntrega != null)) {
                consultarMensagensCount();
            } else {
                consultarSolicitacaoEntrega();
            }
        } else {
            consultarMensagensCount();
        }
    }

    /**
     * On success this leads into consultarMensagensCount; on error it shows the retry view.
     */
    private void consultarSolicitacaoEntrega() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/ColetaDetalhe";
    
        Map<String, String> params = new HashMap<>();
        params.put("solicitacaoID", String.valueOf(solicitacaoId));
    
        VolleyController
            .getInstance(activity)
            .makeRequest(
                Request.Method.GET, url, params, solicitacaoVolleyCallback,
                TAG, "SOLICITACAO_CONSULTAR");
    }

    /**
     * The reply's Administrador count is what can turn on the admin chat for non-delivery
     * solicitations.
     */
    private void consultarMensagensCount() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChat/MensagensCount";
    
        Map<String, String> params = new HashMap<>();
        params.put("solicitacaoID", String.valueOf(solicitacaoId));
        params.put("destinoID", String.valueOf(destinoId));
        params.put("deTipoEntidadeID", String.valueOf(2));
    
        VolleyController
            .getInstance(activity)
            .makeRequest(
                Request.Method.GET, url, params, mensagensCountVolleyCallback,
                TAG, "MENSAGEM_CHAT_COUNT");
    }

    /**
     * Normal ringer mode with ring volume above 0 plays the raw chat sound once on the ring
     * stream, vibrate mode vibrates for 600 ms, and silent mode does nothing. Any exception is
     * printed and a created player is released and cleared.
     */
    private void playSoundOrVibrate() {
        try {
            AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    
            switch (mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    if (!(mAudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0)) {
                        Uri path = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.chat_sound);
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(activity, path);
                    
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        mMediaPlayer.setLooping(false);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
            
                    break;
            
                case AudioManager.RINGER_MODE_VIBRATE:
                    mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    mVibrator.vibrate(600);
            
                    break;
            
                case AudioManager.RINGER_MODE_SILENT:
                default:
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Only stops playback and vibration; onDestroy calls it so an alert does not outlive the
     * screen.
     */
    private void stopSoundOrVibrate() {
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    
        if (mVibrator != null)
            mVibrator.cancel();
    }

    private void clearToolbarData() {
        setToolbarData(null, null, null);
    }

    /**
     * Returns the first ChatFragment among the manager's fragments, or null when none is attached.
     */
    private ChatFragment getChatFragment() {
        ChatFragment result = null;
    
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatFragment) {
                result = (ChatFragment) fragment;
                break;
            }
        }
    
        return result;
    }

    /**
     * A null or empty URL shows the profile placeholder. Glide also shows it while loading and on
     * failure, caching the decoded resource on disk.
     */
    public void setToolbarData(String strImgUrl, String strTitulo, String strSubtitulo) {
        ImageView imgView = findViewById(R.id.app_bar_chat_img);
        TextView titulo = findViewById(R.id.app_bar_chat_titulo);
        TextView subtitulo = findViewById(R.id.app_bar_chat_subtitulo);
    
        titulo.setText(strTitulo);
        subtitulo.setText(strSubtitulo);
    
        AppUtil.setVisibleTextView(subtitulo);
    
        int placeHolder = R.drawable.ic_profile;
        if (!TextUtils.isEmpty(strImgUrl)) {
            Glide.with(activity).load(strImgUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(placeHolder)
                .error(placeHolder)
                .into(imgView);
        } else {
            imgView.setImageResource(placeHolder);
        }
    }

    /**
     * Each switch builds a new ChatFragment and replaces whatever the frame holds. Positions other
     * than CHAT and CHAT_ADM are ignored, and nothing happens when isTransactionSafe returns
     * false. The toolbar title and image are cleared and the subtitle names the chat.
     */
    public void setCurrentItem(int position) {
        if (!isTransactionSafe())
            return;
    
        String entityName;
        switch (position) {
            case CHAT:
                entityName = getString(R.string.tab_item_chat_clienteprestador);
                break;
        
            case CHAT_ADM:
                entityName = getString(R.string.tab_item_chat_admin);
                break;
        
            default:
                return;
        }
    
        setToolbarData(null, null, entityName);
    
        ChatFragment fragment = ChatFragment.newInstance(position, solicitacaoId, destinoId, tipoSolicitacao);
    
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.chat_tab_content_frame, fragment);
        transaction.commit();
    }

    /**
     * Offers only the chats whose flags are set, so with both flags false no popup appears.
     */
    private View.OnClickListener btnToolbarTipoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(activity, v);
        
            if (flagExibeChatClientePrestador) {
                popupMenu.getMenu().add(Menu.NONE, CHAT, Menu.NONE, R.string.tab_item_chat_clienteprestador);
            }
        
            if (flagExibeChatAdmin) {
                popupMenu.getMenu().add(Menu.NONE, CHAT_ADM, Menu.NONE, R.string.tab_item_chat_admin);
            }
        
            if (popupMenu.getMenu().size() > 0) {
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case CHAT:
                            case CHAT_ADM:
                                // Item ids equal chat positions, so the id opens that chat
                                // directly.
                                setCurrentItem(item.getItemId());
                                return true;
                        
                            default:
                                return false;
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any alert and drops the receiver after the base class teardown.
        stopSoundOrVibrate();
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mChatReceiver);
    }

    /**
     * Cancels both request tags used here, so their callbacks do not reach views of a screen no
     * longer active.
     */
    @Override
    protected void onPause_onDestroy() {
        VolleyController
            .getInstance(activity)
            .cancelRequest(TAG,
                "SOLICITACAO_CONSULTAR",
                "MENSAGEM_CHAT_COUNT");
    }

    @Override
    public void onResume() {
        super.onResume();
        mResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResume = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    
        // Stored before super so both flags are in the bundle that onCreate reads back.
        outState.putBoolean(STATE_EXIBE_CHAT_ADMIN, flagExibeChatAdmin);
        outState.putBoolean(STATE_EXIBE_CHAT_CLIENTE_PRESTADOR, flagExibeChatClientePrestador);
    
        super.onSaveInstanceState(outState);
    }

    /**
     * Messages for other solicitation or destination ids are ignored. An admin message first
     * widens the admin flag, then the alert plays, then the visible chat switches only if the
     * message's chat is allowed and differs. For example, showing CHAT when an allowed admin
     * message arrives opens CHAT_ADM.
     */
    private BroadcastReceiver mChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mChatReceiver: " + intent.getAction());
        
            if (intent.getAction().equals("ACTION_CHAT_MENSAGEM")) {
                MensagemChat objMensagemChat = (MensagemChat) intent.getSerializableExtra(MensagemChat.EXTRA_KEY);
                int intentChatTipo = intent.getIntExtra(ChatActivity.EXTRA_CHAT_TIPO, ChatActivity.CHAT);
            
                // The message extra is dereferenced without a null check, so the broadcast must
                // carry it.
                if ((solicitacaoId == objMensagemChat.getSolicitacaoID()) &&
                        (destinoId == objMensagemChat.getDestinoID())) {
                
                    if (intentChatTipo == CHAT_ADM) {
                        exibirTabs(true, false);
                    }
                
                    playSoundOrVibrate();
                
                    ChatFragment fragment = getChatFragment();
                    if (fragment != null) {
                        boolean permitido = (intentChatTipo == CHAT_ADM) ? flagExibeChatAdmin : flagExibeChatClientePrestador;
                        if (permitido && fragment.getTipoChat() != intentChatTipo)
                            setCurrentItem(intentChatTipo);
                    }
                }
            } else if (intent.getAction().equals("ACTION_CHAT_CLOSE")) {
                // An id of 0 in the close broadcast closes any chat screen; otherwise only the one
                // for that solicitation closes.
                long chatSolicitacaoID = intent.getLongExtra("EXTRA_SOLICITACAO_ID", 0);
                if ((chatSolicitacaoID == 0) || (chatSolicitacaoID == solicitacaoId))
                    finish();
            }
        }
    };

    /**
     * Decodes the solicitation and, when a destination id is set, picks the matching destination.
     * Iterables.find throws NoSuchElementException when no destination has that id.
     */
    private VolleyCallback solicitacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            objSolicitacaoPrestadorEntrega = SolicitacaoPrestadorEntrega.decodeJson(result.getString("SolicitacaoPrestadorEntrega"));
        
            if (destinoId > 0) {
                objDestinoMercadoria =
                    Iterables.find(objSolicitacaoPrestadorEntrega.getLstDestino(), new Predicate<DestinoMercadoria>() {
                        @Override
                        public boolean apply(DestinoMercadoria input) {
                            return (destinoId == input.getObjDestino().getDestinoID());
                        }
                    });
            } else {
                objDestinoMercadoria = null;
            }
            // Continues the loading sequence with the counts, which then set up the chats.
            consultarMensagensCount();
        }
    
        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "solicitacaoVolleyCallback: onError: " + error);
            progressBar.setVisibility(View.GONE);
            showErrorView(error,
                getString(R.string.msg_solicitacao_detalhe_erro_default),
                new ErrorView.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry restarts the whole sequence, so the detail is fetched again only
                        // if the objects are still missing.
                        carregarDados();
                    }
                });
        }
    };

    private VolleyCallback mensagensCountVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // optInt gives 0 for a missing key, so a reply without an Administrador count offers
            // the admin chat only through the preference or the type 4 rules.
            JSONObject objCount = result.optJSONObject("MensagensCount");
            int admCount = objCount.optInt("Administrador");
            // Any admin message makes the admin chat available, for example a count of 2 passes
            // true.
            setupTabs((admCount > 0));
        }
    
        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "mensagensCountVolleyCallback: onError: " + error);
        
            progressBar.setVisibility(View.GONE);
            showErrorView(error,
                getString(R.string.msg_solicitacao_detalhe_erro_default),
                new ErrorView.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retries from carregarDados, which picks between the detail fetch and the
                        // count query again.
                        carregarDados();
                    }
                });
        }
    };
}
