/*
 * Shows a service provider the details of one in-progress request and lets them call or chat with
 * the client, or cancel the request. The SolicitacaoPrestador comes from the launching intent.
 * When the intent has none, it is fetched from the Prestador/Solicitacoes endpoint using an id
 * stored in shared preferences. Either way, prepararViews decides which buttons appear and
 * exibirDados fills the views. The cancel button opens a confirmation dialog, and that dialog's
 * "client not found" checkbox depends on the location reported by a bound GpsServiceBind.
 * Confirming posts to Solicitacao/CancelarSolicitacao; a successful cancel deletes the local copy,
 * updates preferences or the activity result, may open the cancellation-reason screen, and
 * finishes.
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
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.DestinoDetalheAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.SuspensaoHist;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallbackParams;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Exibe os dados de uma solicitação em andamento, e permite o cancelamento.
 */
public class SolicitacaoAndamentoDetalheActivity extends BaseActivity {
    /**
     * Also passed as the Volley request tag, together with a per-request tag, so onPause_onDestroy
     * can cancel this screen's requests.
     */
    private static final String TAG = SolicitacaoAndamentoDetalheActivity.class.getSimpleName();
    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Logged-in provider id read from preferences, 0 when the key is absent; sent as prestadorID
     * in both requests.
     */
    private long usuarioId;

    private ImageView imgCliente;
    private ImageView imgAreaRiscoOrigem;
    private ImageView imgAreaRiscoDestino;
    private TextView textClienteNome;
    private TextView textClienteNota;
    private TextView textClienteViagensRealizadas;
    private TextView textEndereco;
    private TextView textFormaPagamento;
    private TextView textOrigemObservacao;
    private TextView textServicoNome;
    private Button btnCancelar;
    private ImageButton btnTelefone;
    private ImageButton btnChat;
    private RecyclerView recyclerView;
    private ViewGroup layoutFormaPagamento;
    private ImageView imgNivelCliente;
    private TextView textValor;
    private TextView textValorPrestador;
    private TextView textValorRetiradaPassageiro;
    private TextView textCustoKmTotal;

    private ViewGroup viewValor;
    private ViewGroup viewValorPrestador;
    private ViewGroup viewValorRetiradaPassageiro;
    private ViewGroup viewCustoKmTotal;

    /**
     * Null when the intent carries no extra, until solicitacaoVolleyCallback fills it;
     * prepararViews and exibirDados are called only once it is non-null.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;
    /**
     * Return-mode flag read from "ATIVO_DEVOLUCAO"; it changes which buttons show and is sent as
     * the devolucao query parameter.
     */
    private boolean flagDevolucao;

