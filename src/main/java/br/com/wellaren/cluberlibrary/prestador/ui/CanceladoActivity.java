/*
 * Shows an alert screen for a cancelled request or a changed route. It wakes the screen over the
 * lock screen, picks a message from the intent extras, and plays a looping sound or vibration. The
 * alert stops after ten seconds, when OK is pressed, or on destroy. mCreated is a public static
 * flag, set true in onCreate and false in onPause_onDestroy, so other code can tell whether this
 * screen is up. NotificationService.breakLoop receives the launching intent before the extras are
 * read.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.service.NotificationService;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

public class CanceladoActivity extends BaseActivity {

    private static final String TAG = "CanceladoActivity";

    /**
     * Static, so the flag is shared by every instance and not tied to one screen.
     */
    public static boolean mCreated = false;

    private Activity activity;
    private SharedPreferences sharedPreferences;

    private String identificador;

    private CountDownTimer countDownTimer;
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;

    private TextView textMsg;
    private Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFlags();
        setContentView(R.layout.activity_cancelado);

        setCustomToolbar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);

        mCreated = true;
        activity = this;
        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());

        NotificationService.breakLoop(getApplicationContext(), getIntent());

        // The extra is used without a null check on the next lines, so the launching intent must
        // carry EXTRA_IDENTIFICADOR.
        identificador = getIntent().getStringExtra("EXTRA_IDENTIFICADOR");
        long statusSolicitacaoID = getIntent().getLongExtra("EXTRA_STATUS_SOLICITACAO_ID", 0);

        textMsg = findViewById(R.id.cancelado_text_msg);

        btnOk = findViewById(R.id.cancelado_btn_ok);
        btnOk.setOnClickListener(btnOkClickListener);

        String msg = "";
        // "AT" in any case selects the route-changed message. Otherwise, status 6 selects the
        // client message, and any other status selects the admin message, including the default 0
        // when the extra is missing.
        if (identificador.equalsIgnoreCase("AT")) {
            msg = getString(R.string.msg_trajeto_alterado);
        } else {
            if (statusSolicitacaoID == 6L) {
                msg = getString(R.string.msg_cancelado_cliente);
            } else {
                msg = getString(R.string.msg_cancelado_adm);
            }
        }
        textMsg.setText(msg);

        timerCountdown();
        playSoundOrVibrate();
    }

    // Keeps the screen on and shows the activity over the lock screen
    private void setWindowFlags() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // From API 27 the activity methods replace the deprecated window flags. From API 26 the
        // keyguard is dismissed through KeyguardManager instead of FLAG_DISMISS_KEYGUARD.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // From API 23 an overlay window type is used only when overlay permission is granted.
        // Below API 23 the type is set without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    private void timerCountdown() {
        // The timer runs for 10000 ms, and its ticks do nothing. onFinish ends the sound or
        // vibration, so the alert lasts at most ten seconds unless OK is pressed first.
        long millisInFuture = 10000;
        long countDownInterval = 1000;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stopSoundOrVibrate();
            }
        }.start();
    }

    private void playSoundOrVibrate() {
        try {
            AudioManager mAudioManager = (AudioManager) activity.getSystemService(AUDIO_SERVICE);
            int mPhoneRingerMode = mAudioManager.getRingerMode();

            int alarmeStream;
            // ALARME_STREAM "2" selects the music stream, and any other value selects the ring
            // stream.
            if (sharedPreferences.getString("ALARME_STREAM", AppConfig.Defaults.ALARME_STREAM).equals("2")) {
                alarmeStream = AudioManager.STREAM_MUSIC;
            } else {
                alarmeStream = AudioManager.STREAM_RING;
            }

            // Vibration replaces sound only when the ring stream is selected and the phone is in
            // vibrate mode.
            if (alarmeStream == AudioManager.STREAM_RING && mPhoneRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The first value is the start delay, and the rest alternate vibrating and pausing
                // in milliseconds: vibrate 600, pause 1000, vibrate 800, pause 2000, and so on.
                // Repeat index 1 loops from the first 600 ms vibration until cancel is called.
                long[] pattern = {0, 600, 1000, 800, 2000, 600, 1000, 800, 2000};
                mVibrator.vibrate(pattern, 1);
            } else {
                Uri soundUri;
                // ALARME_SOLICITACAO "2" selects the device's default ringtone. Any other value
                // plays the bundled raw sound.
                if (sharedPreferences.getString("ALARME_SOLICITACAO", AppConfig.Defaults.ALARME_SOLICITACAO).equals("2")) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                } else {
                    soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.uber_cancel);
                }

                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(activity, soundUri);
                mMediaPlayer.setAudioStreamType(alarmeStream);
                mMediaPlayer.setLooping(true);
                // The stream type is set before the synchronous prepare, and looping keeps the
                // sound going until stopSoundOrVibrate runs.
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure releases a partly set-up player and clears the field, so
            // stopSoundOrVibrate will not touch it later.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Each field is nulled after stopping, so the repeated calls from the timer, the OK button and
     * onDestroy are no-ops after the first.
     */
    private void stopSoundOrVibrate() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    private View.OnClickListener btnOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling the timer keeps onFinish from running after the screen has closed.
            countDownTimer.cancel();
            stopSoundOrVibrate();
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This covers leaving the screen without pressing OK, so the looping sound or vibration
        // does not outlive the activity.
        stopSoundOrVibrate();
    }

    @Override
    protected void onPause_onDestroy() {
        // Clears the static flag so other code no longer sees this screen as created.
        mCreated = false;
    }
}
