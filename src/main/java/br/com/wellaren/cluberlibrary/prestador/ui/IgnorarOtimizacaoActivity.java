/*
 * Explains battery optimization, with the app name inserted into the third text. The button opens
 * the system's battery-optimization settings screen.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.wellaren.cluberlibrary.prestador.BaseActivity;
import br.com.wellaren.cluberlibrary.prestador.R;

public class IgnorarOtimizacaoActivity extends BaseActivity {
    /**
     * Request code passed with the settings intent to startActivityForResult.
     */
    private static final int ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS_REQUEST_CODE = 6570;

    private TextView text3;
    private Button btnIgnorarOtimizacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ignorar_otimizacao);
        setDisplayHomeAsUpEnabled(true, true);

        text3 = findViewById(R.id.ignorar_otimizacao_text_3);
        btnIgnorarOtimizacao = findViewById(R.id.ignorar_otimizacao_btn);

        btnIgnorarOtimizacao.setOnClickListener(btnIgnorarOtimizacaoClickListener);

        text3.setText(getString(R.string.msg_ignorar_otimizacao_3, getString(R.string.app_name)));
    }

    private View.OnClickListener btnIgnorarOtimizacaoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This action opens the general list of battery-optimization settings, where the user
            // picks the app; it does not prompt for this app directly.
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivityForResult(intent, ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS_REQUEST_CODE);
        }
    };
}
