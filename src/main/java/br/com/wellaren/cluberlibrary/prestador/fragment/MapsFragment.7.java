package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Destino;
import br.com.wellaren.cluberlibrary.prestador.classe.ModelAnuncios;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoOkActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AlarmUtil;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.view.AnimatedButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import java.util.Date;
import java.util.List;

public class MapsFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = MapsFragment.class.getSimpleName();

    private FloatingActionButton btnAtivarImg, btnDesativarImg;
    private AnimatedButton btnDesativar;
    private Button btnAtivar, btnMacaneta;
    private TextView textMsgAlerta, textMsgAlertaSuspensao, textMsgFinalizacaoOffline;
    private ViewGroup layoutChegouTimer;
    private TextView textMsgChegouTimer, textChegouTimer;
    private ProgressBar progressBarChegouTimer;
    private CountDownTimer countDownTimer;

    private Activity activity;
    private boolean mIsRunning; // Verificar se a activity está executando
    private boolean mBound; // Verificar se activity está vinculada ao service
    private boolean mVerificarAtividade; // Verificar se activity é para vericar flag de atividade ativa ao iniciar onStart()
    private GpsServiceBind mService; // Referência ao service de GPS
    private MediaPlayer mMediaPlayer;
    private Handler mHandler;
    private SharedPreferences sharedPreferences;
    private SolicitacaoPrestador objSolicitacaoPrestador;
    private ModelAnuncios objModelAnuncios;
    private GoogleMap mMap;
    private Polyline polyline; // Guarda polyline no mapa
    private boolean flagDevolucao, flagVenda; // Variavel para guarda se deve devolver ou vender encomenda
    private boolean validarCodigo; // Indica se o código deve ser validado antes de iniciar a viagem
    private int qtdeErros; // Quantidade de erros para iniciar a viagem
    private View.OnClickListener textMsgFinalizacaoOfflineClickListener;
    private ServiceConnection mConnection;
    private GpsServiceBind.GpsServiceBindListener gpsServiceBindListener;
    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener;
    private BroadcastReceiver mAtualizarReceiver;
    private BroadcastReceiver mIniciarEmbarqueReceiver;
    private BroadcastReceiver mProximaSolicitacao;
    private BroadcastReceiver mStatusReceiver;
    private BroadcastReceiver mConfigSistemaReceiver;
    private BroadcastReceiver mSegurancaReceiver;
    private BroadcastReceiver mAnuncioReceiver;
    private BroadcastReceiver mSolicitacaoReceiver;
    private BroadcastReceiver mMapsStyleReceiver;

    private Runnable runnableGps;
    private Runnable runnableSolicitacaoStatus;
    private Runnable runnableTarifaDinamica;

    private void startEsperaTimer() {
        layoutChegouTimer.setVisibility(View.VISIBLE);
        // The pause countdown runs for the remaining wait plus a 5940-second offset, so each
        // displayed value subtracts 5940 from the seconds left. While more than 5940 seconds
        // remain, the wait time is still counting down. At 5940 or below, the tolerance period is
        // running.
        final long tempoEsperaPausaAuxMillis = objSolicitacaoPrestador.getTempoEsperaPausaAuxMillis(getContext(), 5940);

        if (tempoEsperaPausaAuxMillis > 0) {
            textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_antes);
            // getToleranciaEspera is in minutes, so it is multiplied by 60. Both the maximum and
            // the secondary progress use this seconds value, so the bar shows the tolerance
            // window.
            final int toleranciaEspera = objSolicitacaoPrestador.getToleranciaEspera() * 60; // tolerância em segundos

            progressBarChegouTimer.setMax(toleranciaEspera);
            progressBarChegouTimer.setSecondaryProgress(toleranciaEspera);

            // Any running countdown is cancelled first so that two timers never write to the same
            // views.
            cancelCountDownTimer();
            countDownTimer = new CountDownTimer(tempoEsperaPausaAuxMillis, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress bar baseado no tempo de espera + toleração
                    progressBarChegouTimer.setProgress((int) (millisUntilFinished / 1000L) - 5940);
                    if ((millisUntilFinished / 1000L) > 5940) {
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), (int) (millisUntilFinished / 1000L) - 5940));
                    } else {
                        textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_depois);
                        // Once the offset is passed, the excess over 5940 is added to the
                        // tolerance. For example, with 5900 seconds left and a 10-minute
                        // tolerance, (5900 - 5940) * -1 + 600 = 640 seconds. The value is capped
                        // at 5999 before formatting.
                        int tempoEsperaAuxSegundos = (int) (((millisUntilFinished / 1000L) - 5940) * -1) + toleranciaEspera;
                        textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), (tempoEsperaAuxSegundos >= 5999) ? 5999 : tempoEsperaAuxSegundos));
                    }
                }

                @Override
                public void onFinish() {
                    progressBarChegouTimer.setProgress(0);
                    textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
                    textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_depois);
                }
            }.start();
        } else {
            progressBarChegouTimer.setProgress(0);
            textChegouTimer.setText(AppUtil.minutesToStringTimeFormat(getResources(), 0));
            textMsgChegouTimer.setText(R.string.msg_maps_pausado_espera_depois);
        }
    }

    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void verificarFinalizacaoOffline() {
        final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();
        bllSolicitacao.existeFinalizacaoOfflineRunnable(getActivity(), new Runnable() {
            @Override
            public void run() {
                // The result object is cast to boolean only when the result is OK. A failed lookup
                // hides the offline-finalization notice and clears its click handler.
                if (bllSolicitacao.getResultadoBLL().isOk() && (boolean) bllSolicitacao.getResultadoBLL().getObjeto()) {
                    textMsgFinalizacaoOffline.setVisibility(View.VISIBLE);
                    textMsgFinalizacaoOffline.setOnClickListener(textMsgFinalizacaoOfflineClickListener);
                } else {
                    textMsgFinalizacaoOffline.setVisibility(View.GONE);
                    textMsgFinalizacaoOffline.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Either flag hides every activate/deactivate button and shows its own alert, and both alerts
     * can show at once. The normal buttons come back only when neither flag is set.
     */
    private void tratarSuspensaoPunicaoPeriodicidadeExpirado(boolean flagSuspensaoPunicao, boolean flagPeriodicidadeExpirado) {
        Resources resources = getContext().getResources();

        if (flagPeriodicidadeExpirado) {
            long periodicidadeDataHoraFim = sharedPreferences.getLong("PRESTADOR_PERIODICIDADE_DATAHORAFIM", 0);
            Date date = new Date(periodicidadeDataHoraFim);
            String msgUsuarioSuspensoPeriodicidadeExpirado = resources.getString(R.string.msg_navigation_usuario_suspenso_periodicidade_expirado, AppUtil.formatDateTime(date));
            textMsgAlerta.setText(msgUsuarioSuspensoPeriodicidadeExpirado);
            textMsgAlerta.setVisibility(View.VISIBLE);
            btnAtivarImg.hide();
            btnAtivar.setVisibility(View.GONE);
            btnDesativarImg.hide();
            btnDesativar.setVisibility(View.GONE);
            btnMacaneta.setVisibility(View.GONE);
        }

        if (flagSuspensaoPunicao) {
            long suspensaoDataHoraFim = sharedPreferences.getLong("PRESTADOR_SUSPENSAO_DATAHORAFIM", 0);
            String msgUsuarioSuspensoPunicao;
            // A stored end time of 0 or less means the suspension has no known end, so the message
            // without a date is used.
            if (suspensaoDataHoraFim > 0) {
                Date date = new Date(suspensaoDataHoraFim);
                msgUsuarioSuspensoPunicao = resources.getString(R.string.msg_navigation_usuario_suspenso_punicao_temporaria, AppUtil.formatDateTime(date));
            } else {
                msgUsuarioSuspensoPunicao = resources.getString(R.string.msg_navigation_usuario_suspenso_punicao);
            }
            textMsgAlertaSuspensao.setText(msgUsuarioSuspensoPunicao);
            textMsgAlertaSuspensao.setVisibility(View.VISIBLE);
            btnAtivarImg.hide();
            btnAtivar.setVisibility(View.GONE);
            btnDesativarImg.hide();
            btnDesativar.setVisibility(View.GONE);
            btnMacaneta.setVisibility(View.GONE);
        }

        if (!flagPeriodicidadeExpirado && !flagSuspensaoPunicao) {
            textMsgAlerta.setVisibility(View.GONE);
            textMsgAlertaSuspensao.setVisibility(View.GONE);
            btnAtivarDesativar();
        }
    }

    /**
     * This reuses the existing polyline when there is one, so repeated calls replace the points
     * and do not stack new lines on the map. The route must decode to at least one point: with an
     * empty list, get(size - 1) throws, and so does building empty bounds.
     */
    private void printPolyline(String polyline, LatLng latLngMarker) {
        List<LatLng> lstLatLng = PolyUtil.decode(polyline);
        if (this.polyline == null) {
            this.polyline = mMap.addPolyline(new PolylineOptions()
                    .addAll(lstLatLng)
                    .width(getResources().getDimension(R.dimen.maps_polyline_navegador))
                    .color(getResources().getColor(R.color.maps_polyline_navegador))
                    .geodesic(true)
                    .startCap(new RoundCap())
                    .endCap(new RoundCap())
            );
        } else {
            this.polyline.setPoints(lstLatLng);
        }

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : lstLatLng) {
            builder.include(latLng);
        }
        // Localização do marker
        if (latLngMarker == null) {
            // With no marker location given, the marker goes on the last point of the route.
            latLngMarker = lstLatLng.get(lstLatLng.size() - 1);
        }
        changeMarker(latLngMarker);

        // Alterar zoom to fit todos os marks da rota
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));

        // Aproximar o mapa em 0.5f
        float zoom = mMap.getCameraPosition().zoom;
        // This check keeps the zoom from going below 0.
        if (zoom > 0) {
            zoom = zoom - 0.5f;
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMap.getCameraPosition().target, zoom));
    }

    private void addGpsListener() {
        if (mService != null) {
            mService.addListener(gpsServiceBindListener);
        }
    }

    private void removeGpsListener() {
        if (mService != null) {
            mService.removeListener(gpsServiceBindListener);
        }
    }

    private void addMapsListener() {
        mMap.setOnCameraMoveStartedListener(cameraMoveStartedListener);
    }

    private void removeMapsListener() {
        mMap.setOnCameraMoveStartedListener(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the return from a ride screen. Cancelling or stopping clears the active
        // activity, and a suspension also fires the suspension/status broadcast so other listeners
        // refresh. data is used without a null check on RESULT_OK.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                boolean isCancelado = data.getBooleanExtra("EXTRA_CANCELADO", false);
                boolean isParou = data.getBooleanExtra("EXTRA_PAROU", false);
                boolean isSuspenso = data.getBooleanExtra("EXTRA_SUSPENSO", false);
                if (isCancelado || isParou) {
                    limparAtividadeAtiva(true);
                    if (isSuspenso) {
                        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS"));
                    }
                }
            }
        } else if (requestCode == 9876) {
            // 9876 is handled whatever the resultCode is.
            ativarDesativar(true, true);
        } else if (requestCode == 1002) {
            // 1002 is code validation. On success, validation is turned off before iniciarViagem
            // runs again. On failure, the error count is kept for the next attempt.
            if (resultCode == Activity.RESULT_OK) {
                validarCodigo = false;
                iniciarViagem();
            } else if (data != null) {
                qtdeErros = data.getIntExtra("EXTRA_QUANTIDADE_ERROS", 0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsRunning = true;
        // Bind to GPSService
        Intent intent = new Intent(activity, GpsServiceBind.class);
        // Binding happens on every onStart and is undone in onStop. mBound guards the unbind, so
        // an unbind only happens when the connection actually bound.
        activity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Verificar atividade pendente ao retornar para os mapas
        if (mVerificarAtividade) {
            // The flag is cleared before the check so the pending-activity check runs only once
            // per request.
            mVerificarAtividade = false;
            verificarAtividade();
        }
        isIgnoringBatteryOptimizations();
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsRunning = false;
        // Disconnect GPSService
        if (mBound) {
            // The GPS listener is removed before unbinding so the service stops calling back into
            // this fragment while it is stopped.
            removeGpsListener();
            activity.unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is cleared and its style reset on destroy. The handler runnables, the media
        // player and the countdown are stopped here too, so none of them fires after the views are
        // gone.
        if (mMap != null) {
            mMap.clear();
            mMap.setMapStyle(null);
        }
        // Parar de verificar serviços gps
        if (mHandler != null) {
            mHandler.removeCallbacks(runnableGps);
            mHandler.removeCallbacks(runnableSolicitacaoStatus);
            mHandler.removeCallbacks(runnableTarifaDinamica);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Parar o contador de espera
        cancelCountDownTimer();

        // Desregistrar receiver
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAtualizarReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mIniciarEmbarqueReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mStatusReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mConfigSistemaReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mProximaSolicitacao);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mSegurancaReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mAnuncioReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mSolicitacaoReceiver);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mMapsStyleReceiver);

        AlarmUtil.cancelMapsStyleAlarm(activity.getApplicationContext());
    }

    @Override
    protected void onPause_onDestroy() {
        // Pending Volley requests tagged with these names are cancelled so that responses do not
        // reach this fragment after it pauses or is destroyed. A new request tag must be added to
        // this list.
        VolleyController.getInstance(activity).cancelRequest(TAG,
                "PRESTADOR_ATIVAR_DESATIVAR",
                "PRESTADOR_ATIVAR_DESATIVAR_FEMININO",
                "PRESTADOR_SOLICITACAO_CONSULTAR",
                "SOLICITACAO_ACOMPANHAR",
                "AVISAR_PASSAGEIRO",
                "PRESTADOR_SOLICITACAO_INICIAR",
                "PRESTADOR_DESTINO_CHEGOU",
                "PRESTADOR_SOLICITACAO_FINALIZAR",
                "SOLICITACAO_STATUS",
                "TARIFA_DINAMICA",
                "DIRECTIONS_API");
    }

    private void finalizarOffline() {
        // Offline finalization needs a valid request ID (greater than 0) and a bound GPS service,
        // because the current location is sent. Otherwise nothing happens, with no message.
        if (objSolicitacaoPrestador != null && objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID() > 0 && mBound) {

            final long finalSolicitacaoID = objSolicitacaoPrestador.getObjSolicitacao().getSolicitacaoID();

            Location location = mService.getLocation();

            final BLLSolicitacao bllSolicitacao = new BLLSolicitacao();

            Destino objDestino = (objSolicitacaoPrestador.getLstDestino().isEmpty() ? null : objSolicitacaoPrestador.getNextDestino());
            // 0 is used as the destination ID when the request has no destinations.
            final long finalDestinoID = (objDestino != null ? objDestino.getDestinoID() : 0);

            showProgressDialog(activity, "", getString(R.string.msg_maps_finalizar_viagem_processando), true);
            bllSolicitacao.finalizarViagemOfflineRunnable(getActivity(), finalSolicitacaoID, finalDestinoID, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),  new Runnable() {
                @Override
                public void run() {
                    // The callback may arrive after the fragment is closed. It is only applied
                    // while the fragment is still open.
                    if (!isClosed()) {
                        finalizarOfflineCallback(bllSolicitacao.getResultadoBLL());
                    }
                }
            });
        }
    }

    private void finalizarOfflineCallback(BoHelper.RetornoBLL retornoBLL) {
        LogUtil.d(TAG, "finalizarOfflineCallback");
        dismissProgressDialog();
        if (retornoBLL.isOk()) {
            Intent intent = new Intent(activity, SolicitacaoOkActivity.class);
            intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, (SolicitacaoPrestador) retornoBLL.getObjeto());
            intent.putExtra(ModelAnuncios.EXTRA_KEY, objModelAnuncios);
            intent.putExtra("EXTRA_FINALIZAR_OFFLINE", true);
            startActivity(intent);
            // The active activity is cleared after the result screen starts. The broadcast lets
            // other screens update their offline-finalization state.
            limparAtividadeAtiva(true);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_PRESTADOR_FINALIZOU_OFFLINE"));
        } else {
            String msg = retornoBLL.getMessageOrDefault(getString(R.string.msg_maps_finalizar_viagem_erro_default));
            AppUtil.showAlertDialogOK(activity, msg);
        }
    }

    private void sincronizarFinalizarOfflineCallback(BoHelper.RetornoBLL retornoBLL) {
        LogUtil.d(TAG, "finalizarOfflineCallback");
        dismissProgressDialog();
        if (retornoBLL.isOk()) {
            Toast.makeText(activity, getString(R.string.msg_maps_finalizar_offline_sincronizado_sucesso), Toast.LENGTH_LONG).show();
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ACTION_PRESTADOR_FINALIZOU_OFFLINE"));
        } else {
            String msg = retornoBLL.getMensagem();
            // Erro com código 0: usar a mensagem padrão
            if (retornoBLL.getObjeto() != null) {
                try {
                    ErrorMessage objErrorMessage = (ErrorMessage) retornoBLL.getObjeto();
                    if (objErrorMessage != null && objErrorMessage.getCode() == 0){
                        msg = "";
                    }
                } catch (Exception e) {}
            }
            String errorMessage = (msg.isEmpty() ? getString(R.string.msg_maps_finalizar_offline_sincronizando_erro_default) : msg);
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void finalizarOnlineCallback(BoHelper.RetornoBLL retornoBLL) {
        dismissProgressDialog();
        if (retornoBLL.isOk()) {
            objSolicitacaoPrestador = (SolicitacaoPrestador) retornoBLL.getObjeto();
            Intent intent = new Intent(activity, SolicitacaoOkActivity.class);
            intent.putExtra(SolicitacaoPrestador.EXTRA_KEY, objSolicitacaoPrestador);
            intent.putExtra(ModelAnuncios.EXTRA_KEY, objModelAnuncios);
            startActivity(intent);
            limparAtividadeAtiva(true);
        } else {
            LogUtil.d(TAG, "finalizarOnlineCallback: onError: " + retornoBLL.getMensagem());
            // Offline finalization is offered only for status 999 when the setting allows it, and
            // never for returns or sales. Any other error shows the message, or the default text.
            if (!flagDevolucao && !flagVenda && retornoBLL.getStatusCode() == 999 && sharedPreferences.getBoolean("UTILIZA_FINALIZAR_OFFLINE", false)) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.msg_maps_finalizar_viagem_erro_pergunta_finalizar_offline)
                        .setPositiveButton(R.string.msg_maps_finalizar_viagem_erro_pergunta_finalizar_offline_dialog_sim, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finalizarOffline();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancelar, null)
                        .show();
            } else {
                String msg = retornoBLL.getMessageOrDefault(getString(R.string.msg_maps_finalizar_viagem_erro_default));
                AppUtil.showAlertDialogOK(activity, msg);
            }
        }
    }
}
