/*
 * Shows the provider the closing screen of a finished service request and sends them on to rating
 * it. onCreate reads the request, an optional ad and an offline flag from the launching Intent,
 * wires the listeners, and then fills the views through carregarAnuncio and carregarDados.
 * carregarDados uses the payment flags and amounts to choose between a "collect from client" panel
 * and a "do not collect" panel. The main button closes the screen when offline. Otherwise it
 * either posts an "unreceived payment" occurrence and rates only after that succeeds, or goes
 * straight to rating. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, can show an ad that arrives later. showAnuncioActivity is kept across recreation so
 * the ad's own activity opens only once.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.view.AnuncioView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SolicitacaoOkActivity extends BaseActivity
{
    public static final String TAG = SolicitacaoOkActivity.class.getSimpleName();

    /**
     * Boolean Intent extra. When true, the rating hint, the online change button and the
     * occurrence option are hidden, and the main button only closes the screen.
     */
    public static final String EXTRA_FINALIZAR_OFFLINE = "EXTRA_FINALIZAR_OFFLINE";

    /**
     * Bundle key under which showAnuncioActivity survives recreation.
     */
    private static final String STATE_SHOW_ANUNCIO_ACTIVITY = "STATE_SHOW_ANUNCIO_ACTIVITY";

    /**
     * Request code for TrocoOnlineActivity, matched in onActivityResult.
     */
    public static final int REQUEST_TROCO_ONLINE = 1001;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private boolean isFinalizarOffline = false;
    /**
     * Starts true so the first carregarAnuncio may open the ad's activity. It is then set false
     * and restored from the saved state, so a recreated screen does not open it again.
     */
    private boolean showAnuncioActivity = true;

    /**
     * Created only by playSound when the ringer is audible. It is released on a playback error or
     * in onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    private SolicitacaoPrestador objSolicitacaoPrestador;
    private ModelAnuncios objModelAnuncios;

    private ViewGroup
            layoutCobrar,
            layoutNaoCobrar,
            layoutRetorno,
            layoutDetalhe,
            layoutOcorrencia,
            layoutOcorrenciaAux,
            layoutSaldoParcial,
            layoutValorOriginal;
    private TextView
            textMsg,
            textValor,
            textFormaPagamento,
            textNaoCobrarMsg,
            textNaoCobrarValor,
            textMsgSaldoPendente,
            textAvaliar,
            textMsgSaldoParcial,
            textSaldoParcial,
            textValorOriginal;
    private AnuncioView anuncioView;
    private EditText editOcorrenciaObs;
    private Button btnAvaliacao, btnTrocoOnLine;
    private CheckBox checkOcorrencia;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solicitacao_ok);

        activity = SolicitacaoOkActivity.this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // The request is used below without a null check, so the launching Intent must carry it.
        // The ad extra may be absent and is checked in carregarAnuncio.
        objSolicitacaoPrestador = (SolicitacaoPrestador)getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);
        objModelAnuncios = (ModelAnuncios)getIntent().getSerializableExtra(ModelAnuncios.EXTRA_KEY);
        isFinalizarOffline = getIntent().getBooleanExtra(EXTRA_FINALIZAR_OFFLINE, false);

        layoutCobrar = findViewById(R.id.solicitacao_ok_layout_cobrar);
        layoutNaoCobrar = findViewById(R.id.solicitacao_ok_layout_nao_cobrar);
        layoutRetorno = findViewById(R.id.solicitacao_ok_layout_retorno);
        layoutDetalhe = findViewById(R.id.solicitacao_ok_layout_detalhe);
        layoutOcorrencia = findViewById(R.id.solicitacao_ok_layout_ocorrencia);
        layoutOcorrenciaAux = findViewById(R.id.solicitacao_ok_layout_ocorrencia_aux);
        layoutSaldoParcial = findViewById(R.id.solicitacao_ok_layout_saldo_parcial);
        layoutValorOriginal = findViewById(R.id.solicitacao_ok_layout_valor_original);
        textMsg = findViewById(R.id.solicitacao_ok_text_msg);
        textValor = findViewById(R.id.solicitacao_ok_text_valor);
        textFormaPagamento = findViewById(R.id.solicitacao_ok_text_forma_pagamento);
        textNaoCobrarMsg = findViewById(R.id.solicitacao_ok_text_nao_cobrar_msg);
        textNaoCobrarValor = findViewById(R.id.solicitacao_ok_text_nao_cobrar_valor);
        textMsgSaldoPendente = findViewById(R.id.solicitacao_ok_label_msg_saldo_pendente);
        textAvaliar = findViewById(R.id.solicitacao_ok_label_avaliar);
        textMsgSaldoParcial = findViewById(R.id.solicitacao_ok_text_saldo_parcial_pago);
        textSaldoParcial = findViewById(R.id.solicitacao_ok_text_valor_saldo_parcial);
        btnAvaliacao = findViewById(R.id.solicitacao_ok_btn_avaliacao);
        checkOcorrencia = findViewById(R.id.solicitacao_ok_check_ocorrencia);
        editOcorrenciaObs = findViewById(R.id.solicitacao_ok_edit_ocorrencia_obs);
        anuncioView = findViewById(R.id.solicitacao_ok_anuncio_view);
        textValorOriginal = findViewById(R.id.solicitacao_ok_text_valor_original);
        btnTrocoOnLine = findViewById(R.id.solicitacao_ok_btn_troco_online);

        btnAvaliacao.setOnClickListener(btnAvaliacaoClickListener);
        btnTrocoOnLine.setOnClickListener(btnTrocoOnLineClickListener);
        layoutDetalhe.setOnClickListener(layoutDetalheClickListener);
        checkOcorrencia.setOnCheckedChangeListener(checkOcorrenciaCheckedChangeListener);

        // The online change button shows only when all of these hold: the screen is not offline,
        // the payment type ID is 5, the request allows online change, and the stored "SALDO" float
        // is above zero. A missing key reads as 0, so it stays hidden.
        btnTrocoOnLine.setVisibility(
                !isFinalizarOffline &&
                        objSolicitacaoPrestador.getTipoPagamentoID() == 5L &&
                        objSolicitacaoPrestador.isTrocoOnLine() &&
                        sharedPreferences.getFloat("SALDO", 0) > 0
                        ? View.VISIBLE : View.GONE);

        // Restored before carregarAnuncio runs, so recreation after a rotation does not reopen the
        // ad activity.
        if(savedInstanceState != null)
        {
            // Verifica se é para exibir o anúncio na Activity
            showAnuncioActivity = savedInstanceState.getBoolean(STATE_SHOW_ANUNCIO_ACTIVITY);
        }

        carregarAnuncio();
        carregarDados();

        // Registered on the application context's LocalBroadcastManager. onDestroy must unregister
        // it through the same instance.
        IntentFilter intentFilter = new IntentFilter("ACTION_ANUNCIO_GET");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mAnuncioReceiver, intentFilter);
    }

    /**
     * Carrega os dados referente a solicitação
     */
    private void carregarDados()
    {
        // Resets the optional sections to GONE and clears the checkbox, so only the branch below
        // decides what becomes visible.
        layoutDetalhe.setVisibility(View.GONE);
        layoutCobrar.setVisibility(View.GONE);
        layoutNaoCobrar.setVisibility(View.GONE);
        layoutRetorno.setVisibility(View.GONE);
        textMsgSaldoPendente.setVisibility(View.GONE);
        layoutOcorrencia.setVisibility(View.GONE);
        layoutOcorrenciaAux.setVisibility(View.GONE);
        layoutValorOriginal.setVisibility(View.GONE);
        checkOcorrencia.setChecked(false);

        // Prefers the request's contact name and falls back to the client name when that is null
        // or empty.
        String nomeCliente = objSolicitacaoPrestador.getObjSolicitacao().getNomeContato();

        if(TextUtils.isEmpty(nomeCliente))
            nomeCliente = objSolicitacaoPrestador.getClienteNome();

        // The return-payment section appears only for a positive return amount.
        if(objSolicitacaoPrestador.getValorRetornoPagamento() > 0)
            layoutRetorno.setVisibility(View.VISIBLE);

        textAvaliar.setVisibility(isFinalizarOffline ? View.GONE : View.VISIBLE);

        // The amount due is the total minus the partial balance already paid. For example, a total
        // of 50 with 50 paid gives 0 and takes this branch. A total of 50 with 20 paid gives 30
        // and goes to the collect branch. Payment through the app takes this branch whatever the
        // amounts are.
        if(objSolicitacaoPrestador.isPagamentoViaApp() || (objSolicitacaoPrestador.getValorTotal()-objSolicitacaoPrestador.getSaldoParcial() <= 0))
        {
            // Exibe a mensagem de não cobrar caso a solicitação tenha sido paga via app ou não haja valor a cobrar do cliente
            playSound();
            // The detail row, which opens SolicitacaoOkDetalheActivity, shows here only when the
            // request allows its value to be shown.
            layoutDetalhe.setVisibility(objSolicitacaoPrestador.isExibirValor() ? View.VISIBLE : View.GONE);
            layoutNaoCobrar.setVisibility(View.VISIBLE);
            textNaoCobrarMsg.setText(getString(R.string.solicitacao_ok_label_msg_nao_cobrar, nomeCliente));

            // The value shown here comes from its own getter, not from the computed amount due. It
            // is hidden when it is zero or negative.
            double valorExibir = objSolicitacaoPrestador.getValorExibidoAoFinalizar();
            textNaoCobrarValor.setText(getString(R.string.valor, getString(R.string.moeda), valorExibir));
            textNaoCobrarValor.setVisibility(valorExibir > 0 ? View.VISIBLE : View.GONE);

            // Carrega o saldo a receber do cliente
            textMsgSaldoPendente.setVisibility(objSolicitacaoPrestador.isExibirValor() && objSolicitacaoPrestador.getSaldoPendente() > 0 ? View.VISIBLE : View.GONE);
        }
        else
        {
            // Exibe o valor a ser cobrado do cliente e a forma de pagamento
            layoutDetalhe.setVisibility(View.VISIBLE);
            // In this branch the detail row is always visible, and the collect panel replaces the
            // do-not-collect one.
            layoutCobrar.setVisibility(View.VISIBLE);
            textMsg.setText(getString(R.string.solicitacao_ok_label_msg_cobrar, nomeCliente));
            // Shows the remaining amount, which is 30 in the example of a total of 50 with 20
            // paid. The payment description appears below it.
            textValor.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorTotal()-objSolicitacaoPrestador.getSaldoParcial()));
            textFormaPagamento.setText(objSolicitacaoPrestador.getTipoPagamentoDesc());

            // Carrega o saldo a receber do cliente
            textMsgSaldoPendente.setVisibility(objSolicitacaoPrestador.getSaldoPendente() > 0 ? View.VISIBLE : View.GONE);

            // Carrega a ocorrencia "Não recebi o dinheiro", caso esteja habilitado
            // Blindando a exibição da ocorrência para quando houver desconto na solicitação.
            boolean exibirOcorrencia = sharedPreferences.getBoolean("EXIBE_OCORRENCIA_VALOR_NAO_PAGO", false) && !isFinalizarOffline && !(objSolicitacaoPrestador.getValorDesconto() > 0);
            // The "money not received" option needs three things: the
            // EXIBE_OCORRENCIA_VALOR_NAO_PAGO preference, which defaults to false, an online
            // screen, and no discount on the request.
            layoutOcorrencia.setVisibility(exibirOcorrencia ? View.VISIBLE : View.GONE);

            // Carrega o saldo parcial pago
            if(objSolicitacaoPrestador.getSaldoParcial() > 0)
            {
                // Shows the already-paid partial amount in currency format together with its
                // description.
                layoutSaldoParcial.setVisibility(View.VISIBLE);
                textMsgSaldoParcial.setText(getString(R.string.solicitacao_ok_label_msg_saldo_parcial_pago, nomeCliente));
                textSaldoParcial.setText(getString(R.string.solicitacao_ok_text_valor_saldo_parcial, getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getSaldoParcial()), objSolicitacaoPrestador.getDescricaoSaldoParcial()));
            }
        }

        // Runs after either branch, so the original value shows whenever it is positive, in both
        // the collect and do-not-collect cases.
        if(objSolicitacaoPrestador.getValorOriginal() > 0)
        {
            layoutValorOriginal.setVisibility(View.VISIBLE);
            textValorOriginal.setText(getString(R.string.solicitacao_ok_text_valor_original_hint, getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValorOriginal())));
        }
    }

    /**
     * Carrega o anúncio na Activity
     */
    private void carregarAnuncio()
    {
        // Oculta a view do anúncio
        anuncioView.setVisibility(View.GONE);

        // Without an ad in the Intent the view stays hidden until the broadcast receiver supplies
        // one.
        if(objModelAnuncios != null)
        {
            // Carrega o anúncio na Activity
            objModelAnuncios.showViewAndOpenActivity(activity, anuncioView, TAG, showAnuncioActivity);

            // Impede a repetição do anúncio na Activity
            showAnuncioActivity = false;
        }
    }

    /**
     * Main button: closes, reports non-payment, or goes to rating, depending on the offline flag
     * and the checkbox.
     */
    private View.OnClickListener btnAvaliacaoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Offline finishing sends nothing and opens no rating screen.
            if(isFinalizarOffline)
            {
                finish();
            }
            else
            {
                // When the box is checked, rating is deferred to the occurrence request's success
                // callback. On an error the provider stays on this screen.
                if(checkOcorrencia.isChecked())
                {
                    ocorrenciaNaoRecebido();
                }
                else
                {
                    avaliar();
                }
            }
        }
    };

    private View.OnClickListener btnTrocoOnLineClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Waits for a result so that a confirmed online change moves on to rating from
            // onActivityResult.
            Intent intent = new Intent(activity, TrocoOnlineActivity.class);
            intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
            startActivityForResult(intent, REQUEST_TROCO_ONLINE);
        }
    };

    private View.OnClickListener layoutDetalheClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Opens the detail screen without finishing this one, so back returns here.
            Intent intent = new Intent(activity, SolicitacaoOkDetalheActivity.class);
            intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
            startActivity(intent);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkOcorrenciaCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
        {
            // The observation field appears only while the box is checked. Its text is read when
            // the occurrence is sent.
            layoutOcorrenciaAux.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Play money sound
     */
    private void playSound()
    {
        // Called only from the do-not-collect branch of carregarDados.
        try
        {
            AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
            // Verifica se o aparelho não está no modo silencioso.
            if((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) && (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0))
            {
                // Builds an android.resource URI from the package name and the raw resource ID of
                // the sound.
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.money_sound);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(activity, soundUri);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(false);
                // prepare is synchronous. Any exception from setDataSource, prepare or start lands
                // in the catch, which releases the partly built player.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            if(mMediaPlayer != null)
            {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Redireciona para a tela de avaliação da solicitação
     */
    private void avaliar()
    {
        // Forwards the request and the ad from the Intent. finish removes this screen so back does
        // not return to it.
        Intent intent = new Intent(activity, AvaliacaoActivity.class);
        intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
        intent.putExtra(ModelAnuncios.EXTRA_KEY, objModelAnuncios);
        startActivity(intent);
        finish();
    }

    /**
     * Receiver do anúncio
     */
    private BroadcastReceiver mAnuncioReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.d(TAG, "mAnuncioReceiver: " + intent.getAction());
            // The filter already limits the action. The local variable shadows the field, so the
            // field, and what avaliar forwards, keep the Intent's ad.
            if(intent.getAction().equals("ACTION_ANUNCIO_GET"))
            {
                // Pega o anúncio retornado
                ModelAnuncios objModelAnuncios = (ModelAnuncios)intent.getSerializableExtra(ModelAnuncios.EXTRA_KEY);

                // showView only fills the view. Unlike carregarAnuncio, it never opens the ad's
                // activity.
                if(objModelAnuncios != null)
                {
                    // Carrega o anúncio na Activity
                    objModelAnuncios.showView(anuncioView, TAG);
                }
            }
        }
    };

    /**
     * Função que insere a ocorrência de pagamento não efetuado/recebido.
     */
    private void ocorrenciaNaoRecebido()
    {
        // Shows the progress dialog; each of the two callbacks dismisses it.
        showProgressDialog(activity, "", getString(R.string.msg_solicitacao_ok_ocorrencia_enviar_processando), true);

        String ocorrenciaObservacao = editOcorrenciaObs.getText().toString();
        // POSTs the request ID and the typed observation, which may be empty, to the occurrence
        // endpoint.
        String serviceUrl = AppConfig.Defaults.getServerUrlWebservices() + "Ocorrencia/CriarOcorrenciaNaoRecebido";
        Map<String, String> params = new HashMap<>();
        params.put("SolicitacaoID", String.valueOf(objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()));
        params.put("Observacao", ocorrenciaObservacao);

        // Tagged with TAG and "OCORRENCIA_INSERIR", the same pair onPause_onDestroy uses to cancel
        // it.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, serviceUrl, params, ocorrenciaVolleyCallback, TAG, "OCORRENCIA_INSERIR");
    }

    /**
     * VolleyCallback de inserir a ocorrência.
     */
    private VolleyCallback ocorrenciaVolleyCallback = new VolleyCallback()
    {
        @Override
        public void onSuccess(JSONObject response) throws JSONException
        {
            // On success a confirmation toast is shown, and then avaliar opens rating and finishes
            // this screen.
            dismissProgressDialog();

            Toast.makeText(getApplicationContext(), R.string.msg_solicitacao_ok_ocorrencia_enviar_ok, Toast.LENGTH_LONG).show();

            avaliar();
        }

        @Override
        public void onError(ErrorMessage error)
        {
            LogUtil.d(TAG, "ocorrenciaVolleyCallback: onError: " + error);

            dismissProgressDialog();

            // Shows the server's error or the default message. The checkbox stays checked, so
            // tapping the button again retries.
            showErrorToast(getApplicationContext(), error, getString(R.string.msg_solicitacao_ok_ocorrencia_enviar_erro_default));
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops and releases the sound player if playSound created one.
        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Deregistra o receiver
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAnuncioReceiver);
    }

    /**
     * Cancels the queued occurrence request by its tag pair, so no callback runs on a paused
     * screen.
     */
    @Override
    protected void onPause_onDestroy()
    {
        // Cancela a requisição na fila para não receber o retorno da requisição na Activity pausada
        VolleyController.getInstance(activity).cancelRequest(TAG, "OCORRENCIA_INSERIR");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Stores the ad flag so onCreate can restore it before carregarAnuncio.
        outState.putBoolean(STATE_SHOW_ANUNCIO_ACTIVITY, showAnuncioActivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the online change screen moves on to rating. Any other result
        // leaves this screen open.
        if(requestCode == REQUEST_TROCO_ONLINE && resultCode == Activity.RESULT_OK)
        {
            Toast.makeText(getApplicationContext(), R.string.msg_solicitacao_ok_troco_online_enviar_ok, Toast.LENGTH_LONG).show();
            avaliar();
        }
    }
}
