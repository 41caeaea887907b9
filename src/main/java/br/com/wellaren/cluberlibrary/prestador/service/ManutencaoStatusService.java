package br.com.wellaren.cluberlibrary.prestador.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.Manutencao;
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
 * Serviço para consultar as manutenções ativas para o prestador.
 * Se existir alguma manutenção, desativa o prestador e lança um broadcast. Do contrário,
 * vai para a ConfigSistemaService.
 *
 */
public class ManutencaoStatusService extends IntentService {

    /**
     * Doubles as the worker-thread name and as the request tag.
     */
    private static final String TAG = ManutencaoStatusService.class.getSimpleName();

    public static final String EXTRA_ERRO = "EXTRA_ERRO";

    public ManutencaoStatusService() {
        super(TAG);
    }

    /**
     * The flag is set before the request and cleared in both callbacks. It stays true only while a
     * status query is in flight.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        //region MARCAR A API COMO EM CONSULTA
        AppConfig.Defaults.MANUTENCAO_API = true;
        //endregion

        //region CONSULTAR SE HÁ ALGUMA MANUTENÇÃO
        consultarManutencaoStatus();
        //endregion
    }

    /**
     * Every outcome clears MANUTENCAO_API. Success then either chains to ConfigSistemaService or
     * deactivates the provider, and error sends the maintenance broadcast with EXTRA_ERRO.
     */
    private VolleyCallback manutencaoStatusVolleyCallback = new VolleyCallback() {

        @Override
        public void onSuccess(JSONObject response) throws JSONException {

            //region MARCAR A API COMO LIVRE
            // Já verificou o status da manutenção.
            AppConfig.Defaults.MANUTENCAO_API = false;
            //endregion

            //region VERIFICAR SE EXISTE ALGUMA MANUTENÇÃO
            AppConfig.Defaults.objManutencao = Manutencao.decodeJson(response.getString("Manutencao"));
            //endregion

            //region SE NÃO EXISTIR, LIBERAR PARA CONFIGSISTEMASERVICE
            if (AppConfig.Defaults.objManutencao == null) {
                // Prosseguir com ConfigService
                Intent configService = new Intent(getApplicationContext(), ConfigSistemaService.class);
                // Tells ConfigSistemaService that the maintenance check already passed.
                configService.putExtra("EXTRA_MANUTENCAO_OK", true);
                startService(configService);
            }
            //endregion

            //region SE EXISTIR, ENVIAR ACTION-PRESTADOR-ATIVO
            else {
                // Prestador precisa ser desativado.
                SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
                // The write is skipped when the flag is already false. commit() is synchronous, so
                // the value is stored before the broadcast goes out.
                boolean prestadorAtivo = sharedPreferences.getBoolean("PRESTADOR_ATIVO", false);
                if (prestadorAtivo) {
                    sharedPreferences.edit().putBoolean("PRESTADOR_ATIVO", false).commit();
                }

                // Avisar a desativação do prestador
                Intent broadcastDesativar = new Intent("br.com.wellaren.cluberlibrary.prestador.ACTION_PRESTADOR_ATIVO");
                // Sent whenever maintenance exists, even if the provider was already inactive.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastDesativar);
            }
            //endregion

            //region ENVIAR ACTION-SISTEMA-EM-MANUTENCAO
            // Sempre enviar o broadcast, existindo ou não alguma manutenção.
            Intent broadcast = new Intent("ACTION_SISTEMA_EM_MANUTENCAO");
            // Listeners can tell the cases apart: maintenance exists if
            // AppConfig.Defaults.objManutencao is non-null, and the error case carries EXTRA_ERRO.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
            //endregion
        }

        @Override
        public void onError(ErrorMessage error) {
            LogUtil.d(TAG, "manutencaoStatusVolleyCallback: onError: " + error);

            //region MARCAR A API COMO LIVRE
            AppConfig.Defaults.MANUTENCAO_API = false;
            //endregion

            //region ENVIAR ACTION-SISTEMA-EM-MANUTENCAO COM ERRO
            Intent broadcast = new Intent("ACTION_SISTEMA_EM_MANUTENCAO");
            // This marks a failed query, not an active maintenance.
            broadcast.putExtra(EXTRA_ERRO, true);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
            //endregion
        }
    };

    /**
     * Uses the URL variant without the maintenance check, since this request is the maintenance
     * check itself.
     */
    private void consultarManutencaoStatus() {

        //region GET
        String urlApi = AppConfig.Defaults.getServerUrlWebservicesSemManutencao();
        String url = urlApi + "Manutencao/Status";
        Map<String, String> params = new HashMap<>();

        // makeRequest is asynchronous. onHandleIntent can return before the callback runs.
        VolleyController.getInstance(getApplicationContext())
                .makeRequest(Request.Method.GET, url, params, manutencaoStatusVolleyCallback, TAG, "MANUTENCAO_STATUS");
        //endregion
    }
}
