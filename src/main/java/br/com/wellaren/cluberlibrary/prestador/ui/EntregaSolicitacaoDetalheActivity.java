/*
 * Shows a delivery request's details to the service provider. The request is restored from saved
 * state or fetched from the webservice using the id in the intent, then used to fill the header,
 * pickup, contact, charge and destination list views. With the ACOMPANHAR extra set, the action
 * buttons are shown and a GPS service is bound between onStart and onStop, so starting the trip
 * can send the current coordinates. Starting posts to the server, stores the active request id,
 * sends local broadcasts and closes the screen; objSolicitacaoPrestador is the state that the
 * views, listeners and saved instance all read.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.EntregaDestinoDetalheAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestadorEntrega;
import br.com.wellaren.cluberlibrary.prestador.fragment.PrevisaoDialogFragment;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Screen state lives in objSolicitacaoPrestador; every button and list listener reads it when
 * clicked, and onSaveInstanceState keeps it across recreation.
 */
public class EntregaSolicitacaoDetalheActivity extends BaseActivity {

    private static final String TAG = EntregaSolicitacaoDetalheActivity.class.getSimpleName();

    public static final int REQUEST_CRUD = 1001;
    /**
     * Intent extra key for a boolean; when it is absent it defaults to false, which hides the
     * action buttons and skips binding the GPS service.
     */
    public static final String ARG_ACOMPANHAR = "ACOMPANHAR";

    /**
     * Read once in onCreate; prepararViews uses it for button visibility and onStart uses it to
     * decide whether to bind the GPS service.
     */
    private boolean mAcompanhar;

    private SharedPreferences sharedPreferences;
    private Activity activity;
    /**
     * Defaults to 0 when the intent lacks EXTRA_SOLICITACAO_ID; it is only sent to the server when
     * no object was restored from saved state.
     */
    private long solicitacaoId;
    /**
     * Null until restored in onCreate or decoded in the query callback; exibirDados and the click
     * listeners dereference it.
     */
    private SolicitacaoPrestadorEntrega objSolicitacaoPrestador;
    private RecyclerView recyclerViewDestinos;
    private TextView textCriadaDatahora;
    private TextView textOrigemEndereco;
    private TextView textOrigemObs;
    private TextView textOrigemDatahora;
    private TextView textOrigemContato;
    private TextView textOrigemEmail;
    private TextView textOrigemCelular;
    private TextView textNumeroPedido;
    private TextView textStatus;
    private TextView textTipoServico;
    private TextView textValorCobranca;

    /**
     * Both charge rows start hidden and become visible only when exibirDados finds a non-zero
     * charge value.
     */
    private TableRow trCobrancaTitulo;
    private TableRow trCobrancaValores;

    private TextView textFormaPagamento;

    private ViewGroup viewLayoutOrigemContato;

    private Button btnFazer;
    private Button btnPrevisao;
    private ImageButton btnChat;

