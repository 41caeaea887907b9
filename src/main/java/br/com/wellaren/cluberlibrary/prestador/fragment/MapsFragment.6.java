package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelHeatMap;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.NotificationService;
import br.com.wellaren.cluberlibrary.prestador.ui.CanceladoActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.MyLifecycleHandler;
import com.android.volley.Request;
import com.ebanx.swipebtn.SwipeButton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = MapsFragment.class.getSimpleName();

    private SharedPreferences sharedPreferences;
    private long usuarioId;

    private GoogleMap mMap;
    private Marker marker;
    private Handler mHandler;
    private Runnable runnableTarifaDinamica;
    private List<Circle> listCircles;
    private List<Marker> listCirclesMarkers;
    private MediaPlayer mMediaPlayer;

    private SolicitacaoPrestador objSolicitacaoPrestador;
    private SolicitacaoAndamentoEntrega objSolicitacaoAndamentoEntrega;

    private Activity activity;
    private FloatingActionButton btnTarifaDinamica;
    private ViewGroup viewBtnOnOff;
    private ViewGroup viewBtnOnOffText;
    private ViewGroup viewFiltroFeminino;
    private ViewGroup cardAlerta;
    private TextView textAlerta;
    private Button btnAlerta;

    private Button btnMacaneta;
    private Button btnEntregaPausa;

    private TextView textValorPagamento;
    private Button btnViagemPausa;
    private ViewGroup viewDestinos;
    private SwipeButton btnAcao;

    private ViewGroup layoutAvisoEspera;
    private ViewGroup layoutChegouTimer;
    private ProgressBar progressBarChegouTimer;
    private TextView textMsgChegouTimer;
    private TextView textChegouTimer;
    private CountDownTimer countDownTimer;

    private TextView textMsgAlerta;
    private TextView textMsgAlertaSuspensao;
    private TextView textIgnoringBatteryOptimizations;

    private VolleyCallback avisarVolleyCallback;
    private VolleyCallback tarifaDinamicaVolleyCallback;
    private VolleyCallback solicitacaoEsperaVolleyCallback;

    private void showServicoFeminino() {
        // A fixed gender in the configuration (a value above 0) turns the filter off. Otherwise
        // the stored gender must be 2 and the driver must have opted in.
        boolean isMulher = AppConfig.Defaults.GENERO_ID_FIXO <= 0 &&
                sharedPreferences.getLong("GENERO", 0) == 2;

        boolean show = isMulher && sharedPreferences.getBoolean("SERVICO_FEMININO", false);

        viewFiltroFeminino.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void avisar() {
        String urlAviso = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/AvisarPassageiro";
        urlAviso += "?solicitacaoID=" + objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

        Map<String, String> params = new HashMap<>();

        showProgressDialog(activity, "", getString(R.string.msg_maps_avisar_passageiro_processando), true);
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, urlAviso, params, avisarVolleyCallback, TAG, "AVISAR_PASSAGEIRO");
    }

    private void showAtivarDesativar(boolean ativo) {
        int visibility = View.VISIBLE;

        // Suspension or an expired period hides the on/off control whatever the active flag says,
        // and the reason is handled separately.
        boolean isSuspensaoPunicao     = sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false);
        boolean isPeriodicidadeExpirado = sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false);

        if (isSuspensaoPunicao || isPeriodicidadeExpirado) {
            visibility = View.GONE;

            tratarSuspensaoPunicaoPeriodicidadeExpirado(isSuspensaoPunicao, isPeriodicidadeExpirado);
        } else if (!ativo) {
            visibility = View.GONE;
        }

        viewBtnOnOff.setVisibility(visibility);
        viewBtnOnOffText.setVisibility(visibility);
    }

    private void playSoundOnOff() {
        if (sharedPreferences.getBoolean("SOM_PRESTADOR_ON_OFF", AppConfig.Defaults.SOM_PRESTADOR_ON_OFF)) {
            try {
                AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // Sound plays only in normal ringer mode with a non-zero ring volume, because it
                // goes through the ring stream.
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    if (mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {

                        // The sound reflects the stored PRESTADOR_ATIVO value at the moment of
                        // playing, so that value must be saved before this method is called.
                        Uri notification = sharedPreferences.getBoolean("PRESTADOR_ATIVO", false) ?
                                Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.uber_online) :
                                Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.uber_offline);

                        // Any earlier player is released before a new one is made, so repeated
                        // toggles do not pile up native players.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                        }

                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setDataSource(activity, notification);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void isIgnoringBatteryOptimizations() {
        // The warning is hidden first, so it shows only when the check runs (API 23 or later) and
        // finds the app still under battery optimization.
        textIgnoringBatteryOptimizations.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

                if (powerManager != null) {
                    if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                        textIgnoringBatteryOptimizations.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showMsgAlertaSaldo() {
        // A negative balance takes priority over the overdue compensation message; the two share
        // one text view.
        boolean isNegativo = sharedPreferences.getBoolean("ABAIXO_LIMITE_NEGATIVO", false);

        if (isNegativo) {
            textMsgAlerta.setText(R.string.msg_dashboard_pre_negativo);
            textMsgAlerta.setVisibility(View.VISIBLE);
        } else {
            long statusCompensacaoID = sharedPreferences.getLong("STATUS_COMPENSACAO_ID", 0);

            if (statusCompensacaoID == 3) {
                textMsgAlerta.setText(R.string.msg_dashboard_pos_inadimplente);
                textMsgAlerta.setVisibility(View.VISIBLE);
            } else {
                textMsgAlerta.setVisibility(View.GONE);
            }
        }

        // The suspension notice is checked on its own, so it can appear alongside the balance
        // alert.
        long statusPrestadorID = sharedPreferences.getLong("STATUS_PRESTADOR_ID", 0);

        if (statusPrestadorID == 4) {
            textMsgAlertaSuspensao.setText(R.string.msg_navigation_usuario_suspenso_punicao_temporaria);
            textMsgAlertaSuspensao.setVisibility(View.VISIBLE);
        } else {
            textMsgAlertaSuspensao.setVisibility(View.GONE);
        }
    }

    private void processarStatus(SolicitacaoPrestador objSolicitacaoPrestador) {
        textValorPagamento.setText(getString(R.string.valor, getString(R.string.moeda), objSolicitacaoPrestador.getValor()));

        // The label is set from the incoming object before this guard, so it updates even when no
        // request is being tracked yet; the status checks below need the tracked request.
        if (this.objSolicitacaoPrestador == null) return;

        // Updates for a different request are ignored. For the same request, a status change wins
        // over a route change, and a route change wins over the insurance period check.
        if (objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID() == this.objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID()) {
            if (objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID() != this.objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID()) {
                // The previous status is read before the field is replaced, because the assignment
                // below overwrites it.
                long atual = this.objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID();
                this.objSolicitacaoPrestador = objSolicitacaoPrestador;
                long novo = this.objSolicitacaoPrestador.getObjSolicitacao().getStatusSolicitacaoID();

                //Cancelado
                if (novo == 6 || novo == 9) {

                    limparAtividadeAtiva(true);

                    // When CanceladoActivity already reports itself created, it is not opened a
                    // second time and no notification is posted.
                    if (!CanceladoActivity.mCreated) {
                        if (MyLifecycleHandler.isApplicationInForeground() || AppUtil.canDrawOverlays(activity)) {
                            Intent i = new Intent(activity, CanceladoActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("EXTRA_IDENTIFICADOR", "CA");
                            i.putExtra("EXTRA_STATUS_SOLICITACAO_ID", novo);
                            startActivity(i);
                        } else {
                            NotificationService.startCancelar(activity, novo);
                        }
                    }
                }
            } else if (objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado() > this.objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado()) {
                this.objSolicitacaoPrestador = objSolicitacaoPrestador;
                int trajetoAtivo = sharedPreferences.getInt("ATIVO_TRAJETO_ALTERADO", 0);

                // The counter saved in preferences stops a route change from being handled twice.
                // For example, with 3 saved, an update carrying 3 is ignored and one carrying 4 is
                // applied.
                if (this.objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado() > trajetoAtivo) {
                    // commit() writes synchronously, so changeViewsTipo() and the parameter reload
                    // below read the new counter and next destination.
                    sharedPreferences.edit()
                            .putInt("ATIVO_TRAJETO_ALTERADO", this.objSolicitacaoPrestador.getObjSolicitacao().getTrajetoAlterado())
                            .putLong("ATIVO_DESTINO_ID", this.objSolicitacaoPrestador.getNextDestinoID())
                            .commit();

                    changeViewsTipo();

                    BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
                    bllSolicitacao.buscarParametrosSolicitacaoRunnable(getContext(), this.objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID(), true, null);

                    if (!CanceladoActivity.mCreated) {
                        if (MyLifecycleHandler.isApplicationInForeground() || AppUtil.canDrawOverlays(activity)) {
                            Intent i = new Intent(activity, CanceladoActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("EXTRA_IDENTIFICADOR", "AT");
                            startActivity(i);
                        } else {
                            NotificationService.startTrajeto(activity);
                        }
                    }
                }
            } else {
                //check seguro
                String seguroPeriodoID = objSolicitacaoPrestador.getSeguroPeriodID();

                // TextUtils.equals treats two nulls as equal, so a period that stays null is not
                // written again; a period that becomes null is stored as null.
                if (!TextUtils.equals(seguroPeriodoID, this.objSolicitacaoPrestador.getSeguroPeriodID())) {
                    sharedPreferences.edit()
                            .putString("ATIVO_SEGURO_PERIODO_ID", seguroPeriodoID)
                            .commit();
                }
            }
        }
    }

    private void btnMacanetaShow() {
        // The button stays hidden unless the driver may create rides, mobility is enabled, and
        // there is no suspension or expired period.
        if (!sharedPreferences.getBoolean("PRESTADOR_CRIAR_CORRIDA", false) ||
                !sharedPreferences.getBoolean("UTILIZA_MOBILIDADE", false) ||
                sharedPreferences.getBoolean("PRESTADOR_SUSPENSAO_PUNICAO", false) ||
                sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false))
            return;

        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        bllSolicitacao.existeFinalizacaoOfflineRunnable(getActivity(), new Runnable() {
            @Override
            public void run() {
                // The button is shown only when the check succeeded and no offline finish is
                // pending.
                if (bllSolicitacao.getResultadoBLL().isOk() && !(boolean) bllSolicitacao.getResultadoBLL().getObjeto())
                    btnMacaneta.setVisibility(View.VISIBLE);
            }
        });
    }

    private void tarifaDinamica(double lat, double lng) {
        // Any pending repeat is removed first, so each call schedules at most one future refresh
        // through the callback.
        mHandler.removeCallbacks(runnableTarifaDinamica);

        // No request is sent once the fragment is closing or detached. The pending repeat was
        // already removed above, so the refresh loop stops here.
        if (isClosed()) return;

        String urlTarifaDinamica = AppConfig.Defaults.getServerUrlWebservices() + "TabelaDinamica/HeatMap";

        Map<String, String> params = new HashMap<>();
        params.put("prestadorID", String.valueOf(usuarioId));
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));

        VolleyController.getInstance(activity).makeRequest(Request.Method.GET, urlTarifaDinamica, params, tarifaDinamicaVolleyCallback, TAG, "TARIFA_DINAMICA");
    }

    private void callRunnableTarifaDinamica(int tempo) {
        if (tempo > 0) {
            // tempo is in minutes. For example, 5 gives a 300000 ms delay. Zero or a negative
            // value schedules nothing, which stops the refresh.
            mHandler.postDelayed(runnableTarifaDinamica, tempo * 60000);
        }
    }

    private void showBtnTarifaDinamica() {
        if (sharedPreferences.getBoolean("UTILIZA_TABELA_DINAMICA", false)) {
            btnTarifaDinamica.show();
        } else {
            btnTarifaDinamica.hide();
        }
    }

    /**
     * Replaces every circle and marker from the last response. An empty or null list leaves the
     * map with none.
     */
    private void addHeatMap(List<ModelHeatMap.RetornoHeatMap> list) {
        if (listCircles == null) {
            listCircles = new ArrayList<>();
        } else {
            for (Circle c : listCircles) {
                c.remove();
            }

            listCircles.clear();
        }

        if (listCirclesMarkers == null) {
            listCirclesMarkers = new ArrayList<>();
        } else {
            for (Marker m : listCirclesMarkers) {
                m.remove();
            }

            listCirclesMarkers.clear();
        }

        if (list != null && list.size() > 0) {
            for (ModelHeatMap.RetornoHeatMap retornoHeatMap : list) {
                listCircles.add(mMap.addCircle(retornoHeatMap.getCircleOptions()));
                listCirclesMarkers.add(mMap.addMarker(retornoHeatMap.getMarkerOptions(activity)));
            }
        }

        // Heat map markers are shown only while no request is active. Only the markers are hidden;
        // the circles stay visible.
        setCirclesMarkersVisible(objSolicitacaoPrestador == null);
    }

    private void setCirclesMarkersVisible(boolean visible) {
        if (listCirclesMarkers != null) {
            for (Marker m : listCirclesMarkers) {
                m.setVisible(visible);
            }
        }
    }

    private void pausarSolicitacaoDialog() {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(getString(R.string.msg_dialog_pausar_solicitacao, objSolicitacaoPrestador != null ? objSolicitacaoPrestador.getMensagemExibidaAoEsperar(getResources()) : ""))
                .setPositiveButton(R.string.dialog_pausar_solicitacao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        solicitacaoEsperaSolicitacao(false);
                    }
                })
                .setNegativeButton(R.string.dialog_cancelar, null)
                .show();
    }

    private void retomarSolicitacaoDialog() {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(R.string.msg_dialog_retomar_solicitacao)
                .setPositiveButton(R.string.dialog_retomar_solicitacao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        solicitacaoEsperaSolicitacao(true);
                    }
                })
                .setNegativeButton(R.string.dialog_cancelar, null)
                .show();
    }

    private void solicitacaoEsperaSolicitacao(boolean retomar) {
        // IDs stay 0 when there is no active ride or delivery, and the request is still sent with
        // those zeros.
        long solicitacaoID = 0;
        long destinoID = 0;
        long clienteID = 0;

        if (objSolicitacaoPrestador != null) {
            solicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

            // A destination is sent for a ride only when it has destinations; otherwise destinoID
            // stays 0.
            if (objSolicitacaoPrestador.getObjSolicitacao().isViagem() && objSolicitacaoPrestador.getLstDestino().size() > 0) {
                destinoID = objSolicitacaoPrestador.getNextDestinoID();
            }

            clienteID = objSolicitacaoPrestador.getObjSolicitacao().getClienteID();
        } else if (objSolicitacaoAndamentoEntrega != null) {
            solicitacaoID = objSolicitacaoAndamentoEntrega.getSolicitacaoID();
            destinoID = objSolicitacaoAndamentoEntrega.getDestinoID();
            clienteID = objSolicitacaoAndamentoEntrega.getClienteID();
        }

        @StringRes int msgId = retomar ? R.string.msg_maps_espera_retomar_processando : R.string.msg_maps_espera_pausar_processando;
        showProgressDialog(activity, "", getString(msgId), true);

        // Pause and resume share one endpoint prefix; only the final path segment differs.
        String url = AppConfig.Defaults.getServerUrlWebservices() +
                "SolicitacaoEspera/" +
                (retomar ? "Retoma" : "Pausa") +
                "?solicitacaoID=" + solicitacaoID +
                "&destinoID=" + destinoID +
                "&clienteID=" + clienteID +
                urlLocationParams();

        Map<String, String> params = new HashMap<>();
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, solicitacaoEsperaVolleyCallback, TAG, "PRESTADOR_SOLICITACAO_INICIAR");
    }

    private boolean isSolicitacaoEsperaPausado() {
        if (objSolicitacaoPrestador != null) {
            return objSolicitacaoPrestador.isPausadoAux();
        } else if (objSolicitacaoAndamentoEntrega != null) {
            return objSolicitacaoAndamentoEntrega.isPausadoAux();
        }

        return false;
    }

    private void showBtnPausarRetomar() {
        if (objSolicitacaoPrestador != null) {
            // For a ride, this only changes the layout when it is paused; the non-paused layout is
            // left unchanged.
            if (isSolicitacaoEsperaPausado()) {
                layoutChegouTimer.setVisibility(View.VISIBLE);
                btnViagemPausa.setVisibility(View.GONE);
                viewDestinos.setVisibility(View.GONE);
                btnAcao.setVisibility(View.VISIBLE);
                btnAcao.setText(getString(R.string.maps_btn_retomar));

                layoutAvisoEspera.setVisibility(View.VISIBLE);
                startEsperaTimer();
            }
        } else if (objSolicitacaoAndamentoEntrega != null) {
            btnEntregaPausa.setText(isSolicitacaoEsperaPausado() ? R.string.maps_btn_retomar : R.string.maps_btn_pausar);
        }
    }

    /**
     * Any one of these conditions means the fragment can no longer safely use its activity or
     * views.
     */
    private boolean isClosed() {
        return getActivity() == null ||
                getActivity().isFinishing() ||
                isRemoving() ||
                isDetached() ||
                !isAdded();
    }

    public static void abrirMapa(Context context) {
        Intent intent = new Intent("ACTION_ABRIR_NAV_ITEM");
        intent.putExtra("EXTRA_NAV_ITEM_ID", R.id.nav_mapa);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void showAlerta(String msg, String textBtn, View.OnClickListener onClickListener) {
        cardAlerta.setVisibility(View.VISIBLE);
        cardAlerta.setVisibility(View.VISIBLE);
        textAlerta.setText(msg);

        btnAlerta.setText(textBtn);
        btnAlerta.setOnClickListener(onClickListener);
    }

    private void hideAlerta() {
        cardAlerta.setVisibility(View.GONE);
        btnAlerta.setOnClickListener(null);
    }

    private void startChegouTimer() {
        // A waiting time of 0 or less leaves the timer layout unchanged.
        if (objSolicitacaoPrestador.getTempoEsperaRetiradaPassageiro() > 0) {
            layoutChegouTimer.setVisibility(View.VISIBLE);

            long timeMillisChegou = objSolicitacaoPrestador.getTempoEsperaRetiradaPassageiroAuxChegouMillis(getContext());

            if (timeMillisChegou > 0) {
                textMsgChegouTimer.setText(R.string.msg_maps_chegou_origem_espera_antes);

                // The waiting time is in minutes and the bar counts seconds. For example, 5
                // minutes gives a maximum of 300 and ticks every 1000 ms.
                int maxSegundos = objSolicitacaoPrestador.getTempoEsperaRetiradaPassageiro() * 60;
                progressBarChegouTimer.setMax(maxSegundos);
                progressBarChegouTimer.setSecondaryProgress(maxSegundos);

                // Any running countdown is cancelled first, so two timers never drive the same
                // bar.
                cancelCountDownTimer();

                countDownTimer = new CountDownTimer(timeMillisChegou, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        progressBarChegouTimer.setProgress((int) (millisUntilFinished / 1000));
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), (int) (millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        progressBarChegouTimer.setProgress(0);
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
                        textMsgChegouTimer.setText(R.string.msg_maps_chegou_origem_espera_depois);
                    }
                }.start();
            } else {
                progressBarChegouTimer.setProgress(0);
                textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
                textMsgChegouTimer.setText(R.string.msg_maps_chegou_origem_espera_depois);
            }
        }
    }
}
