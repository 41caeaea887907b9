/*
 * Shows one return request to the provider and lets them act on it: cancel it, start the return
 * trip, trade follow-up messages, rate the client or report an occurrence. The request object
 * either arrives through the intent, comes back from saved state, or is fetched from the web
 * service by id; exibirDados then fills the screen and always chains a load of the follow-up list.
 * Each network action shows a progress dialog and hands a VolleyCallback to VolleyController under
 * this class's TAG plus a per-request name, which onPause_onDestroy later cancels. A bound GPS
 * service supplies the optional coordinates sent when the return starts, and a local broadcast
 * receiver appends follow-ups pushed while the screen is open.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.adapter.FollowUpObjetosAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.Avaliacao;
import br.com.wellaren.cluberlibrary.prestador.classe.FollowUpObjetos;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.NotificationUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Um atividade para exibir o detalhamento da devolução.
 */
public class DevolucaoDetalheActivity extends BaseActivity {
    public static final int REQUEST_CRUD = 1000;
    public static final int REQUEST_AVALIACAO = 1001;
    /**
     * Static flag that is true only between onResume and onPause of any instance, so other code
     * can check whether this screen is in the foreground.
     */
    public static boolean mResume = false;

    private static final String TAG = DevolucaoDetalheActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Id read from the intent, defaulting to 0; used only when no request object was passed in, to
     * fetch it in consultarSolicitacao.
     */
    private long solicitacaoId;
    /**
     * Shared state read by nearly every method and callback; null until it arrives by intent,
     * saved state or the consultarSolicitacao response, and every method that dereferences it must
     * run after that.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;
    private TextView textEnderecoDestino;
    private TextView textStatus;
    private TextView textNumeroPedido;
    private TextView textValor;
    private TextView textValorPrestador;
    private TextView textValorRetiradaPassageiro;
    private TextView textDataHora;
    private TextView textObjeto;
    private TextView textNomeCliente;
    private RatingBar ratingNota;
    private ImageView imgCliente;
    private TextView textFormaPagamento;
    private Button btnOcorrencia;
    private Button btnCancelar;
    private RecyclerView recyclerViewFollowUp;
    private ViewGroup layoutFollowUpObs;
    private EditText editFollowUpObs;
    private ImageButton btnFollowUpEnviar;
    private ProgressBar progressBarFollowUpBtn;
    private FollowUpObjetosAdapter adapter;
    private Button btnDevolver;
    private ViewGroup viewValor;
    private ViewGroup viewValorPrestador;
    private ViewGroup viewValorRetiradaPassageiro;
    private ImageButton btnTelefone;
    private ImageView imgAreaRiscoDestino;

    /**
     * Set asynchronously in onServiceConnected; mBound guards every use, so until the connection
     * is made location params are simply left out of the URL.
     */
    private GpsServiceBind mService;
    private boolean mBound = false;

