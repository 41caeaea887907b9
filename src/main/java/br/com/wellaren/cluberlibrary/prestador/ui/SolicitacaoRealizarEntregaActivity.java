/*
 * Confirms a delivery stop and then moves on to the next stop or back to the map. onCreate reads
 * the in-progress request from the intent, takes its first destination and fills the layout with
 * the amount to collect. The done button asks for confirmation before realizado posts to
 * Solicitacao/Entregar, adding the GPS position when the bound GpsServiceBind has one. Its
 * callback clears the ATIVO_* preferences and, if the server names a next destination, starts it
 * through Prestador/IniciarEntrega, whose callback stores the new active ids and opens the map.
 * The not-done and details buttons open other screens under request code 1001, and a RESULT_OK
 * from either of them also clears the active request.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoCompleto;
import br.com.wellaren.cluberlibrary.prestador.classe.DestinoMercadoria;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.fragment.MapsFragment;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.common.base.Strings;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parada de entrega em andamento: o prestador chegou ao destino e confirma a entrega (ou informa
 * que não foi realizada). É a contraparte da SolicitacaoRealizarActivity, que confirma a coleta,
 * e usa o mesmo layout. Como ela, volta ao mapa por broadcast e não devolve resultado.
 */
public class SolicitacaoRealizarEntregaActivity extends BaseActivity {

    private static final String TAG = SolicitacaoRealizarEntregaActivity.class.getSimpleName();

    /**
     * Held so the anonymous listeners and callbacks can use the activity as a Context without
     * qualifying this.
     */
    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * Deserialized from the intent in onCreate, and every label and request here reads from it, so
     * the screen cannot be opened without that extra.
     */
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega;
    /**
     * The destination shown here and passed to the details screen; onCreate copies the request's
     * payment method onto it.
     */
    private DestinoMercadoria objDestinoMercadoria;

