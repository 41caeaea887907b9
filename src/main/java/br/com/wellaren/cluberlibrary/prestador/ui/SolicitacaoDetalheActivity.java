/*
 * Shows a provider's detailed view of one service request: address, order number, status, amounts,
 * client name, photo and rating, a static route map, payment method with icon, tip and the list of
 * destinations. The data comes from a serialized SolicitacaoPrestador in the saved state or the
 * launching intent. When neither holds one, it comes from a GET to the web service built from the
 * stored user id and the request id extra. carregarDados chooses between these two paths, and both
 * end in exibirDados. Taps on the value, the occurrence button and an empty rating open further
 * screens, and a rating saved there is shown here and passed back to the caller.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.DestinoDetalheAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Avaliacao;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.location.StaticMapUrl;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class SolicitacaoDetalheActivity extends BaseActivity {
    private static final String TAG = SolicitacaoDetalheActivity.class.getSimpleName();

    /**
     * Request code for the evaluation screen, which onActivityResult matches before reading the
     * returned Avaliacao.
     */
    public static final int REQUEST_AVALIACAO = 1001;

    /**
     * Intent extra key for a boolean read into mAcompanhar, which is false when the extra is
     * absent.
     */
    public static final String ARG_ACOMPANHAR = "ACOMPANHAR";

    /**
     * Holds this activity and is used as the Context for Glide loads, new intents, the
     * RecyclerView layout manager and VolleyController.
     */
    private Activity activity;

    private TextView textEndereco, textOrigemObservacao, textStatus, textNumeroPedido, textValor, textValorPrestador, textValorRetiradaPassageiro, textCustoKmTotal;

    private TextView textDataHora, textNomeCliente;

    private RatingBar ratingNota;

    private RecyclerView recyclerView;

    private ImageView imgCliente, imgMap;

    private NestedScrollView layoutScroll;

    private TextView textFormaPagamento, textGorjeta;

    private Button btnOcorrencia;

    private ViewGroup viewValor, viewValorPrestador, viewValorRetiradaPassageiro, viewCustoKmTotal, viewGorjeta;

    private SharedPreferences sharedPreferences;
    /**
     * Central state for the screen: null until it comes from the intent, the saved state or the
     * server response. The click and touch listeners read it directly, so they rely on it having
     * been set.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;

    private boolean mAcompanhar;
    /**
     * Request id taken from the "EXTRA_SOLICITACAO_ID" extra, 0 when absent; it is only sent to
     * the server when no object was passed in.
     */
    private long solicitacaoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacao_detalhe);

        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;

        // Source of the "USUARIO_ID" value that consultarSolicitacao sends as prestadorID.
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());


        // May be null, for example when only an id was passed; carregarDados then fetches the
        // request from the server.
        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);
        mAcompanhar = getIntent().getBooleanExtra(ARG_ACOMPANHAR, false);
        solicitacaoId = getIntent().getLongExtra("EXTRA_SOLICITACAO_ID", 0);

        textEndereco = findViewById(R.id.solicitacao_detalhe_text_endereco);
        textOrigemObservacao = findViewById(R.id.solicitacao_detalhe_text_origem_observacao);
        textStatus = findViewById(R.id.solicitacao_detalhe_text_status);
        textNumeroPedido = findViewById(R.id.solicitacao_detalhe_text_numero_pedido);
        textValor = findViewById(R.id.solicitacao_detalhe_text_valor);
        textValorPrestador = findViewById(R.id.solicitacao_detalhe_text_valor_prestador);
        textValorRetiradaPassageiro = findViewById(R.id.solicitacao_detalhe_text_valor_retirada_passageiro);
        textCustoKmTotal = findViewById(R.id.solicitacao_detalhe_text_custo_km_total);
        recyclerView = findViewById(R.id.solicitacao_detalhe_recyclerView);
        textDataHora = findViewById(R.id.solicitacao_detalhe_datahora);
        textNomeCliente = findViewById(R.id.solicitacao_detalhe_cliente_nome);
        ratingNota = findViewById(R.id.solicitacao_detalhe_cliente_avaliacao);
        imgCliente = findViewById(R.id.solicitacao_detalhe_cliente_foto);
        textFormaPagamento = findViewById(R.id.solicitacao_detalhe_text_forma_pagamento);
        textGorjeta = findViewById(R.id.solicitacao_detalhe_text_gorjeta);
        imgMap = findViewById(R.id.solicitacao_detalhe_map_foto);
        btnOcorrencia = findViewById(R.id.solicitacao_detalhe_btn_ocorrencia);
        viewValor = findViewById(R.id.solicitacao_detalhe_layout_valor);
        viewValorPrestador = findViewById(R.id.solicitacao_detalhe_layout_valor_prestador);
        viewValorRetiradaPassageiro = findViewById(R.id.solicitacao_detalhe_layout_valor_retirada_passageiro);
        viewCustoKmTotal = findViewById(R.id.solicitacao_detalhe_layout_custo_km_total);
        viewGorjeta = findViewById(R.id.solicitacao_detalhe_layout_gorjeta);

        // Listeners
        textValor.setOnClickListener(textValorClickListener);
        // The rating bar gets a touch listener rather than a rating-change listener, so it can
        // intercept every touch (see ratingNotaTouchListener).
        ratingNota.setOnTouchListener(ratingNotaTouchListener);
        btnOcorrencia.setOnClickListener(btnOcorrenciaClickListener);

        // RecyclerView
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // false lets the RecyclerView's own size follow its content, which varies with the number
        // of destinations.
        recyclerView.setHasFixedSize(false);


        // Saved state replaces the intent object, so after recreation the latest object is shown,
        // including a rating set in onActivityResult, and no network fetch is made.
        if (savedInstanceState != null)
            objSolicitacaoPrestador = (SolicitacaoPrestador) savedInstanceState.getSerializable(SolicitacaoPrestador.EXTRA_KEY);


        carregarDados();
    }

    /**
     * Entry point for the first load and for the retry button; the error view is hidden first so a
     * retry starts from a clean screen.
     */
    private void carregarDados() {
        hideErrorView();

        // After a failed fetch the object is still null, so a retry sends the query again instead
        // of showing stale data.
        if (objSolicitacaoPrestador == null) {
            consultarSolicitacao();
        } else {
            exibirDados();
        }
    }

    /**
     * Fills every view from objSolicitacaoPrestador, which must be non-null and must have a
     * non-null getObjSolicitacao(). It runs either directly from carregarDados or from the network
     * success callback.
     */
    private void exibirDados() {
        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();
        Avaliacao objAvaliacao = objSolicitacaoPrestador.getObjAvaliacao();


        textEndereco.setText(objSolicitacao.getOrigemEndereco());
        textOrigemObservacao.setText(objSolicitacao.getOrigemObservacao());
        // The observation line is collapsed when its text is null or empty, so no blank row is
        // left.
        textOrigemObservacao.setVisibility(TextUtils.isEmpty(objSolicitacao.getOrigemObservacao()) ? View.GONE : View.VISIBLE);
        textNumeroPedido.setText(String.valueOf(objSolicitacao.getSolicitacaoID()));
        textStatus.setText(objSolicitacaoPrestador.getStatusSolicitacaoDesc());
        // Each amount uses the R.string.valor format, with the currency string as the first
        // argument and the numeric value as the second.
        textValor.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
        textValorPrestador.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorPrestador()));
        textValorRetiradaPassageiro.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorRetiradaPassageiro()));
        textCustoKmTotal.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getCustoKMTotal()));
        textDataHora.setText(AppUtil.formatDateTime(objSolicitacao.getDataHoraCriacao(), "dd/MM/yy HH:mm"));
        // A missing evaluation shows as 0 stars, and 0 is the condition the touch listener checks
        // before opening the evaluation screen.
        float nota = objAvaliacao == null ? 0 : objAvaliacao.getNota();
        ratingNota.setRating(nota);


        // The photo is only requested for a non-empty URL; otherwise imgCliente keeps whatever the
        // layout defines.
        if (objSolicitacaoPrestador.getClienteFoto() != null && !TextUtils.isEmpty(objSolicitacaoPrestador.getClienteFoto())) {
            Glide
                    .with(activity)
                    .load(objSolicitacaoPrestador.getClienteFoto())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imgCliente);
        }

        textNomeCliente.setText(objSolicitacaoPrestador.getClienteNome());

        viewValor.setVisibility(objSolicitacaoPrestador.isExibirValor() ? View.VISIBLE : View.GONE);

        // Provider-side amounts appear only when the flag allows, and the two extra rows also need
        // a positive value. Example: flag true, ValorRetiradaPassageiro 0 and CustoKMTotal 12.5
        // hides the pickup row and shows the per-km row.
        if (objSolicitacaoPrestador.isExibirValorPrestador()) {
            viewValorPrestador.setVisibility(View.VISIBLE);
            viewValorRetiradaPassageiro.setVisibility(objSolicitacaoPrestador.getValorRetiradaPassageiro() > 0 ? View.VISIBLE : View.GONE);
            viewCustoKmTotal.setVisibility(objSolicitacaoPrestador.getCustoKMTotal() > 0 ? View.VISIBLE : View.GONE);
        } else {
            viewValorPrestador.setVisibility(View.GONE);
            viewValorRetiradaPassageiro.setVisibility(View.GONE);
            viewCustoKmTotal.setVisibility(View.GONE);
        }

        // A 640 by 320 static map URL is built from the whole request object and loaded
        // asynchronously into imgMap.
        String mapUrl = StaticMapUrl.getStaticMap(activity, objSolicitacaoPrestador, 640, 320);

        Glide
                .with(activity)
                .load(mapUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imgMap);

        textFormaPagamento.setText(objSolicitacaoPrestador.getTipoPagamentoDesc());
        // A positive partial balance appends its description, for example a payment description
        // followed by " + " and the balance description.
        if (objSolicitacaoPrestador.getSaldoParcial() > 0) {
            textFormaPagamento.setText(objSolicitacaoPrestador.getTipoPagamentoDesc() + " + " + objSolicitacaoPrestador.getDescricaoSaldoParcial());
        }
        // zerar o drawables
        textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // se existe icone de forma de pagamento
        if (!TextUtils.isEmpty(objSolicitacaoPrestador.getTipoPagamentoIcone())) {
            // 16dp converted to pixels (32px at density 2), which the override option makes Glide
            // decode to before the drawable is placed left of the text.
            final int iconSize = AppUtil.convertDpToPx(activity, 16);

            Glide
                    .with(activity)
                    .asDrawable()
                    .load(objSolicitacaoPrestador.getTipoPagamentoIcone())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(new RequestOptions().override(iconSize, iconSize))
                    .into(new CustomTarget<Drawable>() {
                        // This is called when your image has finished loading, the resource variable
                        // below will be the loaded image.
                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                                    @Nullable Transition<? super Drawable> transition) {
                            // The icon is attached only when loading finishes, so the text briefly
                            // appears without it.
                            textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }

                        // Called when the load is cleared; nothing to release here.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

        // The tip row is only made visible here and never hidden, so with no positive tip it keeps
        // the visibility set in the layout.
        if (objSolicitacaoPrestador.getValorGorjeta() > 0) {
            viewGorjeta.setVisibility(View.VISIBLE);
            textGorjeta.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorGorjeta()));
        }

        // A new adapter is set on every call, replacing any earlier destination list.
        recyclerView.setAdapter(new DestinoDetalheAdapter(activity, objSolicitacaoPrestador.getLstDestino()));
    }

    /**
     * Handles the server reply for consultarSolicitacao by closing the progress dialog, parsing
     * the object and rendering it.
     */
    private VolleyCallback solicitacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();

            // Dates in the reply are parsed with the "yyyy-MM-dd'T'HH:mm:ss" pattern and no
            // time-zone part.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            // Solicitacao ja vem com destinos
            JSONObject jsonObject = result.getJSONArray("SolicitacaoPrestador").getJSONObject(0);

            objSolicitacaoPrestador = gson.fromJson(jsonObject.toString(), SolicitacaoPrestador.class);

            exibirDados();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "solicitacaoVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();
            showErrorView(errorMessage, getString(R.string.msg_solicitacao_detalhe_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Opens the occurrence screen for this request, passing its numeric id under
     * "EXTRA_SOLICITACAO_ID".
     */
    private View.OnClickListener btnOcorrenciaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, OcorrenciaActivity.class);
            intent.putExtra("EXTRA_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
            startActivity(intent);
        }
    };

    private boolean avaliado() {
        return (objSolicitacaoPrestador.getObjAvaliacao() != null && objSolicitacaoPrestador.getObjAvaliacao().getAvaliacaoID() > 0);
    }

    /**
     * Acts only on ACTION_UP, and only while the rating is 0 or less, by opening the evaluation
     * screen for a result. Returning true for every event consumes it, so the user can never
     * change the stars by touch; only setRating updates them.
     */
    private View.OnTouchListener ratingNotaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (ratingNota.getRating() <= 0) {
                    Intent intent = new Intent(activity, AvaliacaoActivity.class);
                    intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                    startActivityForResult(intent, REQUEST_AVALIACAO);
                }
            }
            return true;
        }
    };


    /**
     * Opens the further value detail screen with the whole request object as an extra.
     */
    private View.OnClickListener textValorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, SolicitacaoOkDetalheActivity.class);
            intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
            startActivity(intent);
        }
    };



    /**
     * Shows a progress dialog and sends a GET to "Prestador/Solicitacoes" with the provider id (0
     * if none is stored), an empty acompOuHist and the request id. The tag pair given here is what
     * onPause_onDestroy uses to cancel the request.
     */
    private void consultarSolicitacao() {
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_detalhe_processando), true);

        long usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Solicitacoes";

        Map<String, String> mapPost = new HashMap<>();
        mapPost.put("prestadorID", String.valueOf(usuarioId));
        mapPost.put("acompOuHist", "");
        mapPost.put("solicitacaoID", String.valueOf(solicitacaoId));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, mapPost, solicitacaoVolleyCallback, TAG, "SOLICITACAO_CONSULTAR");
    }


    /**
     * On RESULT_OK the returned Avaliacao replaces the stored one, the stars are redrawn, and the
     * same intent is set as this screen's result so the caller also receives the new evaluation.
     * With RESULT_OK, data is expected to be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_AVALIACAO) {
            if (resultCode == Activity.RESULT_OK) {
                objSolicitacaoPrestador.setObjAvaliacao((Avaliacao) data.getSerializableExtra(Avaliacao.EXTRA_KEY));
                float nota = objSolicitacaoPrestador.getObjAvaliacao() == null ? 0 : objSolicitacaoPrestador.getObjAvaliacao().getNota();
                ratingNota.setRating(nota);

                setResult(RESULT_OK, data);
            }
        }
    }


    /**
     * Cancels the pending query by the same TAG and "SOLICITACAO_CONSULTAR" pair used in
     * consultarSolicitacao, so its callback does not touch views after the screen stops.
     */
    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(TAG, "SOLICITACAO_CONSULTAR");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current object, including any updated evaluation, so onCreate restores it
        // without fetching again.
        outState.putSerializable(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
        super.onSaveInstanceState(outState);
    }
}
