/*
 * Fetches the provider's ways to pay settlements and builds one mixed list: an optional pending
 * Pix button, the FormaPagamentoAcerto items from the server, then two fixed buttons for adding a
 * credit or debit card. listClickListener branches on what was tapped: the delete icon asks to
 * remove that card, an unapproved card opens CartaoTokenActivity, any other item is returned to
 * the caller, the Pix button opens PixActivity and the card buttons open CartaoCadastroActivity. A
 * deleted card, or RESULT_OK from the card or Pix screens, reloads the list through listar.
 * filialId and objPix come from the latest list response and are read later by the click handler.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.FormaPagamentoAcertoAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Cartao;
import br.com.wellaren.cluberlibrary.prestador.classe.FormaPagamentoAcerto;
import br.com.wellaren.cluberlibrary.prestador.classe.Pix;
import br.com.wellaren.cluberlibrary.prestador.generic.GenericObject;
import br.com.wellaren.cluberlibrary.prestador.generic.RecyclerViewListenerHack;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Escolher como o prestador paga uma recarga, um acerto ou um período pré-pago (SaldoAdicionar,
 * SaldoAcerto, PrePagoPeriodoAdicionar): cartões cadastrados, Pix... Devolve RESULT_OK com a
 * FormaPagamentoAcerto em FormaPagamentoAcerto.EXTRA_KEY.
 * Daqui também se cadastra um cartão (CartaoCadastroActivity), se exclui um, se informa de novo
 * os dados de um cartão não aprovado (CartaoTokenActivity) e se abre o Pix que ainda aguarda
 * pagamento (PixActivity).
 */
public class FormaPagamentoAcertoActivity extends BaseActivity {

    private static final String TAG = FormaPagamentoAcertoActivity.class.getSimpleName();

    /**
     * Shared by card registration and card token entry; both end in the same reload.
     */
    private static final int REQUEST_CARTAO = 1001;
    private static final int REQUEST_PIX = 1002;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private long usuarioId;
    /**
     * From EXTRA_PARCERIA, default false, sent as the parceria query value.
     */
    private boolean parceria;
    /**
     * Set from the latest list response and passed to CartaoTokenActivity; optLong makes it 0 when
     * FilialID is absent.
     */
    private long filialId;
    /**
     * Null when the response's Pix is null; btnPix is only built and listed when this is set.
     */
    private Pix objPix;

    /**
     * The buttons are told apart by reference in listClickListener; the card buttons are built
     * once in onCreate, so every reload lists the same instances.
     */
    private GenericObject btnPix;
    private GenericObject btnCartaoCredito;
    private GenericObject btnCartaoDebito;

    private RecyclerViewListenerHack.OnClickListener listClickListener = new RecyclerViewListenerHack.OnClickListener<Object>() {
        @Override
        public void onClickListener(View view, int position, Object object) {
            // Server items come first; the view id separates the delete icon from a tap on the
            // rest of the row.
            if (object instanceof FormaPagamentoAcerto) {
                FormaPagamentoAcerto item = (FormaPagamentoAcerto) object;
                if (view.getId() == R.id.item_forma_pagamento_btn_cartao_excluir) {
                    excluirCartaoDialog(item.getCartao());
                } else if (item.isCartao() && !item.getCartao().isAprovado()) {
                    // Cartão ainda não aprovado: pedir o número e o CVV de novo
                    startActivityForResult(new Intent(activity, CartaoTokenActivity.class)
                            .putExtra(Cartao.EXTRA_KEY, item.getCartao())
                            .putExtra(CartaoTokenActivity.EXTRA_FILIAL_ID, filialId), REQUEST_CARTAO);
                } else {
                    // An approved card or any non-card item is the result: RESULT_OK with the item
                    // under FormaPagamentoAcerto.EXTRA_KEY, then the screen closes.
                    setResult(RESULT_OK, new Intent().putExtra(FormaPagamentoAcerto.EXTRA_KEY, item));
                    finish();
                }
            } else if (object == btnPix) {
                startActivityForResult(new Intent(activity, PixActivity.class)
                        .putExtra(Pix.EXTRA_KEY, objPix)
                        .putExtra(PixActivity.EXTRA_REFRESH, true), REQUEST_PIX);
            } else {
                // Anything else is a card button; the debit button sends "D" and any other object
                // sends "C".
                startActivityForResult(new Intent(activity, CartaoCadastroActivity.class)
                        .putExtra(CartaoCadastroActivity.EXTRA_TIPO_CARTAO, object == btnCartaoDebito ? "D" : "C"), REQUEST_CARTAO);
            }
        }
    };