    private View.OnTouchListener ratingNotaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // A rating of 0 means no evaluation exists yet (exibirDados sets 0 when
                // objAvaliacao is null), so only unrated requests open AvaliacaoActivity; once
                // rated, tapping does nothing.
                if (ratingNota.getRating() <= 0) {
                    Intent intent = new Intent(activity, AvaliacaoActivity.class);
                    intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
                    startActivityForResult(intent, REQUEST_AVALIACAO);
                }
            }

            // Returning true consumes every touch, which keeps the user from changing the stars by
            // hand; the value only changes through the evaluation result.
            return true;
        }
    };

    private View.OnClickListener btnOcorrenciaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, OcorrenciaActivity.class);
            // Passes only the numeric id, not the whole object, to the occurrence screen.
            intent.putExtra("EXTRA_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
            startActivity(intent);
        }
    };

    private View.OnClickListener btnCancelarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancelling needs explicit confirmation; the negative button just closes the dialog
            // and cancelar runs only from the positive button.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_cancelar_solicitacao)
                    .setPositiveButton(R.string.dialog_confirmar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelar();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    };

    private View.OnClickListener btnFollowUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gravarFollowUp();
        }
    };

    private View.OnClickListener btnDevolverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            devolverObjeto();
        }
    };

    private View.OnClickListener btnTelefoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The stored mobile number is prefixed with "0" before dialing; the button is visible
            // only when that number is non-empty.
            AppUtil.dialPhoneNumber(activity, "0" + objSolicitacaoPrestador.getClienteCelular());
        }
    };

    /**
     * Receptor de dados de para resposta do follow up
     * <p>
     * Este receptor escuta o broadcast local de follow up e adiciona o item recebido na lista
     */
    private BroadcastReceiver mFollowUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mFollowUpReceiver: " + intent.getAction());

            // The filter registered in onCreate already limits delivery to ACTION_FOLLOW_UP; the
            // item travels as a Serializable extra and is appended through the same path as a
            // locally sent follow-up.
            if (intent.getAction().equals("ACTION_FOLLOW_UP")) {
                FollowUpObjetos objFollowUpObjetos = (FollowUpObjetos) intent.getSerializableExtra(FollowUpObjetos.EXTRA_KEY);
                listAddFollowUp(objFollowUpObjetos);
            }
        }
    };

    /**
     * Handles the single-request fetch: the response holds an array named SolicitacaoPrestador and
     * only its first element is used, parsed with the same date pattern as the other callbacks.
     */
    private VolleyCallback solicitacaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            // An empty array makes getJSONObject(0) throw JSONException before the field is
            // replaced or the screen is drawn.
            JSONObject jsonObject = response.getJSONArray("SolicitacaoPrestador").getJSONObject(0);
            objSolicitacaoPrestador = gson.fromJson(jsonObject.toString(), SolicitacaoPrestador.class);

            // Drawing here chains consultarFollowUp, so a successful fetch always triggers a
            // second request.
            exibirDados();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "solicitacaoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            // Retry calls carregarDados, which refetches only while objSolicitacaoPrestador is
            // still null and otherwise just redraws.
            showErrorView(errorMessage, getString(R.string.msg_solicitacao_detalhe_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Loads the whole follow-up history for the request and replaces the adapter, so any items
     * appended before this response arrives are dropped from view.
     */
    private VolleyCallback followUpVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            JSONArray jsonArray = response.getJSONArray("FollowUpObjetos");
            Type listFollowUpObjetosType = new TypeToken<ArrayList<FollowUpObjetos>>() {
            }.getType();
            List<FollowUpObjetos> lstFollowUpObjetos = gson.fromJson(jsonArray.toString(), listFollowUpObjetosType);

            // From here on the adapter is non-null, which setFollowUpHint depends on.
            adapter = new FollowUpObjetosAdapter(activity, lstFollowUpObjetos);
            recyclerViewFollowUp.setAdapter(adapter);

            setFollowUpHint();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "followUpVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            showErrorView(errorMessage, getString(R.string.msg_follow_up_objeto_load_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    carregarDados();
                }
            });
        }
    };

    /**
     * Handles the reply to gravarFollowUp; the server returns the created item as a JSON string
     * under FollowUpObjetos, which is parsed and appended.
     */
    private VolleyCallback followUpInsVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .create();
            FollowUpObjetos objFollowUpObjetos = gson.fromJson(response.getString("FollowUpObjetos"), FollowUpObjetos.class);
            listAddFollowUp(objFollowUpObjetos);
            // The text is cleared only on success; on error it stays in the field so the user can
            // resend it.
            editFollowUpObs.setText(null);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "followUpInsVolleyCallback: onError: " + errorMessage.toString());
            dismissProgressDialog();

            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_follow_up_objeto_enviar_erro_default));
        }
    };

    /**
     * On success the screen closes with RESULT_OK and EXTRA_CANCELADO=true, so the caller can tell
     * a cancellation apart from an evaluation result, which carries the Avaliacao extra instead.
     */
    private VolleyCallback cancelarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Toast.makeText(getApplicationContext(), R.string.msg_devolucao_detalhe_cancelar_ok_default, Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.putExtra("EXTRA_CANCELADO", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "cancelarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            showErrorToast(getApplicationContext(), errorMessage, getString(R.string.msg_devolucao_detalhe_cancelar_erro_default));
        }
    };

    /**
     * The server call only starts the trip; all local state changes happen afterwards in
     * iniciarDevolucao, so a failed request leaves preferences and navigation untouched.
     */
    private VolleyCallback iniciarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            iniciarDevolucao();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "iniciarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            showErrorToast(activity, errorMessage, activity.getString(R.string.msg_devolucao_detalhe_devolver_erro_default));
        }
    };

    // Defines callbacks for service binding, passed to bindService()
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to GpsServiceBind, cast the IBinder and get the GpsServiceBind instance
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            // The binder cast assumes the service returns GpsServiceBind.GpsServiceBinder; mBound
            // becomes true only after this, not when bindService is called.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called on unexpected loss of the service; mService keeps its old reference, but
            // urlLocationParams stops using it because mBound is false.
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devolucao_detalhe);

        setDisplayHomeAsUpEnabled(true, true);

        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // Recebe objeto via parâmetro
        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);
        // 0 is the fallback when the caller did not pass an id; it is then sent as-is in the
        // solicitacaoID query parameter.
        solicitacaoId = getIntent().getLongExtra("EXTRA_SOLICITACAO_ID", 0);

        textEnderecoDestino = findViewById(R.id.devolucao_detalhe_text_endereco_destino);
        textStatus = findViewById(R.id.devolucao_detalhe_text_status);
        textNumeroPedido = findViewById(R.id.devolucao_detalhe_text_numero_pedido);
        textValor = findViewById(R.id.devolucao_detalhe_text_valor);
        textValorPrestador = findViewById(R.id.devolucao_detalhe_text_valor_prestador);
        textValorRetiradaPassageiro = findViewById(R.id.devolucao_detalhe_text_valor_retirada_passageiro);
        textDataHora = findViewById(R.id.devolucao_detalhe_datahora);
        textObjeto = findViewById(R.id.devolucao_detalhe_text_objeto);
        textNomeCliente = findViewById(R.id.devolucao_detalhe_cliente_nome);
        ratingNota = findViewById(R.id.devolucao_detalhe_cliente_avaliacao);
        imgCliente = findViewById(R.id.devolucao_detalhe_cliente_foto);
        textFormaPagamento = findViewById(R.id.devolucao_detalhe_text_forma_pagamento);
        btnOcorrencia = findViewById(R.id.devolucao_detalhe_btn_ocorrencia);
        btnCancelar = findViewById(R.id.devolucao_detalhe_btn_cancelar);
        recyclerViewFollowUp = findViewById(R.id.devolucao_detalhe_recyclerView_follow_up);
        layoutFollowUpObs = findViewById(R.id.devolucao_detalhe_layout_follow_up_obs);
        editFollowUpObs = findViewById(R.id.devolucao_detalhe_edit_follow_up_obs);
        btnFollowUpEnviar = findViewById(R.id.devolucao_detalhe_btn_follow_up_enviar);
        progressBarFollowUpBtn = findViewById(R.id.devolucao_detalhe_progress_btn_follow_up);
        btnDevolver = findViewById(R.id.devolucao_detalhe_btn_devolver);
        viewValor = findViewById(R.id.devolucao_detalhe_layout_valor);
        viewValorPrestador = findViewById(R.id.devolucao_detalhe_layout_valor_prestador);
        viewValorRetiradaPassageiro = findViewById(R.id.devolucao_detalhe_layout_valor_retirada_passageiro);
        btnTelefone = findViewById(R.id.devolucao_detalhe_btn_telefone);
        imgAreaRiscoDestino = findViewById(R.id.devolucao_detalhe_img_area_risco_destino);

        // Wires every button to its listener; each listener reads objSolicitacaoPrestador, which
        // exibirDados must have filled before the buttons become visible.
        ratingNota.setOnTouchListener(ratingNotaTouchListener);
        btnOcorrencia.setOnClickListener(btnOcorrenciaClickListener);
        btnFollowUpEnviar.setOnClickListener(btnFollowUpClickListener);
        btnCancelar.setOnClickListener(btnCancelarClickListener);
        btnDevolver.setOnClickListener(btnDevolverClickListener);
        btnTelefone.setOnClickListener(btnTelefoneClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerViewFollowUp.setLayoutManager(linearLayoutManager);
        recyclerViewFollowUp.setHasFixedSize(false);
        recyclerViewFollowUp.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // Registra esta atividade para resposta de follow up via broadcast receiver
        IntentFilter filter = new IntentFilter("ACTION_FOLLOW_UP");
        // Registered against the application context and kept until onDestroy, so follow-ups keep
        // arriving while the screen is paused or stopped.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mFollowUpReceiver, filter);

        // Restaura dados se necessário
        if (savedInstanceState != null) {
            // Saved state wins over the intent extra; if the saved value is null, carregarDados
            // falls back to fetching by id.
            objSolicitacaoPrestador = (SolicitacaoPrestador) savedInstanceState.getSerializable(SolicitacaoPrestador.EXTRA_KEY);
        }

        // hideErrorView runs first so a retry after a failure hides the error layout before
        // reloading.
        carregarDados();
    }

    private void carregarDados() {
        hideErrorView();

        // Example: opened with only EXTRA_SOLICITACAO_ID=42, the object is null and a fetch runs;
        // opened with the full object, the screen is drawn with no fetch.
        if (objSolicitacaoPrestador == null) {
            consultarSolicitacao();
        } else {
            exibirDados();
        }
    }

    /**
     * Fills every view from objSolicitacaoPrestador and toggles buttons between history mode and
     * active mode, then starts the follow-up load; it needs getLstDestino() to hold at least one
     * entry, since only element 0 is read.
     */
    private void exibirDados() {
        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();
        Avaliacao objAvaliacao = objSolicitacaoPrestador.getObjAvaliacao();

        // Only the first destination is shown; the risk icon below also looks only at that entry.
        textEnderecoDestino.setText(objSolicitacaoPrestador.getLstDestino().get(0).getDestinoEndereco());
        textNumeroPedido.setText(String.valueOf(objSolicitacao.getSolicitacaoID()));
        textStatus.setText(objSolicitacaoPrestador.getStatusSolicitacaoDesc());
        // All three amounts use the same R.string.valor pattern, filled with the currency string
        // and the numeric value.
        textValor.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
        textValorPrestador.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorPrestador()));
        textValorRetiradaPassageiro.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorRetiradaPassageiro()));
        textDataHora.setText(AppUtil.formatDateTime(objSolicitacao.getDataHoraCriacao(), "dd/MM/yy HH:mm"));
        textObjeto.setText(objSolicitacao.getDevolucaoObjeto());

        // Missing evaluation shows as 0 stars, which is also what re-enables the rating tap in
        // ratingNotaTouchListener.
        float nota = 0;
        if (objAvaliacao != null) {
            nota = objAvaliacao.getNota();
        }
        ratingNota.setRating(nota);

        // Carrega a mini foto do cliente via Glide
        if (objSolicitacaoPrestador.getClienteFoto() != null && !TextUtils.isEmpty(objSolicitacaoPrestador.getClienteFoto())) {
            // The client photo is loaded only for a non-empty URL; otherwise imgCliente keeps
            // whatever the layout gives it.
            Glide.with(activity)
                    .load(objSolicitacaoPrestador.getClienteFoto())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(imgCliente);
        }

        textNomeCliente.setText(objSolicitacaoPrestador.getClienteNome());

        // Exibe o valor se houver
        viewValor.setVisibility(objSolicitacaoPrestador.isExibirValor() ? View.VISIBLE : View.GONE);

        // Exibe o valor do prestador se houver
        if (objSolicitacaoPrestador.isExibirValorPrestador()) {
            viewValorPrestador.setVisibility(View.VISIBLE);
            // The passenger pickup amount row is shown only when the provider amount row is shown
            // and the value is above 0; for example 0.0 hides it even for a provider who may see
            // amounts.
            viewValorRetiradaPassageiro.setVisibility(objSolicitacaoPrestador.getValorRetiradaPassageiro() > 0 ? View.VISIBLE : View.GONE);
        } else {
            viewValorPrestador.setVisibility(View.GONE);
            viewValorRetiradaPassageiro.setVisibility(View.GONE);
        }

        textFormaPagamento.setText(objSolicitacaoPrestador.getTipoPagamentoDesc());
        // Clears any earlier icon first, so a redraw with no icon URL does not leave a stale
        // drawable next to the text.
        textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        if (!TextUtils.isEmpty(objSolicitacaoPrestador.getTipoPagamentoIcone())) {
            // The payment icon is requested at 16dp converted to pixels and set as the left
            // compound drawable when it arrives; onLoadCleared leaves the current icon in place.
            final int tamanho = AppUtil.convertDpToPx(activity, 16f);
            Glide.with(activity)
                    .asDrawable()
                    .load(objSolicitacaoPrestador.getTipoPagamentoIcone())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .apply(new RequestOptions().override(tamanho, tamanho))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            textFormaPagamento.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }

        // Se a solicitação for de histórico, exibe a nota e o botão de ocorrência, se não exibe o follow up
        if (objSolicitacao.isHistorico()) {
            // History requests are read-only: they show the rating and the occurrence button and
            // hide follow-up input, cancel, return and phone.
            layoutFollowUpObs.setVisibility(View.GONE);
            ratingNota.setVisibility(View.VISIBLE);
            btnOcorrencia.setVisibility(View.VISIBLE);
            btnCancelar.setVisibility(View.GONE);
            btnDevolver.setVisibility(View.GONE);
            btnTelefone.setVisibility(View.GONE);
        } else {
            layoutFollowUpObs.setVisibility(View.VISIBLE);
            ratingNota.setVisibility(View.GONE);
            btnOcorrencia.setVisibility(View.GONE);
            btnCancelar.setVisibility(View.VISIBLE);

            // Se não existir corrida em andamento, exibir botão de devolução
            if (sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0) == 0) {
                // The return button appears only when ATIVO_SOLICITACAO_ID is 0, meaning no trip
                // is recorded as active; iniciarDevolucao writes that key, so after a return
                // starts the button stays hidden on later views.
                btnDevolver.setVisibility(View.VISIBLE);
            } else {
                btnDevolver.setVisibility(View.GONE);
            }

            // Exibir botão de ligação para o telefone do cliente se houver
            if (!TextUtils.isEmpty(objSolicitacaoPrestador.getClienteCelular())) {
                btnTelefone.setVisibility(View.VISIBLE);
            } else {
                btnTelefone.setVisibility(View.GONE);
            }
        }

        // Exibe o ícone de risco se o destino estiver em área de risco
        if (objSolicitacaoPrestador.getLstDestino().get(0).getAreaRiscoID() > 0) {
            // A positive AreaRiscoID on the first destination marks it as a risk area; 0 or below
            // hides the icon.
            imgAreaRiscoDestino.setVisibility(View.VISIBLE);
        } else {
            imgAreaRiscoDestino.setVisibility(View.GONE);
        }

        // Runs on every call, including retries and redraws, so the follow-up list is reloaded
        // each time the data is shown.
        consultarFollowUp();
    }

    /**
     * Consulta a solicitação.
     */
    private void consultarSolicitacao() {
        // Fetches a single request for the logged-in provider with a GET; USUARIO_ID defaults to 0
        // if missing from preferences.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_detalhe_processando), true);

        // Recebe o id do usuário nos parâmetros do SharedPreferences
        long id = sharedPreferences.getLong("USUARIO_ID", 0);
        String tag = "Prestador/Solicitacoes";

        // Monta a requisição
        String urlJsonArray = AppConfig.Defaults.getServerUrlWebservices() + tag;

        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(id));
        // acompOuHist is sent empty and devolucao as "true", so the query targets return requests
        // and leaves the history/in-progress choice unset.
        params.put("acompOuHist", "");
        params.put("solicitacaoID", String.valueOf(solicitacaoId));
        params.put("devolucao", String.valueOf(true));

        boolean isPost = false;
        // The request name SOLICITACAO_CONSULTAR is one of the names cancelled in
        // onPause_onDestroy.
        VolleyController.getInstance(activity).makeRequest(isPost ? Request.Method.POST : Request.Method.GET, urlJsonArray, params, solicitacaoVolleyCallback, TAG, "SOLICITACAO_CONSULTAR");
    }

    /**
     * Consulta lista de follow up de objetos.
     */
    private void consultarFollowUp() {
        // Lists the follow-ups of the current request; the id comes from the loaded object, not
        // from solicitacaoId, so this works even when the screen was opened without an id extra.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_detalhe_processando), true);

        // Monta a requisição
        String tag = "FollowUpObjetos/FollowUpObjetosBySolicitacaoID";
        String urlJsonArray = AppConfig.Defaults.getServerUrlWebservices() + tag;

        Map<String, String> params = new HashMap<>();
        params.put("solicitacaoID", String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()));

        boolean isPost = false;
        VolleyController.getInstance(activity).makeRequest(isPost ? Request.Method.POST : Request.Method.GET, urlJsonArray, params, followUpVolleyCallback, TAG, "FOLLOW_UP_OBJETOS_LISTAR");
    }

    /**
     * Grava um Follow Up de objetos.
     */
    private void gravarFollowUp() {
        // Nothing is sent when validation fails; there is no progress dialog and the field is left
        // as is.
        if (validarFollowUp()) {
            showProgressDialog(activity, "", getString(R.string.msg_follow_up_objeto_enviar_processando), true);

            String obs = editFollowUpObs.getText().toString();

            // Monta a requisição
            String tag = "FollowUpObjetos/CriarFollowUpObjetos";
            String urlJsonArray = AppConfig.Defaults.getServerUrlWebservices() + tag;

            Map<String, String> params = new HashMap<>();
            params.put("SolicitacaoID", String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()));
            // Every follow-up sent from this screen uses type 2; setFollowUpHint treats a last
            // item of type 1 as one awaiting a reply.
            params.put("TipoClientePrestadorID", String.valueOf(2));
            params.put("Observacao", obs);

            // Sent as POST with form parameters, unlike the two queries, which use GET.
            boolean isPost = true;
            VolleyController.getInstance(activity).makeRequest(isPost ? Request.Method.POST : Request.Method.GET, urlJsonArray, params, followUpInsVolleyCallback, TAG, "FOLLOW_UP_OBJETOS_INSERIR");
        }
    }

    /**
     * Faz a validação antes de gravar o follow up.
     *
     * @return true se não tiver erro
     */
    private boolean validarFollowUp() {
        // Returns false only for an empty field; text made only of spaces counts as content and is
        // sent.
        String msg = null;
        boolean ok = true;

        String obs = editFollowUpObs.getText().toString();

        if (obs.isEmpty()) {
            ok = false;
        }

        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }

        return ok;
    }

    /**
     * Cancels with POST, passing the id and tipo=P in the query string and an empty body, e.g.
     * solicitacaoID 42 gives ...Solicitacao/CancelarSolicitacao?solicitacaoID=42&tipo=P.
     */
    private void cancelar() {
        String tag = "Solicitacao/CancelarSolicitacao";
        String url = AppConfig.Defaults.getServerUrlWebservices() + tag;
        url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
        url += "&tipo=P";

        HashMap<String, String> params = new HashMap<>();

        // The dialog is shown after the URL is built but before the request, so it covers the
        // whole network round trip.
        showProgressDialog(activity, "", getString(R.string.msg_devolucao_detalhe_cancelar_processando), true);

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, cancelarVolleyCallback, TAG, "SOLICITACAO_CANCELAR");
    }

    /**
     * Adiciona um objeto na lista.
     *
     * @param item FollowUpObjetos item
     */
    private void listAddFollowUp(FollowUpObjetos item) {
        // Appends an item coming from a broadcast or from a send reply; if the list has not loaded
        // yet, a new empty adapter is created so add and setFollowUpHint have something to work
        // with.
        if (adapter == null) {
            List<FollowUpObjetos> list = new ArrayList<>();
            adapter = new FollowUpObjetosAdapter(activity, list);
        }

        // Adiciona no adaptador
        adapter.add(item);

        // Recomputed after every append, so the hint always reflects the newest item.
        setFollowUpHint();
    }

    /**
     * Picks the input hint from the last follow-up: if its TipoClientePrestadorID is 1 the reply
     * hint is used, otherwise (type 2, or an empty list) the default hint; adapter must be
     * non-null when this runs.
     */
    private void setFollowUpHint() {
        // Altera a hint do group ou campo de observação
        int hint = R.string.follow_up_observacao_hint;

        List<FollowUpObjetos> list = adapter.getList();
        if (list != null && !list.isEmpty()) {
            FollowUpObjetos item = list.get(list.size() - 1);
            if (item.getTipoClientePrestadorID() == 1L) {
                hint = R.string.follow_up_observacao_resposta_hint;
            }
        }

        editFollowUpObs.setHint(hint);
    }

    // Inicia a devolução
    private void iniciarDevolucao() {
        // Define o status de devolução e a solicitação ativa no shared preferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The preferences are written with commit, which is synchronous, before the broadcasts go
        // out, so any receiver that reads ATIVO_SOLICITACAO_ID or ATIVO_DEVOLUCAO already sees the
        // new values; they also hide the return button on later views of this screen.
        editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
        editor.putBoolean("ATIVO_DEVOLUCAO", true);
        editor.commit();

        // Two local broadcasts run in sequence: first ACTION_INICIAR_EMBARQUE, then a request to
        // open the map navigation item.
        Intent intent = new Intent("ACTION_INICIAR_EMBARQUE");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // Inicia o nav mostrando a tela do mapa
        Intent intentNav = new Intent("ACTION_ABRIR_NAV_ITEM");
        intentNav.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_mapa);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNav);

        // Closing without setResult leaves the caller with the default result, which differs from
        // both the cancellation and the evaluation results.
        finish();
    }

    // Devolve o objeto
    private void devolverObjeto() {
        // Starts the return trip with a POST whose parameters all sit in the query string, e.g.
        // ?solicitacaoID=42&devolucao=true&latitude=10.5&longitude=-20.25, or without the last two
        // when no fix is available.
        showProgressDialog(activity, "", getString(R.string.msg_devolucao_detalhe_devolver_processando), true);

        String tag = "Prestador/IniciarViagem";
        String url = AppConfig.Defaults.getServerUrlWebservices() + tag;
        url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
        url += "&devolucao=true";
        url += urlLocationParams();

        HashMap<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, iniciarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**
     * Cria parâmetros de localização para o serviço web.
     */
    private String urlLocationParams() {
        // Coordinates are added only when the service is bound and already has a location;
        // otherwise the empty string leaves the URL unchanged.
        if (mBound) {
            Location location = mService.getLocation();
            if (location != null) {
                String params = "";

                // The values are appended with Java's default double-to-string conversion, with no
                // URL encoding.
                params += "&latitude=" + location.getLatitude();
                params += "&longitude=" + location.getLongitude();

                return params;
            }
        }

        return "";
    }

    /**
     * Callback da chamada da atividade filha
     * <p>
     * Chamado ao finalizar a atividade referente a requisição.
     *
     * @param requestCode Código inicial da requisição
     * @param resultCode  Código resultado
     * @param data        Itent para capturar dados
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the evaluation result is handled here; any other code or a non-OK result leaves the
        // screen unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        // A successful evaluation updates the star display, which also stops the rating tap from
        // opening the evaluation screen again.
        if (requestCode == REQUEST_AVALIACAO && resultCode == RESULT_OK) {
            objSolicitacaoPrestador.setObjAvaliacao((Avaliacao) data.getSerializableExtra(Avaliacao.EXTRA_KEY));

            float nota = 0;
            if (objSolicitacaoPrestador.getObjAvaliacao() != null) {
                nota = objSolicitacaoPrestador.getObjAvaliacao().getNota();
            }
            ratingNota.setRating(nota);

            // The evaluation intent is forwarded as this screen's result, so the caller receives
            // the new Avaliacao once this screen closes.
            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that onCreate registered, matching its lifetime to the activity
        // instance.
        super.onDestroy();

        // Remove o registro do broadcast receiver para resposta de follow up
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mFollowUpReceiver);
    }

    @Override
    protected void onPause_onDestroy() {
        // Cancels all five request names this screen issues under TAG, so no callback tries to
        // update views after the request is cancelled.
        VolleyController.getInstance(activity).cancelRequest(TAG,
                "SOLICITACAO_CONSULTAR", "SOLICITACAO_CANCELAR", "FOLLOW_UP_OBJETOS_LISTAR", "FOLLOW_UP_OBJETOS_INSERIR", "PRESTADOR_SOLICITACAO_INICIAR");
    }

    @Override
    public void onResume() {
        // Clears notification id 2 each time the screen comes to the foreground, then raises
        // mResume.
        super.onResume();

        // Apaga a notificação da central de notificação
        NotificationUtil.clearNotification(2, this);

        mResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Lowered on every pause, so mResume stays true only while an instance is in the
        // foreground.
        mResume = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinds only after the connection was made; bindService in onStart pairs with this on
        // each start/stop cycle.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // BIND_AUTO_CREATE creates the GPS service if it is not running; the binding becomes
        // usable only when mConnection receives onServiceConnected.
        Intent intent = new Intent(activity, GpsServiceBind.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the whole object lets a recreated activity redraw from it in onCreate without
        // fetching again; if it was still null, the fetch by id runs again.
        outState.putSerializable(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);

        super.onSaveInstanceState(outState);
    }
}
