package br.com.wellaren.cluberlibrary.prestador.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.service.GpsServiceBind;

/**
 * Calibração do GPS/bússola: orienta o prestador (movimento em "8", céu aberto) e mostra a
 * precisão de cada posição recebida do GpsServiceBind, até ela ficar boa (PRECISAO_BOA). O botão
 * reinicia a leitura dos provedores de localização.
 */
public class CalibrarGpsActivity extends BaseActivity {

    /** Precisão, em metros, a partir da qual o GPS é dado como calibrado. */
    private static final float PRECISAO_BOA = 20;

    private TextView textPrecisao;
    private TextView textStatus;

    private GpsServiceBind mService;
    private boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrar_gps);
        setDisplayHomeAsUpEnabled(true, true);

        textPrecisao = findViewById(R.id.calibrar_gps_text_precisao);
        textStatus = findViewById(R.id.calibrar_gps_text_status);

        Button btnRecalibrar = findViewById(R.id.calibrar_gps_btn);
        btnRecalibrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    textStatus.setText(R.string.msg_calibrar_gps_calibrando);
                    mService.restart();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, GpsServiceBind.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            mService.removeListener(gpsListener);
            unbindService(mConnection);
            mBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((GpsServiceBind.GpsServiceBinder) service).getService();
            mBound = true;
            mService.addListener(gpsListener);

            Location location = mService.getLastLocation();
            if (location != null) {
                exibirPrecisao(location);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    private GpsServiceBind.GpsServiceBindListener gpsListener = new GpsServiceBind.GpsServiceBindListener() {
        @Override
        public void onUpdateLocation(Location location) {
            exibirPrecisao(location);
        }
    };

    private void exibirPrecisao(Location location) {
        textPrecisao.setText(getString(R.string.calibrar_gps_precisao, Math.round(location.getAccuracy())));
        textStatus.setText(location.hasAccuracy() && location.getAccuracy() <= PRECISAO_BOA
                ? R.string.msg_calibrar_gps_ok : R.string.msg_calibrar_gps_calibrando);
    }
}