    /**
     * Set only once connected; urlLocationParams checks mBound before reading it.
     */
    private GpsServiceBind mService;
    /**
     * True between onServiceConnected and onStop or a disconnect; a request sent before the
     * connection completes simply goes without coordinates.
     */
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacao_realizar);
        setDisplayHomeAsUpEnabled(true, true);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // Na entrega, lstDestino traz só o destino em andamento.
        objSolicitacaoAndamentoEntrega = (SolicitacaoAndamentoEntrega) getIntent().getSerializableExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY);
        // get(0) needs at least one element; an empty list throws here before the layout is
        // filled.
        objDestinoMercadoria = objSolicitacaoAndamentoEntrega.getLstDestino().get(0);
        // Copied because carregarDados and the details screen read the payment method from the
        // destination, not from the request.
        objDestinoMercadoria.setObjFormaPagamento(objSolicitacaoAndamentoEntrega.getObjFormaPagamento());

        Button btnRealizado = findViewById(R.id.solicitacao_realizar_btn_realizado);
        // The layout is shared with the pickup screen, so only the label changes to the delivery
        // text.
        btnRealizado.setText(R.string.solicitacao_realizar_btn_realizado_entrega);
        btnRealizado.setOnClickListener(btnRealizadoClickListener);
        findViewById(R.id.solicitacao_realizar_btn_nao_realizado).setOnClickListener(btnNaoRealizadoClickListener);
        findViewById(R.id.solicitacao_realizar_btn_detalhe).setOnClickListener(btnInfoClickListener);

        carregarDados();
    }

    /**
     * Only one of the two panels is made visible here; the other is left as the layout defines it.
     */
    private void carregarDados() {
        DestinoCompleto objDestino = objDestinoMercadoria.getObjDestino();

        ((TextView) findViewById(R.id.solicitacao_realizar_text_servico)).setText(objSolicitacaoAndamentoEntrega.getTipoDescricao(getResources()));
        ((TextView) findViewById(R.id.solicitacao_realizar_text_endereco)).setText(objSolicitacaoAndamentoEntrega.getEndereco());
        TextView textObs = findViewById(R.id.solicitacao_realizar_text_obs);
        textObs.setText(objSolicitacaoAndamentoEntrega.getObs());
        AppUtil.setVisibleTextView(textObs);

        // A null or empty contact name selects the message variant without a name, in whichever
        // panel is shown.
        String nomeContato = objSolicitacaoAndamentoEntrega.getNomeContato();

        // No destino se cobra o frete e os produtos, como no detalhe da entrega.
        double valorCobrar = objDestino.getValorEntregaCobrar() + objDestino.getValorProdutosCobrar();

        // The comparison is exact: for example, freight 8.00 plus products 0.00 gives 8.0 and
        // shows the collect panel with that value, while 0.0 plus 0.0 shows the no-charge message.
        if (valorCobrar == 0.0d) {
            findViewById(R.id.solicitacao_realizar_layout_nao_cobrar).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.solicitacao_realizar_text_nao_cobrar_msg)).setText(Strings.isNullOrEmpty(nomeContato)
                    ? getString(R.string.solicitacao_realizar_label_msg_nao_cobrar_sem_nome)
                    : getString(R.string.solicitacao_realizar_label_msg_nao_cobrar, nomeContato));
        } else {
            findViewById(R.id.solicitacao_realizar_layout_cobrar).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.solicitacao_realizar_text_msg)).setText(Strings.isNullOrEmpty(nomeContato)
                    ? getString(R.string.solicitacao_realizar_label_msg_cobrar_sem_nome)
                    : getString(R.string.solicitacao_realizar_label_msg_cobrar, nomeContato));
            ((TextView) findViewById(R.id.solicitacao_realizar_text_valor)).setText(getString(R.string.valor, getString(R.string.moeda), valorCobrar));
            // With no payment method, the payment line keeps whatever the layout holds.
            if (objDestinoMercadoria.getObjFormaPagamento() != null) {
                ((TextView) findViewById(R.id.solicitacao_realizar_text_forma_pagamento)).setText(objDestinoMercadoria.getObjFormaPagamento().getDescricao());
            }
        }
    }

    private View.OnClickListener btnRealizadoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirmation comes first, since realizado sends the POST as soon as it is called.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_entrega_entregue)
                    .setPositiveButton(R.string.dialog_entrega_entregue, (dialog, which) -> realizado())
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }
    };

    private View.OnClickListener btnNaoRealizadoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the occurrence screen for this stop, with EXTRA_ENTREGAS marking it as a
            // delivery. A RESULT_OK back clears the active request without asking the server for a
            // next stop.
            Intent intent = new Intent(activity, OcorrenciaActivity.class);
            intent.putExtra("EXTRA_SOLICITACAO_ID", objSolicitacaoAndamentoEntrega.getSolicitacaoID());
            intent.putExtra("EXTRA_DESTINO_ID", objSolicitacaoAndamentoEntrega.getDestinoID());
            intent.putExtra("EXTRA_ENTREGAS", true);
            startActivityForResult(intent, 1001);
        }
    };

    private View.OnClickListener btnInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares request code 1001 with the occurrence screen, so onActivityResult cannot tell
            // the two apart; either one returning RESULT_OK ends the active request.
            Intent intent = new Intent(activity, EntregaAndamentoDetalheActivity.class);
            intent.putExtra(DestinoMercadoria.EXTRA_KEY, objDestinoMercadoria);
            startActivityForResult(intent, 1001);
        }
    };

    /**
     * Informa a entrega ao servidor; o destino e a localização vão na URL, como na coleta.
     */
    private void realizado() {
        // The dialog stays up until realizadoVolleyCallback dismisses it, on success or on error.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_realizar_entrega_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/Entregar";
        // Parameters travel in the query string, and the POST body map is empty.
        url += "?destinoID=" + objSolicitacaoAndamentoEntrega.getDestinoID();
        url += urlLocationParams();

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(),
                realizadoVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_ENTREGUE");
    }

    /**
     * Returns the coordinate suffix for a request URL, or an empty string when the service is not
     * bound or has no fix. For example, a fix at 1.5, 2.5 gives "&latitude=1.5&longitude=2.5",
     * which is appended after destinoID, so it always starts with &.
     */
    private String urlLocationParams() {
        if (mBound) {
            Location location = mService.getLocation();
            if (location != null) {
                return "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
            }
        }

        return "";
    }

    /**
     * Limpa a solicitação ativa e inicia o próximo destino, se houver, ou volta ao mapa.
     */
    private void limparSolicitacaoAtiva(long iniciarDestinoId) {
        // Removes all four ATIVO_* keys. commit writes synchronously, so the map or the next stop
        // set by fazerEntregaMapa sees the cleared state instead of the old request.
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        sharedEditor.remove("ATIVO_SOLICITACAO_ID");
        sharedEditor.remove("ATIVO_SELECIONA_CODIGO");
        sharedEditor.remove("ATIVO_DESTINO_ID");
        sharedEditor.remove("ATIVO_SEGURO_PERIODO_ID");
        sharedEditor.commit();

        // A positive id starts that stop. 0, which the callers pass when there is no next stop,
        // goes straight back to the map.
        if (iniciarDestinoId > 0) {
            iniciarEntrega(iniciarDestinoId);
        } else {
            voltarParaMapa();
        }
    }

    /**
     * Only a successful response makes the new stop active, through fazerEntregaMapa; an error
     * leaves no active request and returns to the map.
     */
    private void iniciarEntrega(long destinoId) {
        showProgressDialog(activity, "", getString(R.string.msg_entrega_detalhe_iniciar_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/IniciarEntrega";
        url += "?destinoID=" + destinoId;
        url += urlLocationParams();

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(),
                iniciarEntregaVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**
     * Only ATIVO_SOLICITACAO_ID and ATIVO_DESTINO_ID are set again, so the other two keys removed
     * in limparSolicitacaoAtiva stay absent for the new stop.
     */
    private void fazerEntregaMapa(Destino objDestino) {
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        sharedEditor.putLong("ATIVO_SOLICITACAO_ID", objDestino.getSolicitacaoID());
        sharedEditor.putLong("ATIVO_DESTINO_ID", objDestino.getDestinoID());
        sharedEditor.commit();

        // abre a navegação externa quando o mapa do app não está configurado
        if (!sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP)) {
            // When the preference was never saved, AppConfig.Defaults.APP_MAPA_APP decides whether
            // this external navigation opens.
            AppUtil.openMapsNavigation(activity, objDestino.getLat(), objDestino.getLon());
        }

        // Runs in both cases, so the app map opens even when external navigation was launched as
        // well.
        voltarParaMapa();
    }

    /**
     * Every path that leaves this screen after a server call ends here, opening the map and
     * finishing.
     */
    private void voltarParaMapa() {
        MapsFragment.abrirMapa(getApplicationContext());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK under 1001 acts; a user backing out of either screen leaves the active
        // request untouched.
        super.onActivityResult(requestCode, resultCode, data);

        // ocorrência registrada ou entrega abandonada no detalhe
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            limparSolicitacaoAtiva(0L);
        }
    }

    private VolleyCallback realizadoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            Toast.makeText(activity, R.string.msg_solicitacao_realizar_entrega_ok, Toast.LENGTH_LONG).show();

            // optLong yields 0 when ProximoDestinoID is missing or not a number, which means no
            // next stop. A response with ProximoDestinoID 57 starts destination 57, while an empty
            // object returns to the map.
            limparSolicitacaoAtiva(response.optLong("ProximoDestinoID"));
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "realizadoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The active request stays set and the screen stays open, so the user can confirm
            // again.
            showErrorToast(activity, errorMessage, getString(R.string.msg_solicitacao_realizar_entrega_erro_default));
        }
    };

    private VolleyCallback iniciarEntregaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            // getString throws JSONException if Destino is missing, so a malformed response never
            // reaches fazerEntregaMapa.
            fazerEntregaMapa(Destino.decodeJson(response.getString("Destino")));
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "iniciarEntregaVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(activity, errorMessage, getString(R.string.msg_entrega_detalhe_iniciar_erro_default));
            // Leaves even on failure, because limparSolicitacaoAtiva already cleared the previous
            // stop and this screen has nothing left to show.
            voltarParaMapa();
        }
    };

    @Override
    protected void onPause_onDestroy() {
        // Cancels by the same tags passed to makeRequest, covering both the delivery report and
        // the start of the next stop.
        VolleyController.getInstance(activity).cancelRequest(TAG,
                "PRESTADOR_SOLICITACAO_ENTREGUE",
                "PRESTADOR_SOLICITACAO_INICIAR");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound on every start and released in onStop, so a location is only available while the
        // screen is visible.
        bindService(new Intent(activity, GpsServiceBind.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbinds only after onServiceConnected has set mBound, and resets the flag so
        // urlLocationParams stops reading the service afterwards.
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
