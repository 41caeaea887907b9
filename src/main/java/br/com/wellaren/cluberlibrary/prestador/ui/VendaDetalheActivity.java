/*
 * Shows one sale with its client chat and lets the provider act on it while it is still open.
 * onCreate reads the SolicitacaoPrestador extra, fills the fields, decides which actions are
 * visible and loads the messages. Sending a message appends the server's returned copy to the
 * adapter. Cancelling and starting each go through a POST: cancel finishes with a result for the
 * caller, while start makes the sale the active request in preferences, sends two local broadcasts
 * and finishes. A bound GpsServiceBind adds the position to the start request when it has one, and
 * all four request tags are cancelled on pause or destroy.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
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
import br.com.wellaren.cluberlibrary.prestador.adapter.MensagemChatVendaAdapter;
import br.com.wellaren.cluberlibrary.prestador.classe.MensagemChat;
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.classe.UsuariosMensagemChat;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Detalhe de uma venda (a contraparte da DevolucaoDetalheActivity): os dados da venda e as
 * mensagens trocadas com o cliente (MensagemChatVendaAdapter). Enquanto não está no histórico,
 * o prestador envia mensagens, cancela a venda (RESULT_OK com EXTRA_CANCELADO) ou, sem outra
 * corrida ativa, inicia a entrega da venda no mapa (ATIVO_VENDA).
 */
public class VendaDetalheActivity extends BaseActivity {

    private static final String TAG = VendaDetalheActivity.class.getSimpleName();

    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Must be present in the intent; every field and request on this screen comes from it.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;
    /**
     * Cached once because it keys all four requests.
     */
    private long solicitacaoId;

    private RecyclerView recyclerViewMensagens;
    /**
     * Assigned only when mensagensVolleyCallback succeeds, and enviarVolleyCallback adds each sent
     * message to it.
     */
    private MensagemChatVendaAdapter adapter;
    private EditText editMensagem;

