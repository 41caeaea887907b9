package br.com.wellaren.cluberlibrary.prestador.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPush;
import br.com.wellaren.cluberlibrary.prestador.ui.AceitarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CanceladoActivity;
import br.com.wellaren.cluberlibrary.prestador.util.NotificationUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.google.common.math.IntMath;

import java.math.RoundingMode;
import java.util.UUID;

/**
 * Serviço para exibir as notificações de ACEITAR, CANCELAR, TRAJETO.
 *
 */
public class NotificationService extends IntentService {

    private static final String TAG = NotificationService.class.getSimpleName();

    public static final String EXTRA_NOTIFICATION_TOKEN = "EXTRA_NOTIFICATION_TOKEN";
    public static final String EXTRA_NOTIFICATION_TYPE = "EXTRA_NOTIFICATION_TYPE";
    public static final int TYPE_ACEITAR = 1;
    public static final int TYPE_CANCELAR = 2;
    public static final int TYPE_TRAJETO = 3;

    // Loop
    private String mToken;
    /**
     * Zero matches no type, so the loop below then shows nothing but still sleeps.
     */
    private int mNotificationType = 0;
    /**
     * The gap between repeated notifications, in milliseconds. It is also the divisor for
     * mCountLoop.
     */
    private int mThreadSleep = 2500;
    private int mCountLoop = 4;
    /**
     * Set from the receiver thread and read in the loop, between steps. A notification already
     * posted is not withdrawn.
     */
    private boolean mBreakLoop;
    private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;

    // Objetos
    private SharedPreferences sharedPreferences;
    private SolicitacaoPush objSolicitacaoPush;
    private long statusSolicitacaoID;

    public NotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        //region RECEBER BROADCASTS
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(breakReceiver, new IntentFilter("ACTION_NOTIFICATION_BREAK_LOOP"));
        //endregion

        mToken = UUID.randomUUID().toString();
        // The same instance handles every queued intent: a loop broken before must not end this one
        mBreakLoop = false;

        //region TIPO DA MENSAGEM
        mNotificationType = intent.getIntExtra(EXTRA_NOTIFICATION_TYPE, 0);
        //endregion

        //region OBJETOS RECEBIDOS
        objSolicitacaoPush = (SolicitacaoPush) intent.getSerializableExtra(SolicitacaoPush.EXTRA_KEY);
        // A value of 0 means no ID was given, and notificationCancelar then shows nothing.
        statusSolicitacaoID = intent.getLongExtra("EXTRA_STATUS_SOLICITACAO_ID", 0);
        //endregion

        //region RECUPERAR SHARED PREFERENCES
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        //endregion

        //region CALCULAR QUANTIDADE DE LOOPS
        calcularCountLoop();
        //endregion

        //region SOM DE ALARME
        stopSoundOrVibrate(); // the previous intent's looping sound, if it was not broken
        playSoundOrVibrate();
        //endregion

