/*
 * Shows one destination of a delivery in progress, taken from the DestinoMercadoria extra, and
 * offers chat, arrival forecast and abandoning the delivery. onCreate fills a missing payment
 * method from the SolicitacaoAndamentoEntrega extra, wires the three buttons and calls
 * exibirDados. That method fills every text view through setText and decides which sections and
 * buttons are visible. Two preferences take part: EXIBE_CHAT_ENTREGA for chat and ATIVO_DESTINO_ID
 * for the stop button. Stopping asks for confirmation, posts the destination id, and on success
 * returns RESULT_OK with EXTRA_PAROU true and finishes; onPause_onDestroy cancels that request by
 * tag.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.fragment.PrevisaoDialogFragment;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MaskUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detalhe de um destino de uma entrega em andamento: endereço, contato, mercadorias e cobrança,
 * com o chat, a previsão de chegada e, se este é o destino em andamento (ATIVO_DESTINO_ID), o
 * botão de parar a entrega (devolve RESULT_OK com EXTRA_PAROU).
 */
public class EntregaAndamentoDetalheActivity extends BaseActivity {

    private static final String TAG = EntregaAndamentoDetalheActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Required extra: exibirDados and every listener read its destination, so a missing extra
     * fails at the first access.
     */
    private DestinoMercadoria objDestinoMercadoria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_andamento_detalhe);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        objDestinoMercadoria = (DestinoMercadoria) getIntent().getSerializableExtra(DestinoMercadoria.EXTRA_KEY);

        // Aberto da coleta, o destino vem sem a forma de pagamento, que é a da solicitação.
        SolicitacaoAndamentoEntrega objSolicitacao = (SolicitacaoAndamentoEntrega) getIntent().getSerializableExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY);
        // Fills only when absent, so a payment method already on the destination is kept.
        if (objDestinoMercadoria.getObjFormaPagamento() == null && objSolicitacao != null) {
            objDestinoMercadoria.setObjFormaPagamento(objSolicitacao.getObjFormaPagamento());
        }

        RecyclerView recyclerViewVolumes = findViewById(R.id.entrega_detalhe_recyclerView_volumes);
        recyclerViewVolumes.setLayoutManager(new LinearLayoutManager(activity));
        // Volume list set up here; exibirDados gives it an adapter only when there are goods.
        recyclerViewVolumes.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        findViewById(R.id.entrega_detalhe_btn_chat).setOnClickListener(btnChatClickListener);
        findViewById(R.id.entrega_detalhe_btn_previsao).setOnClickListener(btnPrevisaoClickListener);
        findViewById(R.id.entrega_andamento_detalhe_btn_parar).setOnClickListener(btnPararClickListener);

        // All display logic runs once here; nothing refreshes the fields while the screen stays
        // open.
        exibirDados();
    }

    private void exibirDados() {
        DestinoCompleto objDestino = objDestinoMercadoria.getObjDestino();

        // Every field goes through setText, which sets the text and then hands the view to
        // AppUtil.setVisibleTextView.
        setText(R.id.entrega_detalhe_text_numero_destino, String.valueOf(objDestino.getDestinoID()));
        setText(R.id.entrega_detalhe_text_numero_pedido, String.valueOf(objDestino.getSolicitacaoID()));
        setText(R.id.entrega_detalhe_text_status, objDestino.getStatusDestinoDesc());
        // Either date may be null; getDateText turns that into an empty string instead of
        // formatting it.
        setText(R.id.entrega_detalhe_text_criada_datahora, getDateText(objDestino.getDataHoraCriacao()));
        setText(R.id.entrega_detalhe_text_tipo_servico, objDestino.getServicoNome());
        setText(R.id.entrega_detalhe_text_destino_endereco, objDestino.getDestinoEndereco());
        setText(R.id.entrega_detalhe_text_destino_obs, objDestino.getObservacao());
        setText(R.id.entrega_detalhe_text_destino_datahora, getDateText(objDestino.getDataHoraChegada()));
        setText(R.id.entrega_detalhe_text_destino_contato, objDestino.getNomeContato());
        setText(R.id.entrega_detalhe_text_destino_contato_email, objDestino.getEmailContato());
        // The contact phone is formatted with the TEL mask before it is shown.
        setText(R.id.entrega_detalhe_text_destino_contato_celular, MaskUtil.mask(MaskUtil.MaskType.TEL, objDestino.getCelularContato()));

        // The contact block hides only when name, email and phone are all empty; any one of them
        // keeps it visible.
        boolean semContato = TextUtils.isEmpty(objDestino.getNomeContato()) && TextUtils.isEmpty(objDestino.getEmailContato())
                && TextUtils.isEmpty(objDestino.getCelularContato());
        findViewById(R.id.entrega_detalhe_layout_destino_contato).setVisibility(semContato ? View.GONE : View.VISIBLE);

        // Totals and the volume list appear only with at least one item; a null or empty list
        // hides the whole goods section.
        if (objDestinoMercadoria.getLstMercadoria() != null && !objDestinoMercadoria.getLstMercadoria().isEmpty()) {
            // The valor string takes the currency symbol and the amount as its two arguments.
            setText(R.id.entrega_detalhe_text_valor_total, getString(R.string.valor, getString(R.string.moeda), objDestino.getValorTotal()));
            setText(R.id.entrega_detalhe_text_qtde_total, String.valueOf(objDestino.getQuantidadeTotal()));
            setText(R.id.entrega_detalhe_text_peso_total, getString(R.string.peso, objDestino.getPesoTotal()));
            setText(R.id.entrega_detalhe_text_peso_cubado, getString(R.string.peso, objDestino.getPesoCubado()));
            setText(R.id.entrega_detalhe_text_peso_taxado, getString(R.string.peso, objDestino.getPesoTaxado()));
            ((RecyclerView) findViewById(R.id.entrega_detalhe_recyclerView_volumes))
                    .setAdapter(new MercadoriaDetalheAdapter(activity, objDestinoMercadoria.getLstMercadoria()));
        } else {
            findViewById(R.id.entrega_detalhe_layout_mercadorias).setVisibility(View.GONE);
        }

        // O valor a cobrar no destino é o frete mais os produtos.
        double valorCobrar = objDestino.getValorEntregaCobrar() + objDestino.getValorProdutosCobrar();
        // Zero means nothing to collect and the billing rows keep their layout visibility.
        // Example: delivery 10.0 plus products 5.5 gives 15.5, shown with the currency symbol, and
        // both billing rows become visible.
        if (valorCobrar != 0) {
            setText(R.id.entrega_detalhe_text_valor_cobranca, getString(R.string.valor, getString(R.string.moeda), valorCobrar));
            // The description is shown only when known; after the fill-in in onCreate it is still
            // null if neither source had one.
            if (objDestinoMercadoria.getObjFormaPagamento() != null) {
                setText(R.id.entrega_detalhe_text_forma_pagamento, objDestinoMercadoria.getObjFormaPagamento().getDescricao());
            }
            findViewById(R.id.entrega_detalhe_tablerow_cobranca_titulo).setVisibility(View.VISIBLE);
            findViewById(R.id.entrega_detalhe_tablerow_cobranca_valores).setVisibility(View.VISIBLE);
        }

        // chat como no detalhe da entrega: liberado, solicitação em andamento (3) e permitido no destino
        boolean exibeChat = sharedPreferences.getBoolean("EXIBE_CHAT_ENTREGA", false)
                && objDestino.getStatusSolicitacaoID() == 3L
                && (objDestinoMercadoria.showChatEntregaClientePrestador() || objDestinoMercadoria.showChatEntregaAdmin());
        // All three conditions must hold; the preference defaults to false, so without it the chat
        // button stays hidden.
        findViewById(R.id.entrega_detalhe_btn_chat).setVisibility(exibeChat ? View.VISIBLE : View.GONE);

        // só o destino em andamento pode ser parado
        boolean emAndamento = sharedPreferences.getLong("ATIVO_DESTINO_ID", 0L) == objDestino.getDestinoID();
        // Compares ATIVO_DESTINO_ID, default 0, with this destination's id; the stop button shows
        // only on a match.
        findViewById(R.id.entrega_andamento_detalhe_btn_parar).setVisibility(emAndamento ? View.VISIBLE : View.GONE);
    }

    /**
     * Shared by every field in exibirDados, so each one gets its text and visibility the same way.
     */
    private void setText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        AppUtil.setVisibleTextView(textView);
    }

    /**
     * Returns an empty string for a null date so setText never formats a missing value.
     */
    private String getDateText(Date data) {
        return data == null ? "" : AppUtil.formatDateTime(data);
    }

    private View.OnClickListener btnChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Chat receives the solicitation and destination ids, the fixed type 4 and the whole
            // destination object.
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("EXTRA_SOLICITACAO_ID", objDestinoMercadoria.getObjDestino().getSolicitacaoID());
            intent.putExtra("EXTRA_DESTINO_ID", objDestinoMercadoria.getObjDestino().getDestinoID());
            intent.putExtra("EXTRA_TIPO_SOLICITACAO", 4);
            intent.putExtra(DestinoMercadoria.EXTRA_KEY, objDestinoMercadoria);
            startActivity(intent);
        }
    };

    private View.OnClickListener btnPrevisaoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The forecast dialog gets the solicitation and destination ids and is shown under a
            // fixed fragment tag.
            PrevisaoDialogFragment.newInstance(objDestinoMercadoria.getObjDestino().getSolicitacaoID(),
                    objDestinoMercadoria.getObjDestino().getDestinoID())
                    .show(getSupportFragmentManager(), "PrevisaoDialogFragment");
        }
    };

    private View.OnClickListener btnPararClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirmation comes first; only the positive button calls parar, and cancel just
            // closes the dialog.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_parar_entrega)
                    .setPositiveButton(R.string.dialog_parar_solicitacao, (dialog, which) -> parar())
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }
    };

    /**
     * Abandona a entrega deste destino; o id vai na URL e o corpo do POST fica vazio.
     */
    private void parar() {
        // The progress dialog stays until one of the callbacks dismisses it.
        showProgressDialog(activity, "", getString(R.string.msg_entrega_andamento_detalhe_parar_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AbandonarEntrega";
        // The destination id goes in the query string.
        url += "?destinoID=" + objDestinoMercadoria.getObjDestino().getDestinoID();

        // The tag lets onPause_onDestroy cancel this request if the screen leaves first.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(),
                pararVolleyCallback, TAG, "PRESTADOR_ENTREGA_ABANDONAR");
    }

    private VolleyCallback pararVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // The caller learns of the stop only through EXTRA_PAROU on RESULT_OK; the screen
            // finishes right after.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("EXTRA_PAROU", true);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "pararVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // On failure the screen stays open, so the stop button can be tapped again.
            showErrorToast(activity, errorMessage, getString(R.string.msg_entrega_andamento_detalhe_parar_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Only the abandon request is tagged here, so it is the only one cancelled.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PRESTADOR_ENTREGA_ABANDONAR");
    }
}
