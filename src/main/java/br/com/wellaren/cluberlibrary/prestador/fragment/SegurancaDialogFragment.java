/*
 * Builds a two-item list dialog, dark when the map style argument is the night style and light
 * otherwise. The first item opens the phone dialer with the police number from resources. The
 * second posts Solicitacao/Emergencia with the user and active request IDs read from shared
 * preferences. That request runs in a static method that holds only the application context, so
 * its toast and broadcast still work after the dialog, which closes on the tap, has gone away.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Safety options of the ride in progress: call the police, or send an emergency alert to the
 * platform. A sent alert is announced with the local broadcast ACTION_EMERGENCIA_OK (the map greys
 * its safety button). The dialog follows the map's day or night style.
 */
public class SegurancaDialogFragment extends DialogFragment {

    private static final String TAG = "SegurancaDialogFragment";

    /**
     * Holds a raw resource ID of a map style; the only check made on it is equality with
     * R.raw.maps_style_noite.
     */
    private static final String ARG_MAPS_STYLE_ID = "ARG_MAPS_STYLE_ID";

    /**
     * These are indexes into the item array built in onCreateDialog, so reordering the items there
     * requires changing these values too.
     */
    private static final int OPCAO_LIGAR_POLICIA = 0,
                             OPCAO_ALERTA_EMERGENCIA = 1;

    public static SegurancaDialogFragment newInstance(int mapsStyleId) {
        SegurancaDialogFragment frag = new SegurancaDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MAPS_STYLE_ID, mapsStyleId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any other style ID, including 0 when the argument is absent, selects the light dialog
        // theme.
        boolean noite = requireArguments().getInt(ARG_MAPS_STYLE_ID) == R.raw.maps_style_noite;
        // The request outlives the dialog, which closes on the first tap.
        final Context appContext = requireContext().getApplicationContext();

        return new AlertDialog.Builder(requireContext(), noite ? R.style.Theme_AppCompat_Dialog_Alert : R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.seguranca_titulo)
                .setItems(new CharSequence[]{getString(R.string.seguranca_ligar_policia), getString(R.string.seguranca_alerta_emergencia)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == OPCAO_LIGAR_POLICIA) {
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // the user still has to start the call.
                                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.seguranca_telefone_policia))));
                                } else if (which == OPCAO_ALERTA_EMERGENCIA) {
                                    enviarEmergencia(appContext);
                                }
                            }
                        })
                .setNegativeButton(R.string.dialog_cancelar, null)
                .create();
    }

    /**
     * Static, so the anonymous callback keeps no reference to the fragment or to its activity
     * while the request is pending.
     */
    private static void enviarEmergencia(final Context context) {
        long prestadorID = SharedPreferencesUtil.getAppSharedPreferences(context).getLong("USUARIO_ID", 0);
        // Both IDs fall back to 0 when they are not stored, and 0 is still sent in the query
        // string.
        long solicitacaoID = SharedPreferencesUtil.getAppSharedPreferences(context).getLong("ATIVO_SOLICITACAO_ID", 0);

        // Everything goes in the query string; the form body is empty.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/Emergencia";
        url += "?solicitacaoID=" + solicitacaoID;
        url += "&prestadorID=" + prestadorID;

        // Left empty because both parameters already travel in the URL.
        Map<String, String> params = new HashMap<>();
        VolleyController.getInstance(context).makeRequest(Request.Method.POST, url, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                Toast.makeText(context, R.string.msg_seguranca_emergencia_ok, Toast.LENGTH_LONG).show();
                // Delivered only to receivers registered through LocalBroadcastManager for this
                // action inside the same app process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_EMERGENCIA_OK"));
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                LogUtil.d(TAG, "emergenciaVolleyCallback: onError: " + errorMessage);
                // msg_seguranca_emergencia_erro_default is the fallback text given to
                // getMessageOrDefault; nothing is broadcast on failure.
                Toast.makeText(context, errorMessage.getMessageOrDefault(context.getString(R.string.msg_seguranca_emergencia_erro_default)), Toast.LENGTH_LONG).show();
            }
        }, TAG, "SEGURANCA_EMERGENCIA");
    }
}
