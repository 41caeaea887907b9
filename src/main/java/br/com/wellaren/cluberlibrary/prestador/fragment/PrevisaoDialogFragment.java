/*
 * Shows a dialog asking for a number of minutes and posts it to the web service for the request
 * and stop given to newInstance. The confirm button gets its own listener once the dialog is
 * shown: invalid input sets an error on the field, and a valid value calls enviarPrevisao.
 * enviarPrevisao shows a progress dialog and sends a POST under a tag that onDestroy uses to
 * cancel it. The callback closes the progress dialog in both outcomes, then closes this fragment
 * on success or shows a toast and leaves the dialog open on error.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the provider's arrival forecast, in minutes, for a delivery: for one stop, or for the
 * whole request when destinoID is 0.
 */
public class PrevisaoDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = "PrevisaoDialogFragment";

    /**
     * These are the argument keys: newInstance stores the ids under them so they survive the
     * fragment being recreated, and enviarPrevisao reads them back.
     */
    private static final String ARG_SOLICITACAO_ID = "ARG_SOLICITACAO_ID";
    private static final String ARG_DESTINO_ID = "ARG_DESTINO_ID";

    /**
     * Set in onCreateDialog and used by the callback for toasts and strings; a request can only be
     * sent after it is set.
     */
    private Activity activity;
    private ProgressDialog progressDialog;
    private TextInputLayout textInputMinutos;
    private EditText editMinutos;

    private VolleyCallback previsaoVolleyCallback = new VolleyCallback() {
        @Override
        public void onSuccess(JSONObject result) throws JSONException {
            dismissProgressDialog();
            Toast.makeText(activity, R.string.msg_previsao_ok, Toast.LENGTH_LONG).show();
            // dismissAllowingStateLoss is used instead of dismiss, so a response arriving after
            // the state was saved does not throw.
            dismissAllowingStateLoss();
        }

        @Override
        public void onError(ErrorMessage errorMessage) {
            LogUtil.d(TAG, "previsaoVolleyCallback: onError: " + errorMessage);
            dismissProgressDialog();
            // The dialog stays open here, so the user can change the minutes and confirm again.
            Toast.makeText(activity, errorMessage.getMessageOrDefault(activity.getString(R.string.msg_previsao_erro_default)), Toast.LENGTH_LONG).show();
        }
    };

    public PrevisaoDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    public static PrevisaoDialogFragment newInstance(long solicitacaoID, long destinoID) {
        PrevisaoDialogFragment frag = new PrevisaoDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_SOLICITACAO_ID, solicitacaoID);
        args.putLong(ARG_DESTINO_ID, destinoID);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = requireActivity();

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_previsao, null);
        textInputMinutos = view.findViewById(R.id.previsao_textInput_minutos);
        editMinutos = view.findViewById(R.id.previsao_edit_minutos);

        // Both buttons are created with null listeners: cancel just closes the dialog, while
        // confirm is rewired in onShow, because getButton only has a button to return once the
        // dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.previsao_titulo)
                .setView(view)
                .setPositiveButton(R.string.dialog_confirmar, null)
                .setNegativeButton(R.string.dialog_cancelar, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Own listener so that the dialog stays open until the forecast is sent.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String minutos = editMinutos.getText().toString().trim();

                        // For example, "" or "0" sets the field error and sends nothing, while "
                        // 15 " is trimmed and sends 15.
                        if (TextUtils.isEmpty(minutos) || Integer.parseInt(minutos) <= 0) {
                            textInputMinutos.setError(getString(R.string.msg_previsao_minutos_vazio));
                        } else {
                            // Clears an error left by an earlier invalid attempt.
                            textInputMinutos.setError(null);
                            enviarPrevisao(Integer.parseInt(minutos));
                        }
                    }
                });
            }
        });

        return dialog;
    }

    private void enviarPrevisao(int minutos) {
        // This show overload makes the progress dialog indeterminate and not cancelable, so it
        // stays up until a callback or onDestroy dismisses it.
        progressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_previsao_processando), true);

        // The id is 0 when no user id is stored.
        long prestadorID = SharedPreferencesUtil.getAppSharedPreferences(activity).getLong("USUARIO_ID", 0);

        // Everything goes in the query string; the form body is empty.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/InformarPrevisao";
        // For example, request 101, stop 0, provider 1 and 15 minutes give
        // InformarPrevisao?solicitacaoID=101&destinoID=0&prestadorID=1&minutos=15.
        url += "?solicitacaoID=" + requireArguments().getLong(ARG_SOLICITACAO_ID);
        url += "&destinoID=" + requireArguments().getLong(ARG_DESTINO_ID);
        url += "&prestadorID=" + prestadorID;
        url += "&minutos=" + minutos;

        Map<String, String> params = new HashMap<>();
        // TAG and "PREVISAO_INFORMAR" together name this request, and onDestroy cancels it by the
        // same pair.
        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, params, previsaoVolleyCallback, TAG, "PREVISAO_INFORMAR");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rotating or leaving closes the progress dialog with this fragment and drops the pending
        // forecast, whose callback would dismiss this gone dialog; the recreated dialog sends again.
        dismissProgressDialog();
        VolleyController.getInstance(requireContext()).cancelRequest(TAG, "PREVISAO_INFORMAR");
    }

    /**
     * progressDialog is null until the first send and already closed after a callback, hence both
     * checks.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
