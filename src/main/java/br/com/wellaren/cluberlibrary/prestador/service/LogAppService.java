package br.com.wellaren.cluberlibrary.prestador.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.LogSistemaAPP;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.JsonUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serviço para salvar um log realizado no APP.
 *
 */
public class LogAppService extends IntentService {

    /**
     * Doubles as the IntentService worker-thread name and as the request tag passed to
     * VolleyController.
     */
    private static final String TAG = LogAppService.class.getSimpleName();
    private LogSistemaAPP objLogSistemaAPP;

    public LogAppService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // The extra must hold a LogSistemaAPP. A null intent or a missing extra leaves the field
        // null, and the getters in logSistemaApp then throw.
        objLogSistemaAPP = (LogSistemaAPP) intent.getSerializableExtra(LogSistemaAPP.EXTRA_KEY);

        // Runs on the IntentService worker thread, so the blocking request below does not stall
        // the UI.
        logSistemaApp();
    }

    /**
     * Posts the log as form parameters. Null IDs go through JsonUtil.getStringFromNullable, and
     * the other fields are put as they are, null included.
     */
    private void logSistemaApp() {

        String urlApi = AppConfig.Defaults.getServerUrlWebservices();
        String url = urlApi + "LogSistema/LogApp";

        Map<String, String> params = new HashMap<>();
        params.put("PrestadorID", JsonUtil.getStringFromNullable(objLogSistemaAPP.getPrestadorID()));
        params.put("ClienteID", JsonUtil.getStringFromNullable(objLogSistemaAPP.getClienteID()));
        params.put("Ambiente", objLogSistemaAPP.getAmbiente());
        params.put("Tabela", objLogSistemaAPP.getTabela());
        params.put("Tela", objLogSistemaAPP.getTela());
        params.put("Metodo", objLogSistemaAPP.getMetodo());
        params.put("ObjetoAntigo", objLogSistemaAPP.getObjetoAntigo());
        params.put("ObjetoNovo", objLogSistemaAPP.getObjetoNovo());
        params.put("MensagemErro", objLogSistemaAPP.getMensagemErro());
        params.put("StackTrace", objLogSistemaAPP.getStackTrace());

        // VOLLEY - Requisição síncrona.
        VolleyController.getInstance(getApplicationContext())
                .synchronousRequest(Request.Method.POST, url, params, TAG, "LOG_SISTEMA_APP", true, true, false);
    }

    /**
     * Insere um log de APP chamando este serviço.
     *
     * @param context Contexto da aplicação
     * @param prestadorID ID do prestador
     * @param tabela Tabela que sofreu a alteração no banco de dados
     * @param tela Nome da tela
     * @param metodo Nome do método
     * @param objetoAntigo Objeto antigo
     * @param objetoNovo Objeto novo
     * @param exception Exceção gerada ao executar o método
     * @return Booleano informando se o serviço de log foi iniciado com sucesso ou não
     */
    public static boolean insertLogApp(final Context context, long prestadorID, String tabela, String tela, String metodo, Object objetoAntigo, Object objetoNovo, Exception exception) {

        // Any failure while building or starting the service is caught here and reported as false
        // instead of being thrown at the caller.
        try {

            // Both objects are serialized to JSON strings here so the casts to String below hold.
            // A non-null argument that is not converted would fail that cast.
            Gson gson = new Gson();

            //region VERIFICAR SE O PRESTADOR JÁ ESTÁ CADASTRADO OU NÃO
            // Se for 0, o ID do prestador deve ser recuperado do SharedPreferences.
            if (prestadorID == 0)
                prestadorID = SharedPreferencesUtil.getAppSharedPreferences(context).getLong("USUARIO_ID", 0);
            //endregion

            //region CONVERSÃO DO OBJETO ANTIGO, OBJETO NOVO E TRACE
            // Conversão do objeto antigo.
            if (objetoAntigo != null)
                objetoAntigo = gson.toJson(objetoAntigo);

            // Conversão do objeto novo.
            if (objetoNovo != null)
                objetoNovo = gson.toJson(objetoNovo);

            // Conversão do trace caso tenha havido algum erro nos procedimentos
            String mensagemErro = null;
            // Both stay null when there is no exception, so the log then carries only the table,
            // screen and method.
            String trace = null;
            if (exception != null) {
                mensagemErro = exception.getMessage();
                // Arrays.toString gives one line, for example "[a.B.c(B.java:10),
                // a.B.d(B.java:20)]", rather than the usual multi-line trace.
                trace = Arrays.toString(exception.getStackTrace());
            }
            //endregion

            //region CARREGAMENTO DO OBJETO DE LOG GENÉRICO
            LogSistemaAPP objLogSistemaAPP = new LogSistemaAPP(prestadorID, null, "A", tabela, tela, metodo, (String) objetoAntigo, (String) objetoNovo, mensagemErro, trace);
            //endregion

            //region INICIAR SERVIÇO ASSÍNCRONO
            // Inserir Log de APP SERVICE
            Intent intent = new Intent(context, LogAppService.class);
            // Only a serializable payload can ride in the extra. onHandleIntent reads it back
            // under the same key.
            intent.putExtra(LogSistemaAPP.EXTRA_KEY, objLogSistemaAPP);
            context.startService(intent);
            //endregion

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the try block threw. No service was started in that case.
        return false;
    }
}