        //region EXECUTAR LOOP
        executar();
        //endregion
    }

    /**
     * Reposts the same notification ID each pass, so it refreshes rather than stacks. The total
     * runtime is about mCountLoop × mThreadSleep.
     */
    private void executar() {

        try {

            for (int i = 0; i < mCountLoop; i++) {

                //region BREAK LOOP
                if (mBreakLoop)
                    break;
                //endregion

                //region EXIBIR NOTIFICAÇÃO DE ACORDO COM O TIPO
                if (mNotificationType == TYPE_ACEITAR)
                    notificationAceitar();

                else if (mNotificationType == TYPE_CANCELAR)
                    notificationCancelar();

                else if (mNotificationType == TYPE_TRAJETO)
                    notificationTrajeto();
                //endregion

                //region ESPERAR TEMPO ÚNICO DA THREAD
                Thread.sleep(mThreadSleep);
                //endregion
            }

        } catch (InterruptedException e) {
            // An interrupt ends the loop early. Sound keeps playing until onDestroy.
            e.printStackTrace();
        }
    }

    private void notificationAceitar() {

        //region NOTIFICAR SE EXISTE UM OBJETO
        if (objSolicitacaoPush != null) {

            //region INTENT AUXILIAR PARA AS AÇÕES
            Intent intentAceitar = new Intent(NotificationService.this, AceitarActivity.class);
            // Required because the activity is started from a service context rather than an
            // activity.
            intentAceitar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity uses this token to stop this particular service's loop through
            // breakLoop.
            intentAceitar.putExtra(EXTRA_NOTIFICATION_TOKEN, mToken);
            intentAceitar.putExtra(SolicitacaoPush.EXTRA_KEY, objSolicitacaoPush);
            //endregion

            //region TEXTOS
            String titulo = getString(R.string.msg_notification_aceitar_titulo);
            String texto = getString(R.string.msg_notification_aceitar_texto);
            //endregion

            //region CASO NÃO TENHA SIDO CHAMADO O BREAK LOOP, DISPARAR A NOTIFICAÇÃO
            if (!mBreakLoop)
                NotificationUtil.sendNotification(NotificationService.this, "service_channel_id", 91, R.drawable.ic_notification, titulo, texto, false, intentAceitar);
            //endregion
        }
        //endregion
    }

    private void notificationCancelar() {

        //region NOTIFICAR SE EXISTE UM OBJETO
        if (statusSolicitacaoID > 0) {

            //region INTENT AUXILIAR PARA AS AÇÕES
            Intent intentCancelar = new Intent(NotificationService.this, CanceladoActivity.class);
            intentCancelar.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentCancelar.putExtra(EXTRA_NOTIFICATION_TOKEN, mToken);
            intentCancelar.putExtra("EXTRA_IDENTIFICADOR", "CA");
            intentCancelar.putExtra("EXTRA_STATUS_SOLICITACAO_ID", statusSolicitacaoID);
            //endregion

            //region TEXTOS
            String titulo = getString(R.string.msg_notification_solicitacao_cancelada_titulo);
            String texto = getString(R.string.msg_notification_solicitacao_cancelada_texto_adm);
            // Status 6: cancelada pelo cliente
            if (statusSolicitacaoID == 6)
                texto = getString(R.string.msg_notification_solicitacao_cancelada_texto_cliente);
            //endregion

            //region CASO NÃO TENHA SIDO CHAMADO O BREAK LOOP, DISPARAR A NOTIFICAÇÃO
            if (!mBreakLoop)
                NotificationUtil.sendNotification(NotificationService.this, "service_channel_id", 92, R.drawable.ic_notification, titulo, texto, false, intentCancelar);
            //endregion
        }
        //endregion
    }

    /**
     * Uses CanceladoActivity with the identifier "AT", as opposed to "CA" for a cancellation.
     */
    private void notificationTrajeto() {

        //region INTENT AUXILIAR PARA AS AÇÕES
        Intent intentAlterouTrajeto = new Intent(NotificationService.this, CanceladoActivity.class);
        intentAlterouTrajeto.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAlterouTrajeto.putExtra(EXTRA_NOTIFICATION_TOKEN, mToken);
        intentAlterouTrajeto.putExtra("EXTRA_IDENTIFICADOR", "AT");
        //endregion

        //region TEXTOS
        String titulo = getString(R.string.msg_notification_trajeto_alterado_titulo);
        String texto = getString(R.string.msg_notification_trajeto_alterado_texto);
        //endregion

        //region CASO NÃO TENHA SIDO CHAMADO O BREAK LOOP, DISPARAR A NOTIFICAÇÃO
        if (!mBreakLoop)
            NotificationUtil.sendNotification(NotificationService.this, "service_channel_id", 93, R.drawable.ic_notification, titulo, texto, false, intentAlterouTrajeto);
        //endregion
    }

    /**
     * For example, 12000 ms remaining with 2500 ms sleeps gives ceil(4.8) = 5 loops. The default
     * of 10000 gives 4. A remaining time of zero or less keeps the initial value of 4.
     */
    private void calcularCountLoop() {

        //region OBTER TEMPO RESTANTE ATUAL PARA CALCULAR A QUANTIDADE DE LOOPS
        int tempoRestante = 10000;
        if (mNotificationType == TYPE_ACEITAR && objSolicitacaoPush != null)
            tempoRestante = (int) objSolicitacaoPush.getTempoRestanteTipoInMillis();
        //endregion

        //region CALCULANDO A QUANTIDADE DE LOOPS
        if (tempoRestante > 0)
            mCountLoop = IntMath.divide(tempoRestante, mThreadSleep, RoundingMode.UP);
        //endregion
    }

    private void playSoundOrVibrate() {

        try {

            //region VERIFICAR A CONFIGURAÇÃO DO TOQUE DO CELULAR
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int audioStreamRingerMode = audioManager.getRingerMode();
            // The stream type is passed to setAudioStreamType below. The preference value "2"
            // selects STREAM_MUSIC, and any other value keeps STREAM_RING.
            int audioStreams = AudioManager.STREAM_RING;
            if (sharedPreferences.getString("ALARME_STREAM", AppConfig.Defaults.ALARME_STREAM).equals("2"))
                audioStreams = AudioManager.STREAM_MUSIC;
            //endregion

            //region SE O TIPO DE NOTIFICAÇÃO É SOM E O TOQUE ESTIVER EM MODO VIBRAR, VIBRAR
            if (audioStreams == AudioManager.STREAM_RING && audioStreamRingerMode == AudioManager.RINGER_MODE_VIBRATE) {

                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern is a 0 ms delay, then alternating on and off times in milliseconds.
                // Repeat index 1 loops from the first vibration onward, until it is cancelled.
                long[] pattern = new long[]{0, 600, 1000, 800, 2000, 600, 1000, 800, 2000};
                mVibrator.vibrate(pattern, 1);
            }
            //endregion

            //region CASO CONTRÁRIO, LIBERAR O SOM
            else {

                //region ESCOLHER UM DOS TIPOS (CHAMADA OU CANCELADO)
                int ringer = 0;
                // The ringer == 0 test makes any type other than accept fall back to the cancel
                // sound.
                if (mNotificationType == TYPE_ACEITAR)
                    ringer = R.raw.uber_call;
                else if (mNotificationType == TYPE_CANCELAR
                        || mNotificationType == TYPE_TRAJETO
                        || ringer == 0)
                    ringer = R.raw.uber_cancel;
                //endregion

                //region VERIFICAR SE A CONFIGURAÇÃO DO SOM É NOVO SOM OU TOQUE DO CELULAR
                Uri ringURI;
                // The preference value "2" uses the device's default ringtone. Any other value
                // uses the bundled raw resource.
                if (sharedPreferences.getString("ALARME_SOLICITACAO", AppConfig.Defaults.ALARME_SOLICITACAO).equals("2"))
                    ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                else
                    ringURI = Uri.parse("android.resource://" + getPackageName() + "/" + ringer);
                //endregion

                //region TOCAR SOM
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(NotificationService.this, ringURI);
                mMediaPlayer.setAudioStreamType(audioStreams);
                // Looping means the sound only stops through stopSoundOrVibrate: on break, at the
                // next queued intent or in onDestroy.
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                //endregion
            }
            //endregion

        } catch (Exception e) {
            e.printStackTrace();
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private void stopSoundOrVibrate() {

        //region FINALIZAR O SOM, SE NÃO FOR NULL
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // The field is set to null so that a second call, such as break followed by onDestroy,
            // is a no-op.
            mMediaPlayer = null;
        }
        //endregion

        //region PARAR A VIBRAÇÃO
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        //endregion
    }

    private BroadcastReceiver breakReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //region ON RECEIVE
            if (intent.getAction().equals("ACTION_NOTIFICATION_BREAK_LOOP")) {

                // Pegar o Token (para diferenciar esta notificação das outras)
                String token = intent.getStringExtra(EXTRA_NOTIFICATION_TOKEN);

                // Se o token for o mesmo da notificação desta thread
                if (!TextUtils.isEmpty(mToken) && mToken.equals(token)) {

                    // Encerrar o loop
                    mBreakLoop = true;

                    // Parar o som
                    stopSoundOrVibrate();
                }
            }
            //endregion
        }
    };

    public static void startAceitar(final Context context, SolicitacaoPush objSolicitacaoPush) {

        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, TYPE_ACEITAR);
        intent.putExtra(SolicitacaoPush.EXTRA_KEY, objSolicitacaoPush);
        context.startService(intent);
    }

    public static void startCancelar(final Context context, long statusSolicitacaoID) {

        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, TYPE_CANCELAR);
        intent.putExtra("EXTRA_STATUS_SOLICITACAO_ID", statusSolicitacaoID);
        context.startService(intent);
    }

    public static void startTrajeto(final Context context) {

        Intent intent = new Intent(context, NotificationService.class);
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, TYPE_TRAJETO);
        context.startService(intent);
    }

    /**
     * The intent passed in must be the one that launched the activity, so it carries this run's
     * token.
     */
    public static void breakLoop(Context context, Intent intent) {

        // Chamar a interrupção passando o Token da thread que chamou
        String token = intent.getStringExtra(EXTRA_NOTIFICATION_TOKEN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("ACTION_NOTIFICATION_BREAK_LOOP").putExtra(EXTRA_NOTIFICATION_TOKEN, token));
    }

    @Override
    public void onDestroy() {
        // Both run after the loop finishes, so sound and vibration never outlive the handled
        // intent.
        super.onDestroy();

        // Parar som/vibração
        stopSoundOrVibrate();

        // Remover receivers dos broadcasts
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(breakReceiver);
    }
}