    /**
     * Only meaningful while mBound is true; urlLocationParams checks the flag before calling it.
     */
    private GpsServiceBind mService;
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_solicitacao_detalhe);
        setDisplayHomeAsUpEnabled(true, true);
        // Links the error view to the data view, so showErrorView, hideErrorView and
        // setViewDataVisible in the query flow switch between them.
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        solicitacaoId = getIntent().getLongExtra("EXTRA_SOLICITACAO_ID", 0L);
        mAcompanhar = getIntent().getBooleanExtra(ARG_ACOMPANHAR, false);

        textCriadaDatahora = findViewById(R.id.entrega_detalhe_text_criada_datahora);
        textOrigemEndereco = findViewById(R.id.entrega_detalhe_text_origem_endereco);
        textOrigemObs = findViewById(R.id.entrega_detalhe_text_origem_obs);
        textOrigemDatahora = findViewById(R.id.entrega_detalhe_text_origem_datahora);
        textOrigemContato = findViewById(R.id.entrega_detalhe_text_origem_contato);
        textOrigemEmail = findViewById(R.id.entrega_detalhe_text_origem_contato_email);
        textOrigemCelular = findViewById(R.id.entrega_detalhe_text_origem_contato_celular);
        textStatus = findViewById(R.id.entrega_detalhe_text_status);
        textNumeroPedido = findViewById(R.id.entrega_detalhe_text_numero_pedido);
        textTipoServico = findViewById(R.id.entrega_detalhe_text_tipo_servico);
        textValorCobranca = findViewById(R.id.entrega_detalhe_text_valor_cobranca);
        textFormaPagamento = findViewById(R.id.entrega_detalhe_text_forma_pagamento);

        viewLayoutOrigemContato = findViewById(R.id.entrega_detalhe_layout_origem_contato);

        recyclerViewDestinos = findViewById(R.id.entrega_solicitacao_detalhe_recyclerView_destino);

        btnChat = findViewById(R.id.solicitacao_detalhe_btn_chat);
        btnFazer = findViewById(R.id.solicitacao_detalhe_btn_fazer);
        btnPrevisao = findViewById(R.id.solicitacao_detalhe_btn_previsao);

        trCobrancaTitulo = findViewById(R.id.entrega_detalhe_tablerow_cobranca_titulo);
        trCobrancaValores = findViewById(R.id.entrega_detalhe_tablerow_cobranca_valores);
        // Hidden before any data exists so empty charge rows never flash while the query is
        // running.
        trCobrancaTitulo.setVisibility(View.GONE);
        trCobrancaValores.setVisibility(View.GONE);

        btnChat.setOnClickListener(this.btnChatClickListener);
        btnFazer.setOnClickListener(this.btnFazerClickListener);
        btnPrevisao.setOnClickListener(this.btnPrevisaoClickListener);

        // Configura o RecyclerView
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewDestinos.setLayoutManager(llm);
        // The list's size depends on the number of destinations, so the RecyclerView is not
        // treated as fixed size.
        recyclerViewDestinos.setHasFixedSize(false);
        recyclerViewDestinos.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // After a configuration change the saved object comes back here, so carregarDados shows it
        // without a new request.
        if (savedInstanceState != null) {
            objSolicitacaoPrestador = (SolicitacaoPrestadorEntrega) savedInstanceState.getSerializable(SolicitacaoPrestadorEntrega.EXTRA_KEY);
        }

        // Buttons are set before data is shown; exibirDados then runs exibirChat, which decides
        // the chat button's visibility again from preferences and the request's flags.
        prepararViews();
        carregarDados();
    }

    /**
     * The same rule covers all three action buttons: visible in follow mode, otherwise gone.
     */
    private void prepararViews() {
        if (mAcompanhar) {
            btnChat.setVisibility(View.VISIBLE);
            btnFazer.setVisibility(View.VISIBLE);
            btnPrevisao.setVisibility(View.VISIBLE);
        } else {
            btnChat.setVisibility(View.GONE);
            btnFazer.setVisibility(View.GONE);
            btnPrevisao.setVisibility(View.GONE);
        }
    }

    /**
     * Picks between a network query and an immediate render, depending on whether the object is
     * already in memory.
     */
    private void carregarDados() {
        if (objSolicitacaoPrestador == null) {
            consultarSolicitacao();
        } else {
            exibirDados();
        }
    }

    /**
     * Requires objSolicitacaoPrestador to be non-null; it is called from carregarDados and after a
     * successful query, and it sets every view from that object.
     */
    private void exibirDados() {
        this.exibirChat();

        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();

        textNumeroPedido.setText(String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()));
        textStatus.setText(objSolicitacaoPrestador.getStatusSolicitacaoDesc());
        textCriadaDatahora.setText(getDateText(objSolicitacao.getDataHoraCriacao()));
        textTipoServico.setText(objSolicitacaoPrestador.getServicoNome());
        textOrigemEndereco.setText(objSolicitacao.getOrigemEndereco());
        textOrigemObs.setText(objSolicitacao.getOrigemObservacao());
        textOrigemDatahora.setText(getDateText(objSolicitacao.getDataHoraColeta()));

        // Contato
        if (TextUtils.isEmpty(objSolicitacao.getNomeContato()) &&
                TextUtils.isEmpty(objSolicitacao.getEmailContato()) &&
                TextUtils.isEmpty(objSolicitacao.getCelularContato())) {
            viewLayoutOrigemContato.setVisibility(View.GONE);
        } else {
            viewLayoutOrigemContato.setVisibility(View.VISIBLE);
            textOrigemContato.setText(objSolicitacao.getNomeContato());
            textOrigemEmail.setText(objSolicitacao.getEmailContato());
            // The mobile number goes through the TEL mask of MaskUtil before it is displayed.
            textOrigemCelular.setText(MaskUtil.mask(MaskUtil.MaskType.TEL, objSolicitacao.getCelularContato()));
        }

        // Cobranca
        if (objSolicitacaoPrestador.getObjSolicitacao().getValorColetaCobrar() == 0) {
            trCobrancaTitulo.setVisibility(View.GONE);
            trCobrancaValores.setVisibility(View.GONE);
        } else {
            textValorCobranca.setText(getString(R.string.valor,
                    getString(R.string.moeda),
                    objSolicitacaoPrestador.getObjSolicitacao().getValorColetaCobrar()));

            if (objSolicitacaoPrestador.getObjFormaPagamento() != null) {
                this.textFormaPagamento.setText(objSolicitacaoPrestador.getObjFormaPagamento().getDescricao());
                // Any previous icon is cleared first, so the text shows without a stale drawable
                // until Glide delivers the new one or if the load fails.
                this.textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                if (!TextUtils.isEmpty(objSolicitacaoPrestador.getObjFormaPagamento().getIcone())) {
                    int sizeInPixels = AppUtil.convertDpToPx(activity, 16);

                    // Loads the payment icon from its source, resized to the computed pixel size
                    // and disk-cached as the resized resource, then places it left of the text.
                    Glide.with(activity)
                            .asDrawable()
                            .load(objSolicitacaoPrestador.getObjFormaPagamento().getIcone())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .apply(new RequestOptions().override(sizeInPixels, sizeInPixels))
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                                }

                                // Nothing is done when Glide clears the load; the drawable already
                                // set stays on the view.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            } else {
                this.textFormaPagamento.setText(null);
                this.textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            trCobrancaTitulo.setVisibility(View.VISIBLE);
            trCobrancaValores.setVisibility(View.VISIBLE);
        }

        // These go through AppUtil.setVisibleTextView only after their texts have been assigned
        // above.
        AppUtil.setVisibleTextView(textOrigemObs);
        AppUtil.setVisibleTextView(textOrigemDatahora);
        AppUtil.setVisibleTextView(textOrigemContato);
        AppUtil.setVisibleTextView(textOrigemEmail);
        AppUtil.setVisibleTextView(textOrigemCelular);

        // Exibe lista
        EntregaDestinoDetalheAdapter adapter = new EntregaDestinoDetalheAdapter(activity, objSolicitacaoPrestador.getLstDestino(), listDestinoClickListener, null);
        recyclerViewDestinos.setAdapter(adapter);
    }

    /**
     * A null date shows as an empty string instead of reaching the formatter.
     */
    private String getDateText(Date date) {
        return (date == null) ? "" : AppUtil.formatDateTime(date);
    }

    /**************************************************************************************
     * CONSULTAR SOLICITACAO
     **************************************************************************************/
    private void consultarSolicitacao() {
        // While loading, a progress dialog is shown and both the error view and the data view are
        // hidden; the callback restores one of them.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_detalhe_processando), true);
        hideErrorView();
        setViewDataVisible(false);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/ColetaDetalhe";

        Map<String, String> params = new HashMap<>();
        // The id goes in the params map of a GET; the tag TAG plus "SOLICITACAO_CONSULTAR" is what
        // onPause_onDestroy cancels.
        params.put("solicitacaoID", String.valueOf(solicitacaoId));

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.GET, url, params, solicitacaoVolleyCallback, TAG, "SOLICITACAO_CONSULTAR");
    }

    /**
     * Handles the detail query; on success the data view is shown again and rendered, and on error
     * the error view gets a retry action.
     */
    private VolleyCallback solicitacaoVolleyCallback = new VolleyCallback() {

        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            // getString throws JSONException when the SolicitacaoPrestadorEntrega field is
            // missing, which onSuccess declares instead of catching.
            objSolicitacaoPrestador = SolicitacaoPrestadorEntrega.decodeJson(response.getString("SolicitacaoPrestadorEntrega"));
            setViewDataVisible(true);
            exibirDados();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "solicitacaoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // Retry goes back through carregarDados; while the object is still null, that issues
            // the query again.
            showErrorView(errorMessage, getString(R.string.msg_solicitacao_detalhe_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**************************************************************************************
     * EXIBIR CHAT
     **************************************************************************************/
    private void exibirChat() {
        // Chat shows only when the EXIBE_CHAT_ENTREGA preference is true (default false) and at
        // least one chat flag is set; for example, preference true, client-provider false and
        // admin true shows the button.
        if (sharedPreferences.getBoolean("EXIBE_CHAT_ENTREGA", false) &&
                (objSolicitacaoPrestador.showChatColetaClientePrestador() || objSolicitacaoPrestador.showChatColetaAdmin())) {
            btnChat.setVisibility(View.VISIBLE);
        } else {
            btnChat.setVisibility(View.GONE);
        }
    }

    /**************************************************************************************
     * FAZER
     **************************************************************************************/
    private View.OnClickListener btnFazerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starting the trip needs confirmation: fazer runs only from the positive button, and
            // the negative button just dismisses.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_entrega_fazer)
                    .setPositiveButton(R.string.dialog_entrega_fazer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fazer();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }
    };

    /**************************************************************************************
     * PREVISAO
     **************************************************************************************/
    private View.OnClickListener btnPrevisaoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the forecast dialog for this request id, with 0L as the second argument.
            PrevisaoDialogFragment.newInstance(
                    objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(),
                    0L)
                    .show(getSupportFragmentManager(), "PrevisaoDialogFragment");
        }
    };

    /**
     * The id and coordinates go in the query string while the params map stays empty; the request
     * is a POST tagged "PRESTADOR_SOLICITACAO_INICIAR".
     */
    private void fazer() {
        showProgressDialog(activity, "", getString(R.string.msg_entrega_solicitacao_detalhe_iniciar_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/IniciarViagem";
        // For id 42 and a location of -23.5, -46.6, the path ends with
        // IniciarViagem?solicitacaoID=42&latitude=-23.5&longitude=-46.6.
        url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(); // solicitacaoID
        url += urlLocationParams(); // Location

        Map<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST, url, params, iniciarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**
     * Returns parameters that start with an ampersand, because fazer has already added the
     * question mark; it returns an empty string when the service is unbound or has no location.
     */
    private String urlLocationParams() {
        String location = "";

        // mBound is checked first because mService is only set once the binding connects, which
        // happens only in follow mode.
        if (mBound) {
            Location currentLocation = mService.getLocation();

            if (currentLocation != null) {
                location += "&latitude=" + currentLocation.getLatitude();
                location += "&longitude=" + currentLocation.getLongitude();
            }
        }

        return location;
    }

    /**
     * The response body is not read; any success moves on to iniciar.
     */
    private VolleyCallback iniciarVolleyCallback = new VolleyCallback() {

        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            iniciar();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "iniciarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // On failure the screen stays open and only a toast explains the error, so the user
            // can press the button again.
            showErrorToast(activity, errorMessage, activity.getString(R.string.msg_entrega_solicitacao_detalhe_iniciar_erro_default));
        }
    };

    /**************************************************************************************
     * INICIAR
     **************************************************************************************/
    private void iniciar() {
        // commit writes synchronously, so ATIVO_SOLICITACAO_ID is stored before the broadcasts
        // below reach the components that may read it.
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
        editor.commit();

        // Notifica outros componentes do app
        Intent intentBroadcast = new Intent("ACTION_INICIAR_EMBARQUE");
        // A local broadcast with no extras announces that the trip has started.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentBroadcast);

        // Abre a tela de mapa
        Intent intentNavAbrir = new Intent("ACTION_ABRIR_NAV_ITEM");
        // Asks the component that handles ACTION_ABRIR_NAV_ITEM to select the map navigation item.
        intentNavAbrir.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_mapa);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNavAbrir);

        // When APP_MAPA_APP is false (its default comes from AppConfig), the pickup coordinates
        // are handed to AppUtil.openMapsNavigation.
        if (!sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP)) {
            AppUtil.openMapsNavigation(activity, objSolicitacaoPrestador.getObjSolicitacao().getOrigemLat(), objSolicitacaoPrestador.getObjSolicitacao().getOrigemLon());
        }

        // The screen closes once the trip has started, after the broadcasts and the optional
        // navigation call.
        finish();
    }

    /**************************************************************************************
     * CHAT
     **************************************************************************************/
    private View.OnClickListener btnChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the request id, type 4 and the whole request object to the chat screen.
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("EXTRA_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
            intent.putExtra("EXTRA_TIPO_SOLICITACAO", 4);
            intent.putExtra(SolicitacaoPrestadorEntrega.EXTRA_KEY, objSolicitacaoPrestador);
            startActivity(intent);
        }
    };

    /**************************************************************************************
     * LISTENER
     **************************************************************************************/
    private RecyclerViewListenerHack.OnClickListener<DestinoMercadoria> listDestinoClickListener = new RecyclerViewListenerHack.OnClickListener<DestinoMercadoria>() {
        @Override
        public void onClickListener(View view, int position, DestinoMercadoria objDestinoMercadoria) {
            // Abre o detalhe do destino
            Intent intent = new Intent(activity, EntregaDetalheActivity.class);
            intent.putExtra(SolicitacaoPrestadorEntrega.EXTRA_KEY, objSolicitacaoPrestador);
            intent.putExtra(DestinoMercadoria.EXTRA_KEY, objDestinoMercadoria);
            startActivity(intent);
        }
    };


    /**************************************************************************************
     * ACTIVITY
     **************************************************************************************/
    @Override
    protected void onPause_onDestroy() {
        // The tags match the two makeRequest calls, so any pending detail query or start request
        // is cancelled when the screen pauses or is destroyed.
        VolleyController.getInstance(activity).cancelRequest(TAG, "SOLICITACAO_CONSULTAR", "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**************************************************************************************
     * LOCATION + BIND SERVICE
     **************************************************************************************/
    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding clears mBound, so onStart binds again and urlLocationParams stops using
        // mService while stopped.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binds only in follow mode; BIND_AUTO_CREATE creates the service if it is not running,
        // and the connection callbacks fill mService.
        if (mAcompanhar) {
            Intent intentGpsService = new Intent(activity, GpsServiceBind.class);
            activity.bindService(intentGpsService, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to GpsServiceBind, cast the IBinder and get the service instance
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            // mService is set before mBound becomes true, so a check of the flag never leads to a
            // null service reference.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared here; urlLocationParams then sends no coordinates until the
            // service connects again.
            mBound = false;
        }
    };

    /**************************************************************************************
     * SAVE INSTANCE
     **************************************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The object, null if it was never loaded, is saved so onCreate can render without a new
        // request; a null value makes carregarDados query again.
        outState.putSerializable(SolicitacaoPrestadorEntrega.EXTRA_KEY, objSolicitacaoPrestador);
        super.onSaveInstanceState(outState);
    }

}