    private GpsServiceBind mService;
    /**
     * Set between onServiceConnected and onStop; iniciar checks it before asking the service for a
     * location.
     */
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venda_detalhe);
        setDisplayHomeAsUpEnabled(true, true);
        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);
        solicitacaoId = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

        editMensagem = findViewById(R.id.venda_detalhe_edit_mensagem);
        recyclerViewMensagens = findViewById(R.id.venda_detalhe_recyclerView_mensagens);
        recyclerViewMensagens.setLayoutManager(new LinearLayoutManager(activity));
        recyclerViewMensagens.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        findViewById(R.id.venda_detalhe_btn_enviar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarMensagem();
            }
        });
        findViewById(R.id.venda_detalhe_btn_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation guards cancelar, which posts the cancellation as soon as it
                // runs.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.msg_dialog_cancelar_solicitacao)
                        .setPositiveButton(R.string.dialog_confirmar, (dialog, which) -> cancelar())
                        .setNegativeButton(R.string.dialog_cancelar, null)
                        .show();
            }
        });
        findViewById(R.id.venda_detalhe_btn_iniciar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciar();
            }
        });

        // Fields are filled from the extra at once; only the messages need a server round trip.
        exibirDados();
        consultarMensagens();
    }

    private void exibirDados() {
        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();

        setText(R.id.venda_detalhe_text_cliente_nome, objSolicitacaoPrestador.getClienteNome());
        setText(R.id.venda_detalhe_text_datahora, AppUtil.formatDateTime(objSolicitacao.getDataHoraCriacao(), "dd/MM/yy HH:mm"));
        setText(R.id.venda_detalhe_text_servico, objSolicitacaoPrestador.getServicoNome());
        // Shows the first destination's address, so the list must not be empty.
        setText(R.id.venda_detalhe_text_endereco_destino, objSolicitacaoPrestador.getLstDestino().get(0).getDestinoEndereco());
        setText(R.id.venda_detalhe_text_status, objSolicitacaoPrestador.getStatusSolicitacaoDesc());
        setText(R.id.venda_detalhe_text_numero_pedido, String.valueOf(solicitacaoId));
        setText(R.id.venda_detalhe_text_forma_pagamento, objSolicitacaoPrestador.getTipoPagamentoDesc());
        setText(R.id.venda_detalhe_text_valor, getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorTotal()));
        // The value text is always set, but the row holding it is hidden when isExibirValor is
        // false.
        findViewById(R.id.venda_detalhe_layout_valor).setVisibility(objSolicitacaoPrestador.isExibirValor() ? View.VISIBLE : View.GONE);

        // no histórico só se consulta; a entrega se inicia se não há corrida ativa
        boolean historico = objSolicitacao.isHistorico();
        findViewById(R.id.venda_detalhe_layout_mensagem).setVisibility(historico ? View.GONE : View.VISIBLE);
        findViewById(R.id.venda_detalhe_btn_cancelar).setVisibility(historico ? View.GONE : View.VISIBLE);
        // Start needs an open sale and no stored ATIVO_SOLICITACAO_ID. A sale outside the history
        // while request 12 is active keeps the button hidden; with the preference at 0 or absent,
        // it shows. This is checked only here, so the button does not change while the screen is
        // open.
        findViewById(R.id.venda_detalhe_btn_iniciar).setVisibility(!historico && sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0) == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Every field in exibirDados goes through here, so each TextView gets its text and then the
     * same AppUtil.setVisibleTextView call.
     */
    private void setText(int id, String text) {
        TextView textView = findViewById(id);
        textView.setText(text);
        AppUtil.setVisibleTextView(textView);
    }

    /**
     * As mensagens da venda entre o prestador (2) e o cliente (1).
     */
    private void consultarMensagens() {
        hideErrorView();
        // The dialog blocks the screen until mensagensVolleyCallback dismisses it.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_detalhe_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChat/MensagemChatBySolicitacaoID";
        Map<String, String> params = new HashMap<>();
        params.put("solicitacaoID", String.valueOf(solicitacaoId));
        // The sale is queried by solicitacaoID, with destinoID sent as 0.
        params.put("destinoID", String.valueOf(0));
        params.put("deTipoEntidadeID", String.valueOf(2));
        params.put("paraTipoEntidadeID", String.valueOf(1));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, params,
                mensagensVolleyCallback, TAG, "MENSAGEM_CHAT_LISTAR");
    }

    private void enviarMensagem() {
        // Trimmed, so a message of only spaces does nothing and sends no request.
        String mensagem = editMensagem.getText().toString().trim();
        if (mensagem.isEmpty()) {
            return;
        }

        showProgressDialog(activity, "", getString(R.string.msg_venda_detalhe_enviar_processando), true);

        // The entity types go in the query string, with the same values as consultarMensagens, and
        // the message fields go in the params map.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "MensagemChat/EnviarMensagemAudio?deTipoEntidadeID=2&paraTipoEntidadeID=1";
        Map<String, String> params = new HashMap<>();
        params.put("PrestadorID", String.valueOf(sharedPreferences.getLong("USUARIO_ID", 0)));
        params.put("SolicitacaoID", String.valueOf(solicitacaoId));
        params.put("Mensagem", mensagem);

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params,
                enviarVolleyCallback, TAG, "MENSAGEM_CHAT_ENVIAR");
    }

    private void cancelar() {
        showProgressDialog(activity, "", getString(R.string.msg_venda_detalhe_cancelar_processando), true);

        // "P": cancelada pelo prestador
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/CancelarSolicitacao";
        // Parameters go in the query string, and the POST body is an empty map.
        url += "?solicitacaoID=" + solicitacaoId + "&tipo=P";

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(),
                cancelarVolleyCallback, TAG, "SOLICITACAO_CANCELAR");
    }

    private void iniciar() {
        showProgressDialog(activity, "", getString(R.string.msg_venda_detalhe_iniciar_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/IniciarViagem";
        // venda=true is sent on this call, and the location is appended only when the service is
        // bound and has a fix.
        url += "?solicitacaoID=" + solicitacaoId + "&venda=true";
        if (mBound && mService.getLocation() != null) {
            Location location = mService.getLocation();
            url += "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
        }

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(),
                iniciarVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    private VolleyCallback mensagensVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // getJSONObject throws JSONException when UsuariosMensagemChat is missing. Dates use
            // the same pattern as single messages in enviarVolleyCallback.
            UsuariosMensagemChat objUsuarios = gson.fromJson(response.getJSONObject("UsuariosMensagemChat").toString(), UsuariosMensagemChat.class);

            // A new adapter replaces any earlier one, so a retry after an error shows the fresh
            // list.
            adapter = new MensagemChatVendaAdapter(activity, objUsuarios.getLstMensagemChat());
            recyclerViewMensagens.setAdapter(adapter);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "mensagensVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();

            showErrorView(errorMessage, getString(R.string.msg_venda_detalhe_mensagens_erro_default), new ErrorView.RetryListener() {
                @Override
                public void onRetry() {
                    consultarMensagens();
                }
            });
        }
    };

    private VolleyCallback enviarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            // The appended item is the MensagemChat decoded from the response, not the typed text.
            // The input is cleared only after that succeeds, so on error the text stays for
            // another try.
            adapter.add(gson.fromJson(response.getString("MensagemChat"), MensagemChat.class));
            editMensagem.setText(null);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "enviarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(activity, errorMessage, getString(R.string.msg_venda_detalhe_enviar_erro_default));
        }
    };

    private VolleyCallback cancelarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            // Uses the application context because the activity finishes right after the toast.
            Toast.makeText(getApplicationContext(), R.string.msg_venda_detalhe_cancelar_ok, Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            // The caller gets RESULT_OK with EXTRA_CANCELADO set to true; this is the only path
            // here that sets a result.
            intent.putExtra("EXTRA_CANCELADO", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "cancelarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(activity, errorMessage, getString(R.string.msg_venda_detalhe_cancelar_erro_default));
        }
    };

    private VolleyCallback iniciarVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // a venda vira a corrida ativa do mapa, como a devolução
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // commit writes synchronously, so these values are stored before the broadcasts below
            // are sent.
            editor.putLong("ATIVO_SOLICITACAO_ID", solicitacaoId);
            editor.putBoolean("ATIVO_VENDA", true);
            editor.commit();

            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_INICIAR_EMBARQUE"));

            // The second broadcast carries the map's navigation item id in EXTRA_NAV_ITEM_ID.
            Intent intentNav = new Intent("ACTION_ABRIR_NAV_ITEM");
            intentNav.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_mapa);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentNav);

            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "iniciarVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The sale stays open and the start button stays visible, so the user can try again.
            showErrorToast(activity, errorMessage, getString(R.string.msg_venda_detalhe_iniciar_erro_default));
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // The tags match those given to makeRequest in the four request methods.
        VolleyController.getInstance(activity).cancelRequest(TAG,
                "MENSAGEM_CHAT_LISTAR", "MENSAGEM_CHAT_ENVIAR", "SOLICITACAO_CANCELAR", "PRESTADOR_SOLICITACAO_INICIAR");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound on every start and released in onStop, so coordinates can only be read while the
        // screen is visible.
        bindService(new Intent(activity, GpsServiceBind.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinds only after onServiceConnected has set mBound, and clears it so iniciar stops
        // using the service afterwards.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on GpsServiceBind handing back its GpsServiceBinder when bound.
            mService = ((GpsServiceBind.GpsServiceBinder) service).getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
}
