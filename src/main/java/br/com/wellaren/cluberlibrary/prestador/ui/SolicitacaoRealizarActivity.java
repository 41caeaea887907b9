/*
 * Shows one in-progress pickup or delivery passed in the launching intent, and lets the provider
 * mark it done or not done. A confirmed pickup is posted to the server with the current GPS
 * position when available. The reply may name a next destination, which is started with a second
 * request and saved as the active one before the map reopens. Delivery confirmation, occurrence
 * reporting and detail screens run as child activities under request code 1001; any of them
 * returning RESULT_OK clears the saved active request and returns to the map. The GPS service is
 * bound from onStart to onStop, so location is sent only while that connection is up.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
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

public class SolicitacaoRealizarActivity extends BaseActivity {

    /**
     * Used as the log tag and also passed with each request so onPause_onDestroy can cancel them
     * as a group.
     */
    private static final String TAG = SolicitacaoRealizarActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solicitacao_realizar);
        setDisplayHomeAsUpEnabled(true, true);

        // Kept in a field so the anonymous listeners and callbacks below can use the activity as
        // their Context.
        activity = this;

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // Every later method reads this object without a null check, so the launching intent must
        // carry it under EXTRA_KEY.
        objSolicitacaoAndamentoEntrega = (SolicitacaoAndamentoEntrega) getIntent().getSerializableExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY);

        textServico = findViewById(R.id.solicitacao_realizar_text_servico);
        textEndereco = findViewById(R.id.solicitacao_realizar_text_endereco);
        textObs = findViewById(R.id.solicitacao_realizar_text_obs);
        btnImgDetalhe = findViewById(R.id.solicitacao_realizar_btn_detalhe);
        btnRealizado = findViewById(R.id.solicitacao_realizar_btn_realizado);
        btnNaoRealizado = findViewById(R.id.solicitacao_realizar_btn_nao_realizado);
        layoutCobrar = findViewById(R.id.solicitacao_realizar_layout_cobrar);
        layoutNaoCobrar = findViewById(R.id.solicitacao_realizar_layout_nao_cobrar);
        layoutDetalhe = findViewById(R.id.solicitacao_realizar_layout_detalhe);

        textMsg = findViewById(R.id.solicitacao_realizar_text_msg);
        textValor = findViewById(R.id.solicitacao_realizar_text_valor);
        textFormaPagamento = findViewById(R.id.solicitacao_realizar_text_forma_pagamento);

        textNaoCobrarMsg = findViewById(R.id.solicitacao_realizar_text_nao_cobrar_msg);

        btnImgDetalhe.setOnClickListener(btnInfoClickListener);
        btnRealizado.setOnClickListener(btnRealizadoClickListener);
        btnNaoRealizado.setOnClickListener(btnNaoRealizadoClickListener);

        carregarDados();
    }

    /**
     * Set in onCreate; the field-initialised listeners and callbacks only read it when they run,
     * which is after onCreate.
     */
    private Activity activity;

    private SharedPreferences sharedPreferences;

    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega;

    /**
     * Valid only while mBound is true; onServiceConnected sets both, and onStop or a disconnect
     * clears the flag.
     */
    private GpsServiceBind mService;
    private boolean mBound = false;

    private TextView textServico;
    private TextView textEndereco;
    private TextView textObs;
    private ImageButton btnImgDetalhe;
    private Button btnRealizado;
    private Button btnNaoRealizado;
    private ViewGroup layoutCobrar;
    private ViewGroup layoutNaoCobrar;
    private ViewGroup layoutDetalhe;

    private TextView textMsg;
    private TextView textValor;
    private TextView textFormaPagamento;

    private TextView textNaoCobrarMsg;

    /**
     * Fills the views from the passed request and shows exactly one of the two payment layouts.
     */
    private void carregarDados() {
        if (objSolicitacaoAndamentoEntrega.isColeta()) {
            btnRealizado.setText(R.string.solicitacao_realizar_btn_realizado_coleta);
        } else {
            btnRealizado.setText(R.string.solicitacao_realizar_btn_realizado_entrega);
        }

        textServico.setText(objSolicitacaoAndamentoEntrega.getTipoDescricao(getResources()));
        textEndereco.setText(objSolicitacaoAndamentoEntrega.getEndereco());
        textObs.setText(objSolicitacaoAndamentoEntrega.getObs());

        String nomeContato = objSolicitacaoAndamentoEntrega.getNomeContato();

        // Exact comparison: only an amount of exactly zero counts as nothing to collect, and any
        // non-zero value, even a tiny one, shows the charge layout.
        if (objSolicitacaoAndamentoEntrega.getValorColetaCobrar() == 0.0d) {
            layoutNaoCobrar.setVisibility(View.VISIBLE);

            if (Strings.isNullOrEmpty(nomeContato)) {
                textNaoCobrarMsg.setText(R.string.solicitacao_realizar_label_msg_nao_cobrar_sem_nome);
            } else {
                textNaoCobrarMsg.setText(getString(R.string.solicitacao_realizar_label_msg_nao_cobrar, nomeContato));
            }
        } else {
            layoutCobrar.setVisibility(View.VISIBLE);

            if (Strings.isNullOrEmpty(nomeContato)) {
                textMsg.setText(R.string.solicitacao_realizar_label_msg_cobrar_sem_nome);
            } else {
                textMsg.setText(getString(R.string.solicitacao_realizar_label_msg_cobrar, nomeContato));
            }

            // The value string is formatted with the currency symbol first and the amount second.
            textValor.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoAndamentoEntrega.getValorColetaCobrar()));
            // Reached only when there is an amount to charge, so a payment method object is
            // expected here.
            textFormaPagamento.setText(objSolicitacaoAndamentoEntrega.getObjFormaPagamento().getDescricao());
        }

        AppUtil.setVisibleTextView(textObs);
    }

    /**
     * A pickup is confirmed in a dialog and posted from here; a delivery is handed to its own
     * screen, whose RESULT_OK comes back through onActivityResult.
     */
    private View.OnClickListener btnRealizadoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (objSolicitacaoAndamentoEntrega.isColeta()) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.msg_dialog_entrega_coletado)
                        .setPositiveButton(R.string.dialog_entrega_coletado, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                realizado();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                Intent callAct = new Intent(activity, SolicitacaoRealizarEntregaActivity.class);
                callAct.putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, objSolicitacaoAndamentoEntrega);

                // All child screens share request code 1001, so onActivityResult treats any of
                // their RESULT_OK replies the same way.
                startActivityForResult(callAct, 1001);
            }
        }
    };

    private View.OnClickListener btnNaoRealizadoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            naoRealizado();
        }
    };

    private View.OnClickListener btnInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (objSolicitacaoAndamentoEntrega.isColeta()) {
                Intent callAct = new Intent(activity, EntregaSolicitacaoAndamentoDetalheActivity.class);
                callAct.putExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY, objSolicitacaoAndamentoEntrega);
                startActivityForResult(callAct, 1001);
            } else {
                Intent callAct = new Intent(activity, EntregaAndamentoDetalheActivity.class);
                // A delivery's detail screen receives only the first entry of the destination
                // list.
                callAct.putExtra(DestinoMercadoria.EXTRA_KEY, objSolicitacaoAndamentoEntrega.getLstDestino().get(0));
                startActivityForResult(callAct, 1001);
            }
        }
    };

    /**
     * Posts the pickup with the request id and optional coordinates in the query string and an
     * empty body map; the reply goes to realizadoVolleyCallback.
     */
    private void realizado() {
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_realizar_retirada_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices()
                + "Solicitacao/Coletar";

        // adiciona parametros
        url += "?solicitacaoID=" + objSolicitacaoAndamentoEntrega.getSolicitacaoID();

        // adiciona parametro da localização
        url += urlLocationParams();

        HashMap<String, String> mParams = new HashMap<>();

        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, mParams,
                        realizadoVolleyCallback, TAG,
                        "PRESTADOR_SOLICITACAO_COLETADO");
    }

    /**
     * Builds the optional location suffix, for example "&latitude=-23.5&longitude=-46.6"; it is
     * empty before the service connects, after unbinding, or when the service has no fix yet.
     */
    private String urlLocationParams() {
        if (mBound) {
            Location location = mService.getLocation();
            if (location != null) {
                String url = "&latitude=" + location.getLatitude();
                url += "&longitude=" + location.getLongitude();
                return url;
            }
        }

        return "";
    }

    /**
     * Opens the occurrence screen for this request and destination; its RESULT_OK also clears the
     * active request through onActivityResult.
     */
    private void naoRealizado() {
        Intent intent = new Intent(activity, OcorrenciaActivity.class);
        intent.putExtra("EXTRA_SOLICITACAO_ID", objSolicitacaoAndamentoEntrega.getSolicitacaoID());
        intent.putExtra("EXTRA_DESTINO_ID", objSolicitacaoAndamentoEntrega.getDestinoID());
        intent.putExtra("EXTRA_ENTREGAS", true);
        startActivityForResult(intent, 1001);
    }

    private void limparSolicitacaoAtiva() {
        limparSolicitacaoAtiva(0L);
    }

    /**
     * Removes all four active-request keys, then either starts the next destination (id above
     * zero) or returns to the map; passing 0 always means back to the map.
     */
    private void limparSolicitacaoAtiva(long iniciarDestinoId) {
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        sharedEditor.remove("ATIVO_SOLICITACAO_ID");
        sharedEditor.remove("ATIVO_SELECIONA_CODIGO");
        sharedEditor.remove("ATIVO_DESTINO_ID");
        sharedEditor.remove("ATIVO_SEGURO_PERIODO_ID");
        // commit writes synchronously, so the keys are already gone before the next request or the
        // map reads them.
        sharedEditor.commit();

        if (iniciarDestinoId > 0) {
            iniciarEntrega(iniciarDestinoId);
        } else {
            voltarParaMapa();
        }
    }

    /**
     * Posts the start of the given destination with the same optional location suffix;
     * iniciarEntregaVolleyCallback handles the reply.
     */
    private void iniciarEntrega(long destinoId) {
        showProgressDialog(activity, "", getString(R.string.msg_entrega_detalhe_iniciar_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices()
                + "Prestador/IniciarEntrega";

        // adiciona parametros
        url += "?destinoID=" + destinoId;

        // adiciona parametro da localização
        url += urlLocationParams();

        HashMap<String, String> mParams = new HashMap<>();

        VolleyController.getInstance(activity)
                .makeRequest(Request.Method.POST, url, mParams,
                        iniciarEntregaVolleyCallback, TAG,
                        "PRESTADOR_SOLICITACAO_INICIAR");
    }

    /**
     * Saves the newly started destination as the active one so the map can pick it up.
     */
    private void fazerEntregaMapa(Destino objDestino) {
        SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
        sharedEditor.putLong("ATIVO_SOLICITACAO_ID", objDestino.getSolicitacaoID());
        sharedEditor.putLong("ATIVO_DESTINO_ID", objDestino.getDestinoID());
        // Written before the map reopens so the map reads the new active ids.
        sharedEditor.commit();

        // abre a navegação externa quando o mapa do app não está configurado
        if (!sharedPreferences.getBoolean("APP_MAPA_APP", AppConfig.Defaults.APP_MAPA_APP)) {
            AppUtil.openMapsNavigation(activity, objDestino.getLat(), objDestino.getLon());
        }

        voltarParaMapa();
    }

    /**
     * Every path that leaves this screen goes through here, and finish removes it from the back
     * stack.
     */
    private void voltarParaMapa() {
        MapsFragment.abrirMapa(getApplicationContext());
        finish();
    }

    /**
     * Any other result code, such as a cancelled child screen, leaves this screen open unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001) {
            // ok ao retorna de uma activity
            if (resultCode == RESULT_OK) {

                // limpar solicitação ativa
                limparSolicitacaoAtiva();

            }
        }
    }

    /**
     * Handles the pickup reply: on success it clears the active request and chains to the next
     * destination if the server named one.
     */
    private VolleyCallback realizadoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // optLong gives 0 when ProximoDestinoID is missing, which makes limparSolicitacaoAtiva
            // return to the map.
            long nextIniciarDestinoId = response.optLong("ProximoDestinoID");

            Toast.makeText(activity, R.string.msg_solicitacao_realizar_retirada_ok, Toast.LENGTH_LONG).show();

            limparSolicitacaoAtiva(nextIniciarDestinoId);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "realizadoVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorToast(activity, errorMessage, getString(R.string.msg_solicitacao_realizar_retirada_erro_default));
        }
    };

    private VolleyCallback iniciarEntregaVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            // getString throws JSONException when the reply has no Destino field.
            Destino destino = Destino.decodeJson(response.getString("Destino"));

            fazerEntregaMapa(destino);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "iniciarEntregaVolleyCallback: onError: " + errorMessage);

            dismissProgressDialog();

            showErrorToast(activity, errorMessage,
                    activity.getString(R.string.msg_entrega_detalhe_iniciar_erro_default));

            // voltar para mapa
            voltarParaMapa();
        }
    };

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(TAG,
                "PRESTADOR_SOLICITACAO_COLETADO",
                "PRESTADOR_SOLICITACAO_INICIAR");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The flag stops unbindService from being called when onServiceConnected never ran.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * The connection arrives asynchronously, so requests made right after onStart may go out
     * without coordinates.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(activity, GpsServiceBind.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; urlLocationParams checks it before using mService, so the
            // stale reference is never used.
            mBound = false;
        }
    };

}
