/*
 * Checks and requests runtime permissions through the AndroidX compat helpers.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean checkLocationPermission(Activity activity) {
        // Looks only at ACCESS_FINE_LOCATION; coarse location alone returns false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Pede as permissões que ainda não foram dadas (a resposta chega em
     * onRequestPermissionsResult com requestCode). Devolve true se todas já estavam dadas.
     */
    public static boolean validate(Activity activity, int requestCode, String... permissions) {
        List<String> faltando = new ArrayList<>();
        for (String permission : permissions) {
            // Example: validate(activity, 1, FINE, COARSE) with FINE already granted requests only
            // COARSE and returns false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                faltando.add(permission);
            }
        }
        // Passing no permissions also leaves nothing missing, so the call returns true without a
        // request.
        if (faltando.isEmpty()) {
            return true;
        }
        // The request is asynchronous: false means only that a dialog may follow, and the caller
        // must wait for the result before relying on the permissions.
        ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), requestCode);
        return false;
    }
}