    private VolleyCallback listarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            progressBar.setVisibility(View.GONE);

            // optLong gives 0 instead of throwing when FilialID is missing.
            filialId = result.optLong("FilialID");
            // isNull is true for a missing key as well as a JSON null, and both leave objPix null.
            objPix = result.isNull("Pix") ? null : Pix.decodeJson(result.getString("Pix"));

            List<Object> list = new ArrayList<>();
            if (objPix != null) {
                // The button label carries the pending amount formatted with the currency symbol.
                btnPix = GenericObject.createButton(getString(R.string.forma_pagamento_acerto_btn_pix_pendente,
                        getString(R.string.valor, getString(R.string.moeda), objPix.getValor())));
                list.add(btnPix);
            }
            // The array is read as a string and parsed by Gson; a missing key makes getString
            // throw JSONException.
            List<FormaPagamentoAcerto> lstFormaPagamento = new Gson().fromJson(result.getString(FormaPagamentoAcerto.class.getSimpleName()),
                    new TypeToken<ArrayList<FormaPagamentoAcerto>>() {
                    }.getType());
            list.addAll(lstFormaPagamento);
            // The two card buttons always close the list. Example: a pending Pix and two saved
            // cards give Pix, card, card, credit, debit.
            list.add(btnCartaoCredito);
            list.add(btnCartaoDebito);

            recyclerView.setAdapter(new FormaPagamentoAcertoAdapter(activity, list, listClickListener, null));
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "listarVolleyCallback: onError: " + errorMessage);
            progressBar.setVisibility(View.GONE);

            showErrorView(errorMessage, getString(R.string.msg_forma_pagamento_acerto_listar_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    listar();
                }
            });
        }
    };

    private VolleyCallback excluirVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            // Reloading after a delete is what removes the card from the screen.
            dismissProgressDialog();
            listar();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "excluirVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // On failure the list is left as it was.
            showErrorToast(activity, errorMessage, getString(R.string.msg_forma_pagamento_acerto_cartao_excluir_erro_default));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_simples);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        // Sent as prestadorID on listing and deleting; 0 when USUARIO_ID is absent.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        parceria = getIntent().getBooleanExtra("EXTRA_PARCERIA", false);

        btnCartaoCredito = GenericObject.createButton(getString(R.string.forma_pagamento_acerto_btn_cartao_credito));
        btnCartaoDebito = GenericObject.createButton(getString(R.string.forma_pagamento_acerto_btn_cartao_debito));

        progressBar = findViewById(R.id.lista_simples_progress);
        recyclerView = findViewById(R.id.lista_simples_recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(RecyclerViewListenerHack.createDivider(activity,
                LinearLayoutManager.VERTICAL, 16, 16));

        // The first load; later loads come from retry, deletion and returned results.
        listar();
    }

    private void listar() {
        String url = AppConfig.Defaults.getServerUrlWebservices() + "TipoPagamentoAcerto/ListaFormaPagamentoAcerto";
        Map<String, String> map = new HashMap<>();
        map.put("prestadorID", String.valueOf(usuarioId));
        map.put("parceria", String.valueOf(parceria));

        // Clearing the adapter hides the old list while the reload runs.
        hideErrorView();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, map,
                listarVolleyCallback, TAG, "FORMA_PAGAMENTO_ACERTO_LISTAR");
    }

    private void excluirCartaoDialog(final Cartao cartao) {
        // The confirmation names the card by its number; only the positive button sends the
        // request.
        new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.msg_dialog_forma_pagamento_acerto_cartao_excluir, cartao.getNumeroCartao()))
                .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(activity, "", getString(R.string.msg_forma_pagamento_acerto_cartao_excluir_processando), true);

                        String url = AppConfig.Defaults.getServerUrlWebservices() + "Cartao/Excluir";
                        // Card and provider ids go in the query string and the body map stays
                        // empty.
                        url += "?cartaoID=" + cartao.getCartaoID();
                        url += "&prestadorID=" + usuarioId;

                        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(),
                                excluirVolleyCallback, TAG, "CARTAO_EXCLUIR");
                    }
                })
                .setNegativeButton(R.string.dialog_cancelar, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Um cartão cadastrado ou aprovado, ou o Pix pendente que mudou de status: listar de novo
        if ((requestCode == REQUEST_CARTAO || requestCode == REQUEST_PIX) && resultCode == RESULT_OK) {
            listar();
        }
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels the list and delete requests by tag when the screen pauses or is destroyed.
        VolleyController.getInstance(activity).cancelRequest(TAG, "FORMA_PAGAMENTO_ACERTO_LISTAR", "CARTAO_EXCLUIR");
    }
}
