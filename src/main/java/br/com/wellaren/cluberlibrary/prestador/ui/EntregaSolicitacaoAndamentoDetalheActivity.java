/*
 * Shows the details of one in-progress delivery request passed in serialized through the launching
 * intent, and lets the provider abandon it or open an estimate dialog. onCreate binds every view,
 * wires the two buttons and the destination list, then calls exibirDados once to fill the screen
 * from that request object. Tapping a destination opens a per-destination detail screen that
 * carries both the whole request and the tapped destination. Abandoning asks for confirmation,
 * then parar posts to the web service, and pararVolleyCallback either hands a result back to the
 * caller and closes the screen or shows an error toast. The request uses a tag and key so
 * onPause_onDestroy can cancel it.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.EntregaDestinoDetalheAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.fragment.PrevisaoDialogFragment;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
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

public class EntregaSolicitacaoAndamentoDetalheActivity extends BaseActivity {

    private static final String TAG = EntregaSolicitacaoAndamentoDetalheActivity.class.getSimpleName();

    public static final int REQUEST_CRUD = 1001;

    private Activity activity;

    private SharedPreferences sharedPreferences;

    /**
     * The request being displayed. It is read once from the intent in onCreate and then used by
     * the display code, the destination click, the estimate dialog and the abandon call, none of
     * which check it for null.
     */
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega;

    private TextView textNumeroPedido,
            textCriadaDatahora,
            textTipoServico,
            textOrigemDatahora,
            textOrigemEndereco,
            textOrigemObs,
            textOrigemContato,
            textOrigemEmail,
            textOrigemCelular,
            textFormaPagamento,
            textValorCobranca;

    private ImageView imgAreaRiscoOrigem,
            imgAreaRiscoDestino;

    private ViewGroup viewLayoutOrigemContato;

    private RecyclerView recyclerViewDestinos;

    private TableRow trCobrancaTitulo,
            trCobrancaValores;

    private Button btnParar,
            btnPrevisao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entrega_solicitacao_andamento_detalhe);

        setDisplayHomeAsUpEnabled(true, true);

        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // Precondition: the caller must put a SolicitacaoAndamentoEntrega under
        // SolicitacaoAndamentoEntrega.EXTRA_KEY, because exibirDados dereferences this field at
        // the end of onCreate.
        objSolicitacaoAndamentoEntrega = (SolicitacaoAndamentoEntrega) getIntent().getSerializableExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY);

        textNumeroPedido = findViewById(R.id.entrega_detalhe_text_numero_pedido);
        textCriadaDatahora = findViewById(R.id.entrega_detalhe_text_criada_datahora);
        textTipoServico = findViewById(R.id.entrega_detalhe_text_tipo_servico);

        textOrigemEndereco = findViewById(R.id.entrega_detalhe_text_origem_endereco);
        textOrigemObs = findViewById(R.id.entrega_detalhe_text_origem_obs);

        textOrigemDatahora = findViewById(R.id.entrega_detalhe_text_origem_datahora);

        textOrigemContato = findViewById(R.id.entrega_detalhe_text_origem_contato);
        textOrigemEmail = findViewById(R.id.entrega_detalhe_text_origem_contato_email);
        textOrigemCelular = findViewById(R.id.entrega_detalhe_text_origem_contato_celular);

        textValorCobranca = findViewById(R.id.entrega_detalhe_text_valor_cobranca);
        textFormaPagamento = findViewById(R.id.entrega_detalhe_text_forma_pagamento);

        imgAreaRiscoOrigem = findViewById(R.id.entrega_detalhe_img_area_risco_origem);
        imgAreaRiscoDestino = findViewById(R.id.entrega_detalhe_img_area_risco_destino);

        recyclerViewDestinos = findViewById(R.id.entrega_solicitacao_detalhe_recyclerView_destino);

        viewLayoutOrigemContato = findViewById(R.id.entrega_detalhe_layout_origem_contato);

        btnParar = findViewById(R.id.solicitacao_detalhe_btn_parar);
        btnPrevisao = findViewById(R.id.solicitacao_detalhe_btn_previsao);

        // Both listeners are instance field initializers, so they are already assigned when
        // onCreate runs.
        btnParar.setOnClickListener(btnPararClickListener);
        btnPrevisao.setOnClickListener(btnPrevisaoClickListener);

        trCobrancaTitulo = findViewById(R.id.entrega_detalhe_tablerow_cobranca_titulo);
        trCobrancaValores = findViewById(R.id.entrega_detalhe_tablerow_cobranca_valores);

        // Vertical list with a divider between rows. setHasFixedSize(false) lets the RecyclerView
        // resize as the destination rows are laid out.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerViewDestinos.setLayoutManager(linearLayoutManager);
        recyclerViewDestinos.setHasFixedSize(false);
        recyclerViewDestinos.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // Runs last so that every view reference above is bound before any text or visibility is
        // written.
        exibirDados();
    }

    /**
     * Opens the detail screen for the tapped destination. The whole request goes along with it, so
     * the next screen has both the parent request and the chosen DestinoMercadoria.
     */
    private RecyclerViewListenerHack.OnClickListener listDestinoClickListener = new RecyclerViewListenerHack.OnClickListener<DestinoMercadoria>() {
        @Override
        public void onClickListener(View view, int position, DestinoMercadoria object) {
            Intent intent = new Intent(activity, EntregaAndamentoDetalheActivity.class);
            intent.putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, objSolicitacaoAndamentoEntrega);
            intent.putExtra(DestinoMercadoria.EXTRA_KEY, object);
            startActivity(intent);
        }
    };

    /**
     * Fills every view from objSolicitacaoAndamentoEntrega in one pass. It also decides which
     * optional blocks to show (contact, billing, risk icons) and finally attaches the destination
     * adapter.
     */
    private void exibirDados() {

        textNumeroPedido.setText(String.valueOf(objSolicitacaoAndamentoEntrega.getSolicitacaoID()));
        textCriadaDatahora.setText(getDateText(objSolicitacaoAndamentoEntrega.getDataHoraCriacao()));
        textTipoServico.setText(objSolicitacaoAndamentoEntrega.getServicoNome());

        textOrigemEndereco.setText(objSolicitacaoAndamentoEntrega.getEndereco());
        textOrigemObs.setText(objSolicitacaoAndamentoEntrega.getObs());

        // The contact block is hidden only when name, email and mobile are all empty, with
        // TextUtils.isEmpty also counting null as empty. If any one of them is present, the whole
        // block shows and the phone is passed through the TEL mask.
        if ((TextUtils.isEmpty(objSolicitacaoAndamentoEntrega.getNomeContato())) &&
                (TextUtils.isEmpty(objSolicitacaoAndamentoEntrega.getEmailContato())) &&
                (TextUtils.isEmpty(objSolicitacaoAndamentoEntrega.getCelularContato()))) {
            viewLayoutOrigemContato.setVisibility(View.GONE);
        } else {
            viewLayoutOrigemContato.setVisibility(View.VISIBLE);

            textOrigemContato.setText(objSolicitacaoAndamentoEntrega.getNomeContato());
            textOrigemEmail.setText(objSolicitacaoAndamentoEntrega.getEmailContato());
            textOrigemCelular.setText(MaskUtil.mask(MaskUtil.MaskType.TEL, objSolicitacaoAndamentoEntrega.getCelularContato()));
        }

        // An amount to collect of exactly zero hides both billing rows. Any other value shows the
        // formatted amount together with the payment method.
        if (objSolicitacaoAndamentoEntrega.getValorColetaCobrar() == 0) {
            trCobrancaTitulo.setVisibility(View.GONE);
            trCobrancaValores.setVisibility(View.GONE);
        } else {
            textValorCobranca.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoAndamentoEntrega.getValorColetaCobrar()));

            if (objSolicitacaoAndamentoEntrega.getObjFormaPagamento() != null) {
                textFormaPagamento.setText(objSolicitacaoAndamentoEntrega.getObjFormaPagamento().getDescricao());
                // Clears any earlier icon first, so the description stands alone until the remote
                // icon arrives and stays without one if the load fails.
                textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                if (!TextUtils.isEmpty(objSolicitacaoAndamentoEntrega.getObjFormaPagamento().getIcone())) {
                    // The icon is requested as a square of 16dp, converted to pixels by AppUtil,
                    // and Glide caches the resized resource on disk.
                    final int tamanho = AppUtil.convertDpToPx(activity, 16f);

                    Glide.with(activity)
                            .asDrawable()
                            .load(objSolicitacaoAndamentoEntrega.getObjFormaPagamento().getIcone())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .apply(new RequestOptions().override(tamanho, tamanho))
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            } else {
                // With no payment method object, both the text and the icon are blanked while the
                // billing rows still show the amount.
                textFormaPagamento.setText(null);
                textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            trCobrancaTitulo.setVisibility(View.VISIBLE);
            trCobrancaValores.setVisibility(View.VISIBLE);
        }

        AppUtil.setVisibleTextView(textOrigemObs);
        AppUtil.setVisibleTextView(textOrigemDatahora);
        AppUtil.setVisibleTextView(textOrigemContato);
        AppUtil.setVisibleTextView(textOrigemEmail);
        AppUtil.setVisibleTextView(textOrigemCelular);

        // The origin risk icon appears only when the request's area-risk id is positive. Zero or a
        // negative value hides it.
        if (objSolicitacaoAndamentoEntrega.getAreaRiscoID() > 0) {
            imgAreaRiscoOrigem.setVisibility(View.VISIBLE);
        } else {
            imgAreaRiscoOrigem.setVisibility(View.GONE);
        }

        // Starts hidden and is switched on if any destination has a positive area-risk id. For
        // example, ids 0 and 3 show it, while an empty list leaves it hidden.
        imgAreaRiscoDestino.setVisibility(View.GONE);
        for (DestinoMercadoria objDestinoMercadoria : objSolicitacaoAndamentoEntrega.getLstDestino()) {
            if (objDestinoMercadoria.getObjDestino().getAreaRiscoID() > 0) {
                imgAreaRiscoDestino.setVisibility(View.VISIBLE);
            }
        }

        // The adapter gets the same destination list that the risk loop just read, plus
        // listDestinoClickListener for row taps. Its last argument is null.
        recyclerViewDestinos.setAdapter(new EntregaDestinoDetalheAdapter(activity, objSolicitacaoAndamentoEntrega.getLstDestino(), listDestinoClickListener, null));
    }

    /**
     * Turns a missing creation date into an empty string, so the TextView shows nothing instead of
     * a formatted value.
     */
    private String getDateText(Date date) {
        if (date == null) {
            return "";
        } else {
            return AppUtil.formatDateTime(date);
        }
    }

    private View.OnClickListener btnPararClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Abandoning only happens after the provider confirms. The negative button has no
            // listener, so it just dismisses the dialog.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_parar_solicitacao)
                    .setPositiveButton(R.string.dialog_parar_solicitacao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            parar();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }
    };

    private View.OnClickListener btnPrevisaoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the estimate dialog for this request's id. The string is the fragment tag used
            // in the support fragment manager.
            PrevisaoDialogFragment.newInstance(objSolicitacaoAndamentoEntrega.getSolicitacaoID(), 0L).show(getSupportFragmentManager(), "PrevisaoDialogFragment");
        }
    };

    private void parar() {
        // The progress dialog opens before the request is sent, and both callback branches dismiss
        // it.
        showProgressDialog(activity, "", getString(R.string.msg_entrega_detalhe_parar_coleta_processando), true);

        String url = "";
        url += AppConfig.Defaults.getServerUrlWebservices();
        url += "Prestador/AbandonarColeta";
        // The id travels in the query string while the POST body map stays empty. For example,
        // request id 42 yields the server base URL followed by
        // Prestador/AbandonarColeta?solicitacaoID=42.
        url += "?solicitacaoID=" + objSolicitacaoAndamentoEntrega.getSolicitacaoID();

        HashMap<String, String> hashMapParams = new HashMap<>();

        // TAG and the key PRESTADOR_SOLICITACAO_ABANDONAR must match the pair in
        // onPause_onDestroy, so that the cancel call targets this request.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, hashMapParams, pararVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_ABANDONAR");
    }

    private VolleyCallback pararVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) throws JSONException {
            dismissProgressDialog();

            // Tells the calling activity that the request was abandoned, through RESULT_OK plus
            // the boolean extra EXTRA_PAROU. The screen then closes, because the request it showed
            // is no longer in progress.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("EXTRA_PAROU", true);
            setResult(Activity.RESULT_OK, returnIntent);

            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "pararVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            // The screen stays open on failure so the provider can try again. A screen-specific
            // fallback text is passed along with the server's error message.
            showErrorToast(activity, errorMessage, getString(R.string.msg_entrega_detalhe_parar_coleta_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels the abandon call using the same tag and key that parar used to send it.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PRESTADOR_SOLICITACAO_ABANDONAR");
    }
}
