/*
 * Shows the details of one delivery destination, received in the launching intent as a serialized
 * DestinoMercadoria, and in follow mode lets the provider start that delivery. onCreate finds the
 * views and then runs prepararViews followed by exibirDados, which fills the labels and hides
 * sections that have no data. Starting a delivery goes from the confirm dialog to fazer, which
 * posts to the web service with optional GPS coordinates. On success, iniciar stores the active
 * ids, opens navigation and closes the screen. The GPS service is bound in onStart only in follow
 * mode and unbound in onStop, and mBound decides whether its location may be read.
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.MercadoriaDetalheAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoCompleto;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.fragment.PrevisaoDialogFragment;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EntregaDetalheActivity extends BaseActivity {
    /**
     * Intent extra key read into mAcompanhar; when true the action buttons are shown and onStart
     * binds the GPS service.
     */
    public static final String ARG_ACOMPANHAR = "ACOMPANHAR";
    private static final String TAG = EntregaDetalheActivity.class.getSimpleName();

    public static final int REQUEST_CRUD = 1001;

    /**
     * Held so the anonymous listeners and callbacks below can use the activity as a Context
     * without qualifying this.
     */
    private Activity activity; //this
    private SharedPreferences sharedPreferences;
    /**
     * Taken from the intent in onCreate and dereferenced without a null check by every display and
     * action method, so the caller must always supply the DestinoMercadoria extra.
     */
    private DestinoMercadoria objDestinoMercadoria;
    private TextView textNumeroDestino, textNumeroPedido, textCriadaDatahora, textStatus,
            textTipoServico,
            textDestinoEndereco, textDestinoObs, textDestinoDatahora,
            textDestinoContato, textDestinoEmail, textDestinoCelular,
            textVolumesValor, textVolumesQtde, textVolumesPesoTotal, textVolumesPesoCubado, textVolumesPesoTaxado,
            textValorCobranca, textFormaPagamento;
    private TableRow trCobrancaTitulo, trCobrancaValores;
    private RecyclerView recyclerViewVolumes;
    private ViewGroup viewLayoutDestinoContato, viewLayoutMercadorias;
    private ImageButton btnChat;
    private Button btnFazer, btnPrevisao;
    private boolean mAcompanhar;
    /**
     * Only meaningful while mBound is true; onServiceDisconnected and onStop clear mBound but
     * leave this reference in place.
     */
    private GpsServiceBind mService;
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_detalhe);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // A missing extra gives null here, and exibirDados would then fail on its first access.
        objDestinoMercadoria = (DestinoMercadoria) getIntent().getSerializableExtra(DestinoMercadoria.EXTRA_KEY);
        mAcompanhar = getIntent().getBooleanExtra(ARG_ACOMPANHAR, false);
        textNumeroDestino = findViewById(R.id.entrega_detalhe_text_numero_destino);
        textCriadaDatahora = findViewById(R.id.entrega_detalhe_text_criada_datahora);
        textDestinoEndereco = findViewById(R.id.entrega_detalhe_text_destino_endereco);
        textDestinoObs = findViewById(R.id.entrega_detalhe_text_destino_obs);
        textDestinoDatahora = findViewById(R.id.entrega_detalhe_text_destino_datahora);
        textDestinoContato = findViewById(R.id.entrega_detalhe_text_destino_contato);
        textDestinoEmail = findViewById(R.id.entrega_detalhe_text_destino_contato_email);
        textDestinoCelular = findViewById(R.id.entrega_detalhe_text_destino_contato_celular);
        textStatus = findViewById(R.id.entrega_detalhe_text_status);
        textNumeroPedido = findViewById(R.id.entrega_detalhe_text_numero_pedido);
        textTipoServico = findViewById(R.id.entrega_detalhe_text_tipo_servico);
        textVolumesValor = findViewById(R.id.entrega_detalhe_text_valor_total);
        textVolumesQtde = findViewById(R.id.entrega_detalhe_text_qtde_total);
        textVolumesPesoTotal = findViewById(R.id.entrega_detalhe_text_peso_total);
        textVolumesPesoCubado = findViewById(R.id.entrega_detalhe_text_peso_cubado);
        textVolumesPesoTaxado = findViewById(R.id.entrega_detalhe_text_peso_taxado);
        textValorCobranca = findViewById(R.id.entrega_detalhe_text_valor_cobranca);
        textFormaPagamento = findViewById(R.id.entrega_detalhe_text_forma_pagamento);
        recyclerViewVolumes = findViewById(R.id.entrega_detalhe_recyclerView_volumes);
        viewLayoutDestinoContato = findViewById(R.id.entrega_detalhe_layout_destino_contato);
        viewLayoutMercadorias = findViewById(R.id.entrega_detalhe_layout_mercadorias);
        btnChat = findViewById(R.id.entrega_detalhe_btn_chat);
        btnFazer = findViewById(R.id.entrega_detalhe_btn_fazer);
        btnPrevisao = findViewById(R.id.entrega_detalhe_btn_previsao);
        trCobrancaTitulo = findViewById(R.id.entrega_detalhe_tablerow_cobranca_titulo);
        trCobrancaValores = findViewById(R.id.entrega_detalhe_tablerow_cobranca_valores);

        // Both billing rows start hidden; exibirDados shows them again only when there is
        // something to charge.
        trCobrancaTitulo.setVisibility(View.GONE);
        trCobrancaValores.setVisibility(View.GONE);

        btnChat.setOnClickListener(btnChatClickListener);
        btnFazer.setOnClickListener(btnFazerClickListener);
        btnPrevisao.setOnClickListener(btnPrevisaoClickListener);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewVolumes.setLayoutManager(llm);
        recyclerViewVolumes.setHasFixedSize(false);
        recyclerViewVolumes.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        // Order matters: prepararViews sets the chat button from mAcompanhar, then exibirDados
        // calls exibirChat, which overrides that visibility, so chat appears only when
        // exibirChat's conditions hold.
        prepararViews();
        exibirDados();
    }

    /**
     * Toggles the chat, start and forecast buttons together, so none of the actions are offered
     * when the screen is opened only for viewing.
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
     * Fills every label from the destination and its goods list, choosing per section whether to
     * show it: contact when any field is set, goods when the list is non-empty, billing when any
     * amount is due.
     */
    private void exibirDados() {
        exibirChat();

        DestinoCompleto objDestino = objDestinoMercadoria.getObjDestino();
        textNumeroDestino.setText(String.valueOf(objDestino.getDestinoID()));
        textNumeroPedido.setText(String.valueOf(objDestino.getSolicitacaoID()));
        textStatus.setText(objDestino.getStatusDestinoDesc());
        textCriadaDatahora.setText(getDateText(objDestino.getDataHoraCriacao()));
        textTipoServico.setText(objDestino.getServicoNome());

        textDestinoEndereco.setText(objDestino.getDestinoEndereco());
        textDestinoObs.setText(objDestino.getObservacao());
        textDestinoDatahora.setText(getDateText(objDestino.getDataHoraChegada()));

        // The contact block is hidden only when name, e-mail and mobile are all empty; if any one
        // is set the whole block shows, possibly with some empty lines.
        if (TextUtils.isEmpty(objDestino.getNomeContato()) &&
                TextUtils.isEmpty(objDestino.getEmailContato()) &&
                TextUtils.isEmpty(objDestino.getCelularContato())) {
            viewLayoutDestinoContato.setVisibility(View.GONE);
        } else {
            viewLayoutDestinoContato.setVisibility(View.VISIBLE);

            textDestinoContato.setText(objDestino.getNomeContato());
            textDestinoEmail.setText(objDestino.getEmailContato());
            // The mobile number is passed through the telephone mask before display.
            textDestinoCelular.setText(MaskUtil.mask(MaskUtil.MaskType.TEL, objDestino.getCelularContato()));
        }

        // A null list and an empty list are treated the same: the goods section and its totals are
        // hidden and no adapter is set.
        if (objDestinoMercadoria.getLstMercadoria() != null && objDestinoMercadoria.getLstMercadoria().size() > 0) {
                viewLayoutMercadorias.setVisibility(View.VISIBLE);

                // The value uses the formatted string R.string.valor with the currency string as
                // its first argument and the destination total as its second.
                textVolumesValor.setText(getString(R.string.valor, getString(R.string.moeda), objDestino.getValorTotal()));
                textVolumesQtde.setText(String.valueOf(objDestino.getQuantidadeTotal()));
                textVolumesPesoTotal.setText(getString(R.string.peso, objDestino.getPesoTotal()));
                textVolumesPesoCubado.setText(getString(R.string.peso, objDestino.getPesoCubado()));
                textVolumesPesoTaxado.setText(getString(R.string.peso, objDestino.getPesoTaxado()));

                recyclerViewVolumes.setAdapter(new MercadoriaDetalheAdapter(activity, objDestinoMercadoria.getLstMercadoria()));
        } else {
            viewLayoutMercadorias.setVisibility(View.GONE);
        }

        // Billing is shown when either amount is non-zero, and the label shows their sum; for
        // example a delivery charge of 10.0 and goods charge of 5.5 display as 15.5 with the
        // currency prefix.
        if (objDestino.getValorEntregaCobrar() == 0 && objDestino.getValorProdutosCobrar() == 0) {
            trCobrancaTitulo.setVisibility(View.GONE);
            trCobrancaValores.setVisibility(View.GONE);
        } else {
            textValorCobranca.setText(
                    getString(R.string.valor,
                            getString(R.string.moeda),
                            (objDestino.getValorEntregaCobrar() + objDestino.getValorProdutosCobrar())));

            if (objDestinoMercadoria.getObjFormaPagamento() != null) {
                textFormaPagamento.setText(objDestinoMercadoria.getObjFormaPagamento().getDescricao());
                // The previous icon is cleared first, so a stale drawable is not shown while Glide
                // loads the new one or when the payment method has no icon.
                textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                if (!TextUtils.isEmpty(objDestinoMercadoria.getObjFormaPagamento().getIcone())) {
                    // The icon is requested at 16dp converted to pixels for this device, so it
                    // fits beside the text whatever the screen density.
                    int tamanho = AppUtil.convertDpToPx(activity, 16);
                    Glide.with(activity)
                        .asDrawable()
                        .load(objDestinoMercadoria.getObjFormaPagamento().getIcone())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .apply(new RequestOptions().override(tamanho, tamanho))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                            }

                            // Nothing is done when the load is cleared, so the drawable already
                            // placed on the TextView stays there.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                }
            } else {
                // With charges but no payment method, both the text and any icon are cleared so no
                // earlier value remains.
                textFormaPagamento.setText(null);
                textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            trCobrancaTitulo.setVisibility(View.VISIBLE);
            trCobrancaValores.setVisibility(View.VISIBLE);
        }

        AppUtil.setVisibleTextView(textDestinoObs);
        AppUtil.setVisibleTextView(textDestinoDatahora);
        AppUtil.setVisibleTextView(textDestinoContato);
        AppUtil.setVisibleTextView(textDestinoEmail);
        AppUtil.setVisibleTextView(textDestinoCelular);
    }

    /**
     * Turns a null date into an empty string so setText never receives null; otherwise the date
     * goes through AppUtil.formatDateTime.
     */
    private String getDateText(Date data) {
        return data == null ? "" : (AppUtil.formatDateTime(data));
    }

    /**
     * The chat button shows only when all three hold: the EXIBE_CHAT_ENTREGA preference is true
     * (false if unset), the request status id equals 3, and at least one of the two chat
     * permissions on the object allows it.
     */
    private void exibirChat() {
        if (sharedPreferences.getBoolean("EXIBE_CHAT_ENTREGA", false) &&
                objDestinoMercadoria.getObjDestino().getStatusSolicitacaoID() == 3L &&
                (objDestinoMercadoria.showChatEntregaClientePrestador() || objDestinoMercadoria.showChatEntregaAdmin())) {
            btnChat.setVisibility(View.VISIBLE);
        } else {
            btnChat.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ChatActivity with the request id, the destination id, a request type of 4 and the
     * whole DestinoMercadoria, so the chat screen gets the same object this one shows.
     */
    private View.OnClickListener btnChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("EXTRA_SOLICITACAO_ID", objDestinoMercadoria.getObjDestino().getSolicitacaoID());
            intent.putExtra("EXTRA_DESTINO_ID", objDestinoMercadoria.getObjDestino().getDestinoID());
            intent.putExtra("EXTRA_TIPO_SOLICITACAO", 4);
            intent.putExtra(DestinoMercadoria.EXTRA_KEY, objDestinoMercadoria);
            startActivity(intent);
        }
    };

    /**
     * Starting the delivery needs explicit confirmation; only the positive button calls fazer, and
     * the null negative listener just dismisses the dialog.
     */
    private View.OnClickListener btnFazerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_dialog_entrega_fazer)
                .setPositiveButton(R.string.dialog_entrega_fazer, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        fazer();
                    }
                })
                .setNegativeButton(R.string.dialog_cancelar, null).show();
        }
    };

    /**
     * Opens the forecast dialog for this request and destination, shown under a fixed fragment
     * tag.
     */
    private View.OnClickListener btnPrevisaoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PrevisaoDialogFragment
                    .newInstance(objDestinoMercadoria.getObjDestino().getSolicitacaoID(),
                                 objDestinoMercadoria.getObjDestino().getDestinoID())
                    .show(getSupportFragmentManager(), "PrevisaoDialogFragment");
        }
    };

    /**
     * Shows a progress dialog, then posts to Prestador/IniciarEntrega. The destination id and any
     * coordinates travel in the query string, while the body parameter map is empty.
     */
    private void fazer() {
        showProgressDialog(
                activity,
                "",
                getString(R.string.msg_entrega_detalhe_iniciar_processando),
                true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/IniciarEntrega";
        url += "?destinoID=" + objDestinoMercadoria.getObjDestino().getDestinoID();
        // Coordinates are appended only if the service is already bound and has a location;
        // otherwise the request goes out with just the destinationID parameter.
        url += urlLocationParams();
        HashMap<String, String> params = new HashMap<>();
        // TAG and the PRESTADOR_SOLICITACAO_INICIAR key identify this request, so
        // onPause_onDestroy can cancel it with the same pair.
        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST,
                url,
                params,
                iniciarVolleyCallback,
                TAG,
                "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**
     * Builds the coordinate suffix; for example a location of -23.5, -46.6 yields
     * "&latitude=-23.5&longitude=-46.6". If the service is not bound or has no fix yet, it returns
     * an empty string.
     */
    private String urlLocationParams() {
        String url = "";
        if (mBound) {
            Location location = mService.getLocation();
            if (location != null) {
                url = "&latitude=" + location.getLatitude();
                url += "&longitude=" + location.getLongitude();
            }
        }
        return url;
    }

    /**
     * On success the progress dialog is closed and iniciar runs; the response body is not read. On
     * error the dialog is closed and a toast shows the server message or the default start-error
     * text.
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
            showErrorToast(activity, errorMessage, activity.getString(R.string.msg_entrega_detalhe_iniciar_erro_default));
        }
    };

    /**
     * Records the started request and destination as the active ones, optionally launches external
     * navigation, hands off to the map, and closes this screen.
     */
    private void iniciar() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("ATIVO_SOLICITACAO_ID", objDestinoMercadoria.getObjDestino().getSolicitacaoID());
        editor.putLong("ATIVO_DESTINO_ID", objDestinoMercadoria.getObjDestino().getDestinoID());
        // commit writes synchronously, so the active ids are stored before the map is opened and
        // the activity finishes.
        editor.commit();

        // External turn-by-turn navigation to the destination's coordinates is opened only when
        // the APP_MAPA_APP preference is false, which falls back to
        // AppConfig.Defaults.APP_MAPA_APP if unset.
        if (!sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP)) {
            AppUtil.openMapsNavigation(activity,
                    objDestinoMercadoria.getObjDestino().getLat(),
                    objDestinoMercadoria.getObjDestino().getLon());
        }

        // Uses the application context because this activity finishes on the next line.
        MapsFragment.abrirMapa(getApplicationContext());

        finish();
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the in-flight start request by its tag and key, so its callback does not act on
        // a screen that is pausing or being destroyed.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to GpsServiceBind, cast the IBinder and get the service instance
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            // mService is assigned before mBound becomes true, so urlLocationParams never sees
            // mBound true with no service.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, which is enough to stop urlLocationParams from reading the
            // lost service.
            mBound = false;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinding is guarded by mBound so it is attempted only after a successful connection,
        // and the flag is reset so a later onStart can rebind cleanly.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The bind happens only in follow mode, and BIND_AUTO_CREATE starts the service if needed.
        // Connection is asynchronous, so a start request made before onServiceConnected is sent
        // without coordinates.
        if (mAcompanhar) {
            Intent bindIntent = new Intent(activity, GpsServiceBind.class);
            activity.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

}
