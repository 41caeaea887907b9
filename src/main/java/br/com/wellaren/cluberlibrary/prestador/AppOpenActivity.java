package br.com.wellaren.cluberlibrary.prestador;

import android.content.Intent;
import android.os.Bundle;

import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

/**
 * Entrada do app (launcher e ícone flutuante): inicia a verificação de manutenção (que segue para
 * a ConfigSistemaService) e abre a tela principal, se há um prestador logado, ou o login.
 */
public class AppOpenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Aberta sobre o app já em execução (ícone flutuante): só traz o app para a frente.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        startService(new Intent(getApplicationContext(), ManutencaoStatusService.class));

        long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).getLong("USUARIO_ID", 0);

        startActivity(new Intent(this, usuarioId > 0 ? NavigationActivity.class : LoginActivity.class));
        finish();
    }
}
