/*
 * Shows the maintenance message held in the shared AppConfig.Defaults.objManutencao inside an
 * empty view that has a status button. Pressing the button shows a progress dialog and starts
 * ManutencaoStatusService. That service's answer arrives as a local ACTION_SISTEMA_EM_MANUTENCAO
 * broadcast, which hides the progress and redraws the message. The receiver is registered in
 * onCreateView and unregistered in onDestroy.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.BaseFragment;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;

import tr.xip.errorview.ErrorView;

public class ManutencaoFragment extends BaseFragment {

    private static final String TAG = "ManutencaoFragment";

    private Activity activity;

    private BroadcastReceiver mManutencaoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "mManutencaoReceiver: " + intent.getAction());
            if (intent.getAction().equals("ACTION_SISTEMA_EM_MANUTENCAO")) {
                dismissProgressDialog();

                // When EXTRA_ERRO is true, only the progress is hidden and the message already on
                // screen stays.
                if (!intent.getBooleanExtra("EXTRA_ERRO", false)) {
                    // The message is redrawn only if the shared maintenance object is set, because
                    // exibirErro reads it directly.
                    if (AppConfig.Defaults.objManutencao != null) {
                        exibirErro();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manutencao, container, false);

        setupErrorView(view, R.id.error_view, R.id.view_data);

        activity = getActivity();

        // The receiver is registered on the application context, and onDestroy must unregister it
        // through the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mManutencaoReceiver,
                new IntentFilter("ACTION_SISTEMA_EM_MANUTENCAO"));

        // Exibe a mensagem de manutenção já carregada, sem nova consulta
        exibirErro();

        return view;
    }

    /**
     * Its result is not returned here; it comes back only through the broadcast handled by
     * mManutencaoReceiver.
     */
    private void consultarManutencao() {
        showProgressDialog(activity, "", getString(R.string.msg_manutencao_status_processando), true, true, null);

        // Disparando o serviço que consulta o status de Manutencao.
        activity.startService(new Intent(activity.getApplicationContext(), ManutencaoStatusService.class));
    }

    /**
     * Reads objManutencao with no null check, so callers rely on it already being loaded. The
     * retry button runs a new status query each time it is pressed.
     */
    private void exibirErro() {
        showEmptyView(AppConfig.Defaults.objManutencao.getMsg(activity), getString(R.string.manutencao_btn_status), new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                consultarManutencao();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mManutencaoReceiver);
    }
}
