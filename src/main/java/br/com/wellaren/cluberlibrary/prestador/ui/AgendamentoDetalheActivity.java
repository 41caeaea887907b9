/*
 * Shows one scheduled request, passed in through the launching Intent, and lets the logged-in
 * provider take it, give it up or start it. onCreate binds the views, binds to GpsServiceBind and
 * calls exibirDados. exibirDados fills the screen from the SolicitacaoPrestador and picks which of
 * the three action buttons to show, using the request's provider id, the stored user id and a
 * stored config value. Each button opens a confirmation dialog whose positive choice sends a POST
 * through VolleyController, and the matching callback hides the progress dialog, then updates the
 * buttons or hands off to the map and finishes. Pending requests are cancelled by tag in
 * onPause_onDestroy, and the service is unbound in onDestroy.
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
import br.com.wellaren.cluberlibrary.prestador.classe.Solicitacao;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendamentoDetalheActivity extends BaseActivity {
    private static final String TAG = AgendamentoDetalheActivity.class.getSimpleName();

    public static final int REQUEST_AGENDAMENTO = 1001;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    /**
     * Read once from the Intent extra in onCreate and never replaced; every display and request
     * reads from it, so the activity must be started with this extra under
     * SolicitacaoPrestador.EXTRA_KEY.
     */
    private SolicitacaoPrestador objSolicitacaoPrestador;

    private TextView textEnderecoOrigem, textOrigemObservacao, textNumeroPedido, textValor, textValorPrestador,
            textValorRetiradaPassageiro, textCustoKmTotal, textDataHora;
    private RecyclerView recyclerViewDestino;

    private ViewGroup viewCliente, viewEndereco, viewValor, viewValorPrestador, viewCustoKmTotal,
            viewValorRetiradaPassageiro;

    private ImageView imgCliente, imgNivelCliente;
    private TextView textClienteNome, textClienteNota, textClienteViagens, textServicoNome;

    private Button btnAssumir, btnDesistir, btnEncontrarPassageiro;

    /**
     * Logged-in provider id from shared preferences, 0 when none is stored; compared with the
     * request's provider id to pick buttons and sent as prestadorID in every request.
     */
    private long usuarioId;

    /**
     * True only between onServiceConnected and either onServiceDisconnected or the unbind in
     * onDestroy; urlLocationParams checks it before touching mService.
     */
    private boolean mBound = false;
    private GpsServiceBind mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_detalhe);
        setDisplayHomeAsUpEnabled(true, true);

        setupErrorView(R.id.error_view, R.id.view_data);

        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        // The cast requires the extra to be a SolicitacaoPrestador; a missing extra leaves the
        // field null and exibirDados fails on its first access.
        objSolicitacaoPrestador = (SolicitacaoPrestador) getIntent().getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY);

        textEnderecoOrigem = findViewById(R.id.agendamento_detalhe_text_endereco);
        textOrigemObservacao = findViewById(R.id.agendamento_detalhe_text_origem_observacao);
        textNumeroPedido = findViewById(R.id.agendamento_detalhe_text_numero_pedido);
        textValor = findViewById(R.id.agendamento_detalhe_text_valor);
        textValorPrestador = findViewById(R.id.agendamento_detalhe_text_valor_prestador);
        textValorRetiradaPassageiro = findViewById(R.id.agendamento_detalhe_text_valor_retirada_passageiro);
        textCustoKmTotal = findViewById(R.id.agendamento_detalhe_text_custo_km_total);
        recyclerViewDestino = findViewById(R.id.agendamento_detalhe_recyclerView);
        textDataHora = findViewById(R.id.agendamento_detalhe_datahora);

        viewCliente = findViewById(R.id.agendamento_detalhe_layout_cliente);
        viewEndereco = findViewById(R.id.agendamento_detalhe_layout_endereco);
        viewValor = findViewById(R.id.agendamento_detalhe_layout_valor);
        viewValorPrestador = findViewById(R.id.agendamento_detalhe_layout_valor_prestador);
        viewValorRetiradaPassageiro = findViewById(R.id.agendamento_detalhe_layout_valor_retirada_passageiro);
        viewCustoKmTotal = findViewById(R.id.agendamento_detalhe_layout_custo_km_total);

        imgCliente = findViewById(R.id.agendamento_detalhe_img_cliente);
        textClienteNome = findViewById(R.id.agendamento_detalhe_text_cliente_nome);
        textClienteNota = findViewById(R.id.agendamento_detalhe_text_cliente_nota);
        textClienteViagens = findViewById(R.id.agendamento_detalhe_text_cliente_viagens_realizadas);

        textServicoNome = findViewById(R.id.agendamento_detalhe_text_tipo_servico);

        btnAssumir = findViewById(R.id.agendamento_detalhe_btn_assumir);
        btnDesistir = findViewById(R.id.agendamento_detalhe_btn_desistir);
        btnEncontrarPassageiro = findViewById(R.id.agendamento_detalhe_btn_encontrar_passageiro);

        btnAssumir.setOnClickListener(btnAssumirClickListener);
        btnDesistir.setOnClickListener(btnDesistirClickListener);
        btnEncontrarPassageiro.setOnClickListener(btnEncontrarPassageiroClickListener);

        imgNivelCliente = findViewById(R.id.agendamento_detalhe_cliente_img_nivel);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerViewDestino.setLayoutManager(linearLayoutManager);
        recyclerViewDestino.setHasFixedSize(false);

        // Binding is asynchronous, so mService stays null until onServiceConnected runs; a request
        // sent before that simply carries no location.
        Intent intent = new Intent(activity, GpsServiceBind.class);
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Must be read before exibirDados, because the button choice there compares the request's
        // provider id with this value.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);

        exibirDados();
    }

    /**
     * Fills every view from objSolicitacaoPrestador, then sets visibility by section: client,
     * address, values and action buttons. Values are formatted into their text views even when
     * their rows end up hidden.
     */
    private void exibirDados() {
        Solicitacao objSolicitacao = objSolicitacaoPrestador.getObjSolicitacao();

        textDataHora.setText(AppUtil.formatDateTime(objSolicitacao.getDataHoraAgendamento(), "dd/MM/yy HH:mm"));
        textServicoNome.setText(objSolicitacaoPrestador.getServicoNome());

        textNumeroPedido.setText(String.valueOf(objSolicitacao.getSolicitacaoID()));
        // The R.string.valor template receives the currency string and the amount; the next three
        // lines use the same pattern for the other amounts.
        textValor.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValor()));
        textValorPrestador.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorPrestador()));
        textValorRetiradaPassageiro.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getValorRetiradaPassageiro()));
        textCustoKmTotal.setText(String.format(getString(R.string.valor), getString(R.string.moeda), objSolicitacaoPrestador.getCustoKMTotal()));

        if (objSolicitacaoPrestador.isExibeCliente()) {
            viewCliente.setVisibility(View.VISIBLE);

            // TextUtils.isEmpty treats null and "" alike, so Glide is called only for a non-empty
            // photo value; otherwise imgCliente keeps whatever the layout gave it.
            if (!TextUtils.isEmpty(objSolicitacaoPrestador.getClienteFoto())) {
                Glide.with(activity)
                        .load(objSolicitacaoPrestador.getClienteFoto())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(imgCliente);
            }

            textClienteNome.setText(objSolicitacaoPrestador.getClienteNome());
            textClienteNota.setText(getString(R.string.nota, objSolicitacaoPrestador.getClienteNota()));
            textClienteViagens.setText(String.valueOf(objSolicitacaoPrestador.getClienteViagensRealizadas()));

            // Nivel do cliente: 1 bronze, 2 prata, 3 ouro, 4 diamante
            if (objSolicitacaoPrestador.getTipoNivelID() == 1L) {
                imgNivelCliente.setImageResource(R.drawable.ic_nivelbronze_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_bronze));
            } else if (objSolicitacaoPrestador.getTipoNivelID() == 2L) {
                imgNivelCliente.setImageResource(R.drawable.ic_nivelprata_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_prata));
            } else if (objSolicitacaoPrestador.getTipoNivelID() == 3L) {
                imgNivelCliente.setImageResource(R.drawable.ic_nivelouro_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_ouro));
            } else if (objSolicitacaoPrestador.getTipoNivelID() == 4L) {
                imgNivelCliente.setImageResource(R.drawable.ic_niveldiamante_24dp);
                TooltipCompat.setTooltipText(imgNivelCliente, getString(R.string.tooltip_nivel_diamante));
            } else {
                // Clearing the drawable is what makes getDrawable return null below, so any level
                // outside 1 to 4, for example 0, hides the icon and its tooltip.
                imgNivelCliente.setImageDrawable(null);
                TooltipCompat.setTooltipText(imgNivelCliente, null);
            }

            imgNivelCliente.setVisibility(imgNivelCliente.getDrawable() == null ? View.GONE : View.VISIBLE);
        } else {
            viewCliente.setVisibility(View.GONE);
        }

        if (objSolicitacaoPrestador.isExibeEndereco()) {
            viewEndereco.setVisibility(View.VISIBLE);

            textEnderecoOrigem.setText(objSolicitacao.getOrigemEndereco());
            textOrigemObservacao.setText(objSolicitacao.getOrigemObservacao());
            // The observation line collapses when the text is null or empty, so an address without
            // a note takes no extra space.
            textOrigemObservacao.setVisibility(TextUtils.isEmpty(objSolicitacao.getOrigemObservacao()) ? View.GONE : View.VISIBLE);

            // The adapter is only attached when the address block is shown; otherwise the list has
            // no adapter and stays empty inside the hidden block.
            DestinoDetalheAdapter destinoDetalheAdapter = new DestinoDetalheAdapter(activity, objSolicitacaoPrestador.getLstDestino());
            recyclerViewDestino.setAdapter(destinoDetalheAdapter);
        } else {
            viewEndereco.setVisibility(View.GONE);
        }

        viewValor.setVisibility(objSolicitacaoPrestador.isValorVisivelAux() ? View.VISIBLE : View.GONE);

        if (objSolicitacaoPrestador.isValorPrestadorVisivelAux()) {
            viewValorPrestador.setVisibility(View.VISIBLE);
            // These two rows show only when the provider block is visible and their amount is
            // above zero; for example, a custo KM total of 0 keeps its row hidden even for a
            // provider who sees values.
            viewValorRetiradaPassageiro.setVisibility(objSolicitacaoPrestador.getValorRetiradaPassageiro() > 0 ? View.VISIBLE : View.GONE);
            viewCustoKmTotal.setVisibility(objSolicitacaoPrestador.getCustoKMTotal() > 0 ? View.VISIBLE : View.GONE);
        } else {
            viewValorPrestador.setVisibility(View.GONE);
            viewValorRetiradaPassageiro.setVisibility(View.GONE);
            viewCustoKmTotal.setVisibility(View.GONE);
        }

        // CONFIG_ASSUMIR_AGENDAMENTO selects the button rules below: 1 lets an unassigned request
        // be taken, 2 lets an unassigned request be started directly with no give-up button, and 0
        // hides every action.
        int configAssumirAgenda = sharedPreferences.getInt("CONFIG_ASSUMIR_AGENDAMENTO", AppConfig.Defaults.CONFIG_ASSUMIR_AGENDAMENTO);

        // Unassigned request with config 1: only the take button. For example, prestadorID 0 and
        // config 1 land here whatever usuarioId is.
        if (objSolicitacao.getPrestadorID() == 0 && configAssumirAgenda == 1) {
            btnAssumir.setVisibility(View.VISIBLE);
            btnEncontrarPassageiro.setVisibility(View.GONE);
            btnDesistir.setVisibility(View.GONE);
        } else if ((objSolicitacao.getPrestadorID() == usuarioId && configAssumirAgenda != 0) ||
                   (objSolicitacao.getPrestadorID() == 0 && configAssumirAgenda == 2)) {
            btnAssumir.setVisibility(View.GONE);
            btnEncontrarPassageiro.setVisibility(View.VISIBLE);
            btnDesistir.setVisibility(configAssumirAgenda == 2 ? View.GONE : View.VISIBLE);
        } else {
            btnAssumir.setVisibility(View.GONE);
            btnEncontrarPassageiro.setVisibility(View.GONE);
            btnDesistir.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation first; only the positive button calls assumir, and cancel just closes
     * the dialog.
     */
    private View.OnClickListener btnAssumirClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_agendamento_assumir)
                    .setPositiveButton(R.string.dialog_agendamento_assumir, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            assumir();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }
    };

    /**
     * Claims the request for this user. Both ids travel in the query string and the params map
     * stays empty; the progress dialog stays up until assumirVolleyCallback dismisses it.
     */
    private void assumir() {
        showProgressDialog(activity, "", getString(R.string.msg_agendamento_detalhe_assumir_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AssumirSolicitacao";
        url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
        url += "&prestadorID=" + usuarioId;

        HashMap<String, String> params = new HashMap<>();

        // The TAG plus "PRESTADOR_SOLICITACAO_ASSUMIR" pair is what onPause_onDestroy cancels, so
        // a pending claim is dropped when the activity pauses or is destroyed.
        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST,
                url,
                params,
                assumirVolleyCallback,
                TAG,
                "PRESTADOR_SOLICITACAO_ASSUMIR"
        );
    }

    /**
     * Same confirm-then-act pattern as the take button, here leading to desistir.
     */
    private View.OnClickListener btnDesistirClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_agendamento_desistir)
                    .setPositiveButton(R.string.dialog_agendamento_desistir, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            desistir();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }
    };

    /**
     * Releases the request for this user. It reuses the "PRESTADOR_SOLICITACAO_ASSUMIR" tag, so
     * the cancel in onPause_onDestroy covers this call too.
     */
    private void desistir() {
        showProgressDialog(activity, "", getString(R.string.msg_agendamento_detalhe_desistir_processando), true);

        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/DesistirSolicitacao";
        url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
        url += "&prestadorID=" + usuarioId;

        HashMap<String, String> params = new HashMap<>();

        VolleyController.getInstance(activity).makeRequest(
                Request.Method.POST,
                url,
                params,
                desistirVolleyCallback,
                TAG,
                "PRESTADOR_SOLICITACAO_ASSUMIR"
        );
    }

    private View.OnClickListener btnEncontrarPassageiroClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.msg_dialog_agendamento_encontrar_passageiro)
                    .setPositiveButton(R.string.dialog_agendamento_encontrar_passageiro, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            encontrarPassageiro();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancelar, null)
                    .show();
        }
    };

    /**
     * Starts the trip for this request, unless a next request is already queued in preferences; in
     * that case only a toast is shown and nothing is sent.
     */
    private void encontrarPassageiro() {
        // This key string, trailing space included, is the same one iniciarEmbarque writes; a
        // change to one must be made to the other, or this check stops seeing the queued request.
        long ativoProximaSolicitacaoID = sharedPreferences.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0);

        if (ativoProximaSolicitacaoID == 0) {
            showProgressDialog(activity, "", getString(R.string.msg_agendamento_detalhe_encontrar_passageiro_processando), true);

            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AceitarSolicitacao";
            url += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();
            url += "&prestadorID=" + usuarioId;
            // iniciarAgendamento=true goes with every call from this screen, and the position
            // parameters follow only when available.
            url += "&iniciarAgendamento=true";
            url += urlLocationParams();

            HashMap<String, String> params = new HashMap<>();

            VolleyController.getInstance(activity).makeRequest(
                    Request.Method.POST,
                    url,
                    params,
                    encontrarPassageiroVolleyCallback,
                    TAG,
                    "PRESTADOR_SOLICITACAO_ACEITAR"
            );
        } else {
            Toast.makeText(activity, R.string.msg_agendamento_detalhe_encontrar_passageiro_proxima_viagem, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the service instance when the bind completes; onServiceDisconnected only clears the
     * flag, and the flag alone guards later use.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires GpsServiceBind to return its own GpsServiceBinder, as it does for
            // a service running in the same process.
            GpsServiceBind.GpsServiceBinder binder = (GpsServiceBind.GpsServiceBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Returns query parameters for the current GPS position, or "" when the service is not bound
     * or has no fix. For example, latitude 1.5 and longitude -2.25 give
     * "&latitude=1.5&longitude=-2.25".
     */
    private String urlLocationParams() {
        if (mBound) {
            Location location = mService.getLocation();

            if (location != null) {
                String url = "";
                url += "&latitude=" + location.getLatitude();
                url += "&longitude=" + location.getLongitude();

                return url;
            }
        }

        return "";
    }

    /**
     * On a successful claim the buttons switch to the owner state that exibirDados would pick for
     * config 1, so the user can start or give up without reopening the screen.
     */
    private VolleyCallback assumirVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            btnAssumir.setVisibility(View.GONE);
            btnEncontrarPassageiro.setVisibility(View.VISIBLE);
            btnDesistir.setVisibility(View.VISIBLE);

            AppUtil.showAlertDialogOK(activity, R.string.msg_agendamento_detalhe_assumir_ok);

            // RESULT_OK tells a caller that started this screen for a result that the request
            // changed; it is delivered when the activity finishes.
            setResult(RESULT_OK);
        }

        // Failures only close the progress dialog and show a toast, falling back to the default
        // message; the buttons keep their previous state.
        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "assumirVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(activity, errorMessage, getString(R.string.msg_agendamento_detalhe_assumir_erro_default));
        }
    };

    /**
     * On a successful release the buttons return to the unassigned state with only the take
     * button, and RESULT_OK is set as for a claim.
     */
    private VolleyCallback desistirVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();

            btnAssumir.setVisibility(View.VISIBLE);
            btnEncontrarPassageiro.setVisibility(View.GONE);
            btnDesistir.setVisibility(View.GONE);

            AppUtil.showAlertDialogOK(activity, R.string.msg_agendamento_detalhe_desistir_ok);

            setResult(RESULT_OK);
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "desistirVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(activity, errorMessage, getString(R.string.msg_agendamento_detalhe_desistir_erro_default));
        }
    };

    /**
     * Success does not touch the buttons, because iniciarEmbarque ends the activity.
     */
    private VolleyCallback encontrarPassageiroVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject response) throws JSONException {
            dismissProgressDialog();
            iniciarEmbarque();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "encontrarPassageiroVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            showErrorToast(activity, errorMessage, getString(R.string.msg_agendamento_detalhe_encontrar_passageiro_erro_default));
        }
    };

    /**
     * If no request is active, this one becomes active and ATIVO_SELECIONA_CODIGO is set to true;
     * otherwise it is stored as the next request, which is what makes encontrarPassageiro refuse a
     * second start.
     */
    private void iniciarEmbarque() {
        if (sharedPreferences.getLong("ATIVO_SOLICITACAO_ID", 0) == 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("ATIVO_SOLICITACAO_ID", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
            editor.putBoolean("ATIVO_SELECIONA_CODIGO", true);
            // commit writes synchronously, so the ids are stored before the broadcast below is
            // handled.
            editor.commit();
        } else {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("ATIVO_PROXIMA_SOLICITACAO_ID ", objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID());
            editor.commit();
        }

        // Asks a local receiver to open the map navigation item, passing R.id.nav_mapa as the item
        // id.
        Intent intent = new Intent("ACTION_ABRIR_NAV_ITEM");
        intent.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_mapa);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // Closing here leaves the map as the next screen, and any RESULT_OK set earlier is
        // returned now.
        finish();
    }

    @Override
    protected void onPause_onDestroy() {
        VolleyController.getInstance(activity).cancelRequest(
                TAG,
                "PRESTADOR_SOLICITACAO_ASSUMIR",
                "PRESTADOR_SOLICITACAO_ACEITAR"
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only while mBound is true, then clears the flag.
        if (mBound) {
            activity.unbindService(mConnection);
            mBound = false;
        }
    }
}
