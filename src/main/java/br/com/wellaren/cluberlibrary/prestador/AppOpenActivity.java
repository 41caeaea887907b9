/*
 * Launch screen that starts the maintenance status service, asks for location permission, and then
 * opens the main screen or the login screen depending on the stored user id. Routing happens
 * through one of two paths: directly, when the permission check returns true, or later from the
 * permission result callback.
 */
package br.com.wellaren.cluberlibrary.prestador;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.PermissionUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

/**
 * Entrada do app (launcher e ícone flutuante): inicia a verificação de manutenção (que segue para
 * a ConfigSistemaService), pede a localização (o mapa, ficar disponível e o fale conosco dependem
 * dela) e, respondido o pedido, abre a tela principal, se há um prestador logado, ou o login.
 */
public class AppOpenActivity extends BaseActivity {

    private static final int REQUEST_LOCALIZACAO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Aberta sobre o app já em execução (ícone flutuante): só traz o app para a frente.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        startService(new Intent(getApplicationContext(), ManutencaoStatusService.class));

        // When validate returns false, routing waits for onRequestPermissionsResult with
        // REQUEST_LOCALIZACAO.
        if (PermissionUtil.validate(this, REQUEST_LOCALIZACAO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            abrir();
        }
    }

    /** Dada ou não a permissão, o app segue. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's own request code leads to routing. A denied result still opens the
        // next screen.
        if (requestCode == REQUEST_LOCALIZACAO) {
            abrir();
        }
    }

    private void abrir() {
        // A missing key reads as 0 and leads to login. Any positive id counts as a provider who is
        // logged in.
        long usuarioId = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext()).getLong("USUARIO_ID", 0);

        startActivity(new Intent(this, usuarioId > 0 ? NavigationActivity.class : LoginActivity.class));
        // Finishing here keeps back navigation from the next screen from returning to this launch
        // screen.
        finish();
    }
}