    /**
     * Set in onServiceConnected and read only after mBound has been checked.
     */
    private GpsServiceBind mService;
    /**
     * True between onServiceConnected and either onServiceDisconnected or the unbind in onStop;
     * while it is false, exibirCheckClienteNaoEncontrado returns false and the checkbox stays
     * hidden.
     */
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacao_andamento_detalhe);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        // May be null, in which case carregarDados loads the request from the server instead.
        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);

        imgCliente = findViewById(R.id.solicitacao_andamento_detalhe_img_cliente);
        imgAreaRiscoOrigem = findViewById(R.id.solicitacao_andamento_detalhe_img_area_risco_origem);
        imgAreaRiscoDestino = findViewById(R.id.solicitacao_andamento_detalhe_img_area_risco_destino);
        textClienteNome = findViewById(R.id.solicitacao_andamento_detalhe_text_cliente);
        textClienteNota = findViewById(R.id.solicitacao_andamento_detalhe_text_cliente_nota);
        textClienteViagensRealizadas = findViewById(R.id.solicitacao_andamento_detalhe_text_cliente_viagens_realizadas);
        textEndereco = findViewById(R.id.solicitacao_andamento_detalhe_text_endereco);
        textFormaPagamento = findViewById(R.id.solicitacao_andamento_forma_pagamento);
        textOrigemObservacao = findViewById(R.id.solicitacao_andamento_detalhe_text_origem_observacao);
        textServicoNome = findViewById(R.id.solicitacao_andamento_text_tipo_servico);
        btnCancelar = findViewById(R.id.solicitacao_andamento_detalhe_btn_cancelar);
        btnTelefone = findViewById(R.id.solicitacao_andamento_btn_telefone);
        btnChat = findViewById(R.id.solicitacao_andamento_btn_chat);
        recyclerView = findViewById(R.id.solicitacao_andamento_detalhe_recyclerView);
        layoutFormaPagamento = findViewById(R.id.solicitacao_andamento_detalhe_layout_forma_pagamento);
        imgNivelCliente = findViewById(R.id.solicitacao_andamento_detalhe_img_cliente_nivel);

        textValor = findViewById(R.id.solicitacao_andamento_text_valor);
        textValorPrestador = findViewById(R.id.solicitacao_andamento_text_valor_prestador);
        textValorRetiradaPassageiro = findViewById(R.id.solicitacao_andamento_text_valor_retirada_passageiro);
        textCustoKmTotal = findViewById(R.id.solicitacao_andamento_text_custo_km_total);

        viewValor = findViewById(R.id.solicitacao_andamento_layout_valor);
        viewValorPrestador = findViewById(R.id.solicitacao_andamento_layout_valor_prestador);
        viewValorRetiradaPassageiro = findViewById(R.id.solicitacao_andamento_layout_valor_retirada_passageiro);
        viewCustoKmTotal = findViewById(R.id.solicitacao_andamento_layout_custo_km_total);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        btnCancelar.setOnClickListener(btnCancelarClickListener);
        btnTelefone.setOnClickListener(btnTelefoneClickListener);
        btnChat.setOnClickListener(btnChatClickListener);

        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
        flagDevolucao = sharedPreferences.getBoolean("ATIVO_DEVOLUCAO", false);

        // Runs last because prepararViews reads flagDevolucao and the server query sends usuarioId
        // and flagDevolucao, all set just above.
        carregarDados();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keeps the GPS service connected only between
        // those two callbacks; BIND_AUTO_CREATE creates the service if it is not running.
        Intent intent = new Intent(activity, GpsServiceBind.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mBound keeps unbindService from being called when the connection never reported
        // onServiceConnected.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Carrega os dados da solicitação.
     */
    private void carregarDados() {
        // Runs first so that a retry from the error view goes back to the data view before
        // loading.
        hideErrorView();
        if(objSolicitacaoPrestador != null){
            prepararViews();
            exibirDados();
        }
        else {
            // Fallback when no object arrived with the intent: the id is read from the same
            // preference key that the cancel callback clears, and is 0 when unset.
            consultarSolicitacao(sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0));
        }
    }

    /**
     * Prepara as views.
     */
    private void prepararViews() {
        // The phone button is hidden when the client has no cellphone, so the dial listener is
        // only reachable with a non-empty number.
        btnTelefone.setVisibility(TextUtils.isEmpty(objSolicitacaoPrestador.getClienteCelular()) ? View.GONE : View.VISIBLE);

        // In return mode the cancel button is always offered and chat is hidden, regardless of the
        // request status or the EXIBE_CHAT preference.
        if (flagDevolucao) {
            btnCancelar.setVisibility(View.VISIBLE);
            btnChat.setVisibility(View.GONE);
        } else {
            //Exibir o botão Cancelar somente se a solicitação estiver disponível para cancelar.
            if (objSolicitacaoPrestador.getObjSolicitacao().isAguardando()) {
                btnCancelar.setVisibility(View.VISIBLE);
            } else {
                btnCancelar.setVisibility(View.GONE);
            }

            // Chat visibility follows the EXIBE_CHAT preference, falling back to
            // AppConfig.Defaults.EXIBE_CHAT when the key is absent.
            if (sharedPreferences.getBoolean("EXIBE_CHAT", AppConfig.Defaults.EXIBE_CHAT)) {
                btnChat.setVisibility(View.VISIBLE);
            } else {
                btnChat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exibe os dados da solicitação nas views.
     */
    private void exibirDados()
    {
        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();
        List<Destino> listDestino = objSolicitacaoPrestador.getLstDestino();

        //Foto
        if (!TextUtils.isEmpty(objSolicitacaoPrestador.getClienteFoto())) {
            // The photo loads only when a source string is present; otherwise imgCliente keeps
            // whatever image its layout gives it. DiskCacheStrategy.RESOURCE caches the decoded,
            // transformed image rather than the original data.
            Glide.with(activity)
                    .load(objSolicitacaoPrestador.getClienteFoto())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imgCliente);
        }

        textClienteNome.setText(objSolicitacaoPrestador.getClienteNome());
        textClienteNota.setText(getString(R.string.nota, objSolicitacaoPrestador.getClienteNota()));
        textClienteViagensRealizadas.setText(String.valueOf(objSolicitacaoPrestador.getClienteViagensRealizadas()));
        // All four money fields use the same R.string.valor pattern, with the R.string.moeda
        // symbol as the first argument and the amount as the second; whether each row is visible
        // is decided at the end of this method.
        textValor.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
        textValorPrestador.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorPrestador()));
        textValorRetiradaPassageiro.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorRetiradaPassageiro()));
        textCustoKmTotal.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getCustoKMTotal()));

        // Level ids 1 to 4 map to the bronze, silver, gold and diamond icons with matching
        // tooltips; any other id clears both the icon and the tooltip.
        if (objSolicitacaoPrestador.getTipoNivelID() == 1) {
            imgNivelCliente.setImageResource(R.drawable.ic_nivelbronze_24dp);
            TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_bronze));
        } else if (objSolicitacaoPrestador.getTipoNivelID() == 2) {
            imgNivelCliente.setImageResource(R.drawable.ic_nivelprata_24dp);
            TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_prata));
        } else if (objSolicitacaoPrestador.getTipoNivelID() == 3) {
            imgNivelCliente.setImageResource(R.drawable.ic_nivelouro_24dp);
            TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_ouro));
        } else if (objSolicitacaoPrestador.getTipoNivelID() == 4) {
            imgNivelCliente.setImageResource(R.drawable.ic_niveldiamante_24dp);
            TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_diamante));
        } else {
            imgNivelCliente.setImageDrawable(null);
            TooltipCompat.setTooltipText(imgNivelCliente, null);
        }
        // Visibility is derived from the drawable that was just set, so an unknown level id such
        // as 0 leaves no drawable and hides the icon.
        imgNivelCliente.setVisibility(imgNivelCliente.getDrawable() == null ? View.GONE : View.VISIBLE);

        //Nome servico
        textServicoNome.setText(objSolicitacaoPrestador.getServicoNome());

        // Endereço origem
        textEndereco.setText(objSolicitacao.getOrigemEndereco());

        //Tipo pagamento
        textFormaPagamento.setText(objSolicitacaoPrestador.getTipoPagamentoDesc());

        //Observação origem
        textOrigemObservacao.setText(objSolicitacao.getOrigemObservacao());
        textOrigemObservacao.setVisibility(TextUtils.isEmpty(objSolicitacao.getOrigemObservacao()) ? View.GONE : View.VISIBLE);

        // The payment-method layout is shown only when the status id is 3.
        if (objSolicitacao.getStatusSolicitacaoID() == 3) {
            layoutFormaPagamento.setVisibility(View.VISIBLE);
        } else {
            layoutFormaPagamento.setVisibility(View.GONE);
        }

        // With isExibeEndereco the adapter gets the full destination list; otherwise a filtered
        // copy is built below.
        if (objSolicitacaoPrestador.isExibeEndereco()) {
            recyclerView.setAdapter(new DestinoDetalheAdapter(activity, listDestino));
        } else {
            //Se não exibe o endereço, exibe somente o próximo destino aguardando parada.
            List<Destino> listDestinoAux = new ArrayList<>();
            // When the request is not a trip, listDestinoAux stays empty and the adapter shows no
            // destinations.
            if (objSolicitacao.isViagem()) {
                // Trace: if the origin has been reached, the first destination reached and the
                // second not, the origin is added, the first destination is skipped and the second
                // is added, giving two items; if the origin has not been reached, only the origin
                // is shown.
                for (int i = 0; i < listDestino.size(); i++) {
                    Destino objDestino = listDestino.get(i);
                    // Index 0 is treated as the origin: it is always added, and the loop stops
                    // there while the provider has not arrived; once arrived, the first following
                    // destination not yet reached is added and the loop ends, so at most two items
                    // are shown.
                    if (i != 0) { //Se não for origem
                        if (objDestino.isChegou()) {
                            continue;
                        }
                        listDestinoAux.add(objDestino);
                        break;
                    } else {
                        listDestinoAux.add(objDestino);
                        if (!objDestino.isChegou()) {
                            break;
                        }
                    }
                }
            }
            recyclerView.setAdapter(new DestinoDetalheAdapter(activity, listDestinoAux));
        }

        //Área de risco
        if (objSolicitacao.getAreaRiscoID() > 0) {
            imgAreaRiscoOrigem.setVisibility(View.VISIBLE);
        } else {
            imgAreaRiscoOrigem.setVisibility(View.GONE);
        }
        // Reset first, then shown as soon as any destination, index 0 included, has a risk area id
        // above 0; the loop runs over the full list, not the filtered one.
        imgAreaRiscoDestino.setVisibility(View.GONE);
        for (Destino objDestino : listDestino) {
            if (objDestino.getAreaRiscoID() > 0) {
                imgAreaRiscoDestino.setVisibility(View.VISIBLE);
                break;
            }
        }

        // The total value shows only when both isExibirValor and isValorVisivelAndamento are true.
        viewValor.setVisibility(objSolicitacaoPrestador.isExibirValor() && objSolicitacaoPrestador.isValorVisivelAndamento() ? View.VISIBLE : View.GONE);
        if (objSolicitacaoPrestador.isExibirValorPrestador() && objSolicitacaoPrestador.isValorPrestadorVisivelAndamento()) {
            viewValorPrestador.setVisibility(View.VISIBLE);

            // The pickup and per-km rows can appear only inside the provider-value branch, and
            // only for amounts above 0; for example, a pickup value of 0 hides its row even while
            // the provider value is shown.
            viewValorRetiradaPassageiro.setVisibility((objSolicitacaoPrestador.getValorRetiradaPassageiro() > 0) ? View.VISIBLE : View.GONE);
            viewCustoKmTotal.setVisibility((objSolicitacaoPrestador.getCustoKMTotal() > 0) ? View.VISIBLE : View.GONE);
        } else {
            viewValorPrestador.setVisibility(View.GONE);
            viewValorRetiradaPassageiro.setVisibility(View.GONE);
            viewCustoKmTotal.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Custom layout for the confirmation dialog; its checkbox state is read when the
            // positive button is pressed.
            View alertLayout = View.inflate(activity, R.layout.dialog_cancelar, null);
            final CheckBox checkClienteNaoEncontrado = alertLayout.findViewById(R.id.cancelar_check_cliente_nao_encontrado);

            // Evaluated each time the dialog opens, so the checkbox reflects the location, status
            // and waiting time at the moment Cancel was tapped.
            checkClienteNaoEncontrado.setVisibility(exibirCheckClienteNaoEncontrado() ? View.VISIBLE : View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_cancelar_solicitacao)
                    .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button sends the request; the negative button has
                            // no listener and just dismisses the dialog.
                            cancelar(checkClienteNaoEncontrado.isChecked());
                        }
                    }).setNegativeButton(R.string.dialog_cancelar, null);

            builder.setView(alertLayout);
            builder.show();
        }
    };

    private View.OnClickListener btnTelefoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The stored cellphone is prefixed with "0" before it is handed to
            // AppUtil.dialPhoneNumber.
            String number = "0" + objSolicitacaoPrestador.getClienteCelular();
            AppUtil.dialPhoneNumber(activity, number);
        }
    };

    private View.OnClickListener btnChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, ChatActivity.class);
            // The chat screen receives only the request id.
            intent.putExtra("EXTRA_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
            startActivity(intent);
        }
    };

    /**
     * Envia um post request para o servidor, no método "/Solicitacao/CancelarSolicitacao".
     */
    private void cancelar(boolean flagClienteNaoEncontrado) {
        long solicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
        // Every value travels in the query string of the POST: tipo is fixed to "P", totem to
        // false, and each boolean is appended as "true" or "false".
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/CancelarSolicitacao";
        url += "?solicitacaoID=" + solicitacaoID;
        url += "&tipo=" + "P";
        url += "&cliNaoEncontrado=" + flagClienteNaoEncontrado;
        // The result of getCobraPrestadorCancelPorTempoEspera, which is computed with the activity
        // as context, is appended to the query unchanged.
        url += "&cobraPrestadorCancelPorTempoEsperaPasageiro=" + objSolicitacaoPrestador.getCobraPrestadorCancelPorTempoEspera(activity);
        url += "&totem=" + false;
        url += "&prestadorID=" + String.valueOf(usuarioId);
        // Empty body map, since every value is already in the URL.
        HashMap<String, String> parametros = new HashMap<>();

        Map<String, Object> customParams = new HashMap<>();
        // The id travels in customParams, so the callback acts on the id that was sent rather than
        // reading objSolicitacaoPrestador again.
        customParams.put("EXTRA_SOLICITACAO_ID", solicitacaoID);

        // Dismissed by both onSuccess and onError of cancelarVolleyCallback.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_andamento_detalhe_cancelar_processando), true);
        // The "SOLICITACAO_CANCELAR" tag lets onPause_onDestroy cancel this request.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, parametros, cancelarVolleyCallback, customParams, TAG, "SOLICITACAO_CANCELAR");
    }

    /**
     * Callback
     */
    private VolleyCallbackParams cancelarVolleyCallback = new VolleyCallbackParams() {
        @Override
        public void onSuccess(JSONObject jsonObjectGeral, Map<String, Object> customParams) throws JSONException {
            dismissProgressDialog();

            //Cancelou a solicitação com sucesso.
            String msg = getString(R.string.msg_solicitacao_andamento_detalhe_cancelar_ok_default);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

            // cancelar stored a boxed Long under this key, and the cast unboxes it.
            long solicitacaoID = (long) customParams.get("EXTRA_SOLICITACAO_ID");
            // Removes the local copy of the cancelled request; the third argument is passed as
            // null.
            new BLLSolicitacao().deleteFromDBRunnable(getApplicationContext(), solicitacaoID, null);

            // Compares the cancelled id with the same preference key that carregarDados reads. A
            // match means the queued next request was cancelled, so the key is removed and a local
            // ACTION_PROXIMA_SOLICITACAO broadcast is sent with EXTRA_PROXIMA_SOLICITACAO set to
            // false.
            if (solicitacaoID == sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("ATIVO_PROXIMA_SOLICITACAO_ID ");
                // commit writes synchronously, so the key is already gone when the broadcast goes
                // out.
                editor.commit();

                Intent intent = new Intent("ACTION_PROXIMA_SOLICITACAO");
                intent.putExtra("EXTRA_PROXIMA_SOLICITACAO", false);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } else {
                // In this branch the response's Suspensao field is decoded and checked for a
                // punitive suspension; getString throws JSONException if the field is missing, and
                // onSuccess propagates it before any result is set.
                SuspensaoHist objSuspensaoHist = SuspensaoHist.decodeJson(jsonObjectGeral.getString("Suspensao"));
                boolean suspenso = Prestador.isSuspensaoPunicao(getApplicationContext(), objSuspensaoHist);

                Intent intent = new Intent();
                intent.putExtra("EXTRA_CANCELADO", true);
                intent.putExtra("EXTRA_SUSPENSO", suspenso);
                // The caller receives EXTRA_CANCELADO true and EXTRA_SUSPENSO only in this branch;
                // the next-request branch sets no result here.
                setResult(RESULT_OK, intent);
            }


            // Caso a solicitação seja cancelado e a opção de solicitar o motivo de cancelamento esteja ativa abre a tela de motivo
            if (objSolicitacaoPrestador != null && sharedPreferences.getBoolean("UTILIZA_MOTIVO_CANCELAMENTO", false)) {
                // The reason screen receives the same SolicitacaoPrestador object under the same
                // extra key this activity reads.
                Intent intent = new Intent(activity, MotivoCancelamentoActivity.class);
                intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                startActivity(intent);
            }

            // Finishes after every successful cancel, including when the reason screen was started
            // just above.
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage, Map<String, Object> customParams) {
            LogUtil.d(TAG, "cancelarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // The activity stays open and no result is set, so the provider can try Cancel again.
            String message = getString(R.string.msg_solicitacao_andamento_detalhe_cancelar_erro_default);
            showErrorToast(getApplicationContext(), errorMessage, message);
        }
    };

    /**
     * Envia uma requisição para o servidor para obter os dados da solicitação por "/Prestador/Solicitacoes".
     * A solicitação é consultada em um evento em que o objSolicitacaoPrestador vem nulo, sendo então consultada com o id.
     *
     * @param solicitacaoId_push_update ID da solicitação para consultar.
     */
    private void consultarSolicitacao(long solicitacaoId_push_update) {
        // Dismissed in both callbacks of solicitacaoVolleyCallback.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_detalhe_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Solicitacoes";
        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));
        // acompOuHist is sent empty, and solicitacaoID narrows the query to the single id taken
        // from preferences.
        params.put("acompOuHist", "");
        params.put("solicitacaoID", String.valueOf(solicitacaoId_push_update));
        params.put("devolucao", String.valueOf(flagDevolucao));

        // Tagged "PRESTADOR_SOLICITACAO_CONSULTAR" so onPause_onDestroy can cancel it.
        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params, solicitacaoVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_CONSULTAR");
    }

    /**
     * Callback
     */
    private VolleyCallback solicitacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject jsonObjectGeral) throws JSONException {
            dismissProgressDialog();

            // Dates in the response are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss, which has
            // no time-zone part.
            final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

            JSONArray jsonArray = jsonObjectGeral.getJSONArray("SolicitacaoPrestador");
            // Only the first element is used; an empty array makes getJSONObject throw
            // JSONException before the views are filled.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // Storing the object in the field makes it available to the click listeners and to
            // later calls of carregarDados.
            objSolicitacaoPrestador = gson.fromJson(jsonObject.toString(), SolicitacaoPrestador.class);

            // Same order as in carregarDados: button visibility first, then the data.
            prepararViews();
            exibirDados();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "solicitacaoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            String message = getString(R.string.msg_solicitacao_detalhe_erro_default);
            // Retry calls carregarDados again; because objSolicitacaoPrestador is still null, the
            // server query is repeated.
            showErrorView(errorMessage, message, new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * @return Verificar se é cliente não encontrado, caso sim, somente pode ser cancelado se o passageiro estiver a menos de X km.
     */
    private boolean exibirCheckClienteNaoEncontrado() {
        // All four conditions must hold: status id 2, provider arrived at the origin, remaining
        // waiting time at or below 0 milliseconds, and the GPS service bound.
        if (objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID() == 2
                && objSolicitacaoPrestador.getObjSolicitacao().isPrestadorChegouOrigem()
                && objSolicitacaoPrestador.getTempoEsperaRetiradaPassageiroAuxChegouMillis(activity) <= 0
                && mBound) {
            // If the service has no location yet, the method falls through and the checkbox stays
            // hidden.
            Location mLocation = mService.getLocation();
            if (mLocation != null) {
                // SphericalUtil returns metres over the sphere, and dividing by 1000 gives
                // kilometres; for example, 350 m gives 0.35 km, which passes a threshold of 0.5
                // but not one of 0.3.
                double distanciaAteClienteKM = SphericalUtil.computeDistanceBetween(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), objSolicitacaoPrestador.getNextLatLng()) / 1000;
                if (distanciaAteClienteKM <= objSolicitacaoPrestador.getDistanciaExibirClienteNaoEncontrado()) {
                    return true;
                }
            }
        }
        return false;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Conectado ao GpsServiceBind: obtém a instância do serviço pelo binder
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            // mService is assigned before mBound is set, so code that checks mBound always finds a
            // service reference.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only mBound is cleared; mService keeps its last reference but is not read while
            // mBound is false.
            mBound = false;
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels in-flight requests under this TAG for both request tags used on this screen, the
        // query and the cancel.
        VolleyController.getInstance(activity).cancelRequest(TAG, "PRESTADOR_SOLICITACAO_CONSULTAR", "SOLICITACAO_CANCELAR");
    }
}
