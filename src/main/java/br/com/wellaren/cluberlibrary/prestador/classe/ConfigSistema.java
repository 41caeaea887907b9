/*
 * Holds system settings that Gson fills from JSON in decodeJson, then saveConfig writes them into
 * the app's SharedPreferences. Getters pass most fields through unchanged, but the GPS interval
 * getters fall back to defaults and the offline-finish getter also checks a version limit, so the
 * stored values are the derived ones. saveConfig can also replace the global webservice URL, store
 * the clock offset to the server, and start ManutencaoStatusService when the old URL contained
 * "manutencao". Call decodeJson first, then saveConfig on the result.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.service.ManutencaoStatusService;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Gson sets these fields by reflection and, with no naming policy configured, matches JSON keys to
 * the exact field names, so renaming a field changes which key it reads. A missing key leaves the
 * Java default: false, 0 or null.
 */
public class ConfigSistema {

    /**
     * Parsed with the pattern set in decodeJson; it is read only when computing the clock offset,
     * and null when the JSON lacks it.
     */
    private Date DataHoraServidor;
    /**
     * Passed to AppUtil.getDiferencaFusoServerApp for the offset and also stored as
     * FUSO_HORARIO_SERVIDOR.
     */
    private int FusoHorario;
    /**
     * Zero or negative means "not set" to the getters below, so a missing key falls back to
     * AppConfig.Defaults.TS_GPS.
     */
    private int TS_GPS;
    private int TS_GPS_EmViagem;
    private int TS_GPS_Disponivel_Prestador;
    private boolean ServicoFeminino;
    private boolean TelaEncontrarPassageiro;
    private boolean AbrirRotaAutomatico;
    private boolean ExibirBotaoRota;
    private boolean ContaBancariaObrigatoria;
    private boolean EnderecoObrigatorio;
    private boolean DocumentoPrestadorObrigatorio;
    private boolean ExibeAnuncio;
    private boolean PermiteInformarDestinoDepois;
    private boolean UtilizaConfiguracaoParcerias;
    private boolean ExigeSelfie;
    private boolean UtilizaServicoVenda;
    private int ConfigAssumirAgendamento;
    private boolean SelectJobSolicitacao;
    private boolean UtilizaLoginFacebook;
    private boolean UtilizaLoginGoogle;
    private boolean ExibeChat;
    private boolean ExibeChatAdmin;
    private boolean ExibeChatEntrega;
    private boolean ExibeChatAdminEntrega;
    private boolean UtilizaTabelaDinamica;
    private boolean UtilizaMobilidade;
    private boolean UtilizaEntrega;
    private boolean UtilizaItensPerdidos;
    private String EntregaAssinaturaFoto;
    private boolean ExibeRetirarSaldoPrestador;
    private boolean UtilizaSuspensao;
    private boolean UtilizaBlackList;
    private boolean UtilizaIndicacao;
    private boolean UtilizaFinalizarOffLine;
    /**
     * Read only by isUtilizaFinalizarOffLine, where it gates the UtilizaFinalizarOffLine flag.
     */
    private int VersaoFinalizarOffLineLib;
    private boolean ExibeOcorrenciaValorNaoPago;
    private boolean PermiteCNPJPrestadores;
    private boolean PixObrigatorio;
    private boolean UtilizaPix;
    /**
     * Stored and made the active webservice URL only when non-blank and different from the current
     * one.
     */
    private String WebApiURL;
    private String AdmURL;
    private String SaImagensURL;
    private boolean UtilizaAudioChat;
    private boolean UtilizaMotivoCancelamentoPrestador;
    private int VisibilidadeAvaliacoesPrestador;
    private boolean ExibeDesativarSeguro;

    /********************* GETs ******************/

    public int getTS_GPS() {
        // Example: TS_GPS 0 gives AppConfig.Defaults.TS_GPS; TS_GPS 15 gives 15.
        return (TS_GPS <= 0 ? AppConfig.Defaults.TS_GPS : TS_GPS);
    }

    public int getTS_GPS_EmViagem() {
        // Falls back through getTS_GPS, so a chain can reach the app default: EmViagem 0 and
        // TS_GPS 0 gives AppConfig.Defaults.TS_GPS; EmViagem 0 and TS_GPS 10 gives 10.
        return (TS_GPS_EmViagem <= 0 ? getTS_GPS() : TS_GPS_EmViagem);
    }

    public int getTS_GPS_Disponivel_Prestador() {
        // Same two-level fallback as getTS_GPS_EmViagem.
        return (TS_GPS_Disponivel_Prestador <= 0 ? getTS_GPS() : TS_GPS_Disponivel_Prestador);
    }

    public boolean isServicoFeminino() {
        return ServicoFeminino;
    }

    public boolean isTelaEncontrarPassageiro() {
        return TelaEncontrarPassageiro;
    }

    public boolean isAbrirRotaAutomatico() {
        return AbrirRotaAutomatico;
    }

    public boolean isExibirBotaoRota() {
        return ExibirBotaoRota;
    }

    public boolean isExibeChat() {
        return ExibeChat;
    }

    public boolean isContaBancariaObrigatoria() {
        return ContaBancariaObrigatoria;
    }

    public boolean isEnderecoObrigatorio() {
        return EnderecoObrigatorio;
    }

    public boolean isDocumentoPrestadorObrigatorio() {
        return DocumentoPrestadorObrigatorio;
    }

    public boolean isExibeAnuncio() {
        return ExibeAnuncio;
    }

    public boolean isPermiteInformarDestinoDepois() {
        return PermiteInformarDestinoDepois;
    }

    public boolean isUtilizaConfiguracaoParcerias() {
        return UtilizaConfiguracaoParcerias;
    }

    public boolean isUtilizaServicoVenda() {
        return UtilizaServicoVenda;
    }

    public boolean isExigeSelfie() {
        return ExigeSelfie;
    }

    public int getConfigAssumirAgendamento() {
        return ConfigAssumirAgendamento;
    }

    public boolean isSelectJobSolicitacao() {
        return SelectJobSolicitacao;
    }

    public boolean isUtilizaLoginFacebook() {
        return UtilizaLoginFacebook;
    }

    public boolean isUtilizaLoginGoogle() {
        return UtilizaLoginGoogle;
    }

    public boolean isExibeChatAdmin() {
        return ExibeChatAdmin;
    }

    public boolean isUtilizaTabelaDinamica() {
        return UtilizaTabelaDinamica;
    }

    public boolean isUtilizaMobilidade() {
        return UtilizaMobilidade;
    }

    public boolean isUtilizaEntrega() {
        return UtilizaEntrega;
    }

    public boolean isUtilizaItensPerdidos() {
        return UtilizaItensPerdidos;
    }

    public String getEntregaAssinaturaFoto() {
        return EntregaAssinaturaFoto;
    }

    public boolean isExibeChatEntrega() {
        return ExibeChatEntrega;
    }

    public boolean isExibeChatAdminEntrega() {
        return ExibeChatAdminEntrega;
    }

    public boolean isExibeRetirarSaldoPrestador() {
        return ExibeRetirarSaldoPrestador;
    }

    public boolean isUtilizaSuspensao() {
        return UtilizaSuspensao;
    }

    public boolean isUtilizaBlackList() {
        return UtilizaBlackList;
    }

    public boolean isUtilizaIndicacao() {
        return UtilizaIndicacao;
    }

    public boolean isExibeOcorrenciaValorNaoPago() {
        return ExibeOcorrenciaValorNaoPago;
    }

    public boolean isPermiteCNPJPrestadores() {
        return PermiteCNPJPrestadores;
    }

    public boolean isPixObrigatorio() {
        return PixObrigatorio;
    }

    public boolean isUtilizaPix() {
        return UtilizaPix;
    }

    public String getWebApiURL() {
        return WebApiURL;
    }

    public String getAdmURL() {
        return AdmURL;
    }

    public String getSaImagensURL() {
        return SaImagensURL;
    }

    public boolean isUtilizaAudioChat(){
        return UtilizaAudioChat;
    }

    public boolean isUtilizaMotivoCancelamentoPrestador(){
        return UtilizaMotivoCancelamentoPrestador;
    }

    public int getVisibilidadeAvaliacoesPrestador(){
        return VisibilidadeAvaliacoesPrestador;
    }

    public int getFusoHorario() {
        return FusoHorario;
    }

    public boolean isExibeDesativarSeguro() {
        return ExibeDesativarSeguro;
    }

    /********************* FIM DOS GETs ******************/

    public void saveConfig(Context context, boolean isApiServer) {
        final String OldWebApiUrl = AppConfig.Defaults.getServerUrlWebservices();
        // Nothing put into this editor is visible to other readers until commit at the end.
        final SharedPreferences.Editor sharedPref = SharedPreferencesUtil.getAppSharedPreferences(context).edit();
        // Records which app build wrote these settings alongside them.
        sharedPref.putInt("APP_BUILD_VERSION_CODE", AppConfig.AppBuild.VERSION_CODE);
        // Values are written through the getters, so fallback values are stored rather than raw
        // zeros from the JSON.
        sharedPref.putInt("TS_GPS", getTS_GPS());
        sharedPref.putInt("TS_GPS_EM_VIAGEM", getTS_GPS_EmViagem());
        sharedPref.putInt("TS_GPS_DISPONIVEL_PRESTADOR", getTS_GPS_Disponivel_Prestador());
        sharedPref.putBoolean("SERVICO_FEMININO", isServicoFeminino());
        sharedPref.putBoolean("TELA_ENCONTRAR_PASSAGEIRO", isTelaEncontrarPassageiro());
        sharedPref.putBoolean("ABRIR_ROTA_AUTOMATICO", isAbrirRotaAutomatico());
        sharedPref.putBoolean("EXIBIR_BOTAO_ROTA", isExibirBotaoRota());
        sharedPref.putBoolean("EXIBE_CHAT", isExibeChat());
        sharedPref.putBoolean("CONTA_BANCARIA_OBRIGATORIA", isContaBancariaObrigatoria());
        sharedPref.putBoolean("ENDERECO_OBRIGATORIO", isEnderecoObrigatorio());
        sharedPref.putBoolean("DOCUMENTO_PRESTADOR_OBRIGATORIO", isDocumentoPrestadorObrigatorio());
        sharedPref.putBoolean("EXIBE_ANUNCIO", isExibeAnuncio());
        sharedPref.putBoolean("PERMITE_INFORMAR_DESTINO_DEPOIS", isPermiteInformarDestinoDepois());
        sharedPref.putBoolean("UTILIZA_CONFIGURACAO_PARCERIAS", isUtilizaConfiguracaoParcerias());
        sharedPref.putBoolean("UTILIZA_SERVICO_VENDA", isUtilizaServicoVenda());
        sharedPref.putBoolean("EXIGE_SELFIE", isExigeSelfie());
        sharedPref.putInt("CONFIG_ASSUMIR_AGENDAMENTO", getConfigAssumirAgendamento());
        sharedPref.putBoolean("SELECT_JOB_SOLICITACAO", isSelectJobSolicitacao());
        sharedPref.putBoolean("UTILIZA_LOGIN_FACEBOOK", isUtilizaLoginFacebook());
        sharedPref.putBoolean("UTILIZA_LOGIN_GOOGLE", isUtilizaLoginGoogle());
        sharedPref.putBoolean("EXIBE_CHAT_ADMIN", isExibeChatAdmin());
        sharedPref.putBoolean("UTILIZA_TABELA_DINAMICA", isUtilizaTabelaDinamica());
        sharedPref.putBoolean("UTILIZA_MOBILIDADE", isUtilizaMobilidade());
        sharedPref.putBoolean("UTILIZA_ENTREGA", isUtilizaEntrega());
        sharedPref.putBoolean("UTILIZA_ITENS_PERDIDOS", isUtilizaItensPerdidos());
        sharedPref.putString("ENTREGA_ASSINATURA_FOTO", getEntregaAssinaturaFoto());
        sharedPref.putBoolean("EXIBE_CHAT_ENTREGA", isExibeChatEntrega());
        sharedPref.putBoolean("EXIBE_CHAT_ADMIN_ENTREGA", isExibeChatAdminEntrega());
        sharedPref.putBoolean("EXIBE_RETIRAR_SALDO_PRESTADOR", isExibeRetirarSaldoPrestador());
        sharedPref.putBoolean("UTILIZA_SUSPENSAO", isUtilizaSuspensao());
        sharedPref.putBoolean("UTILIZA_BLACKLIST", isUtilizaBlackList());
        sharedPref.putBoolean("UTILIZA_INDICACAO", isUtilizaIndicacao());
        // Stores the combined result of flag and version check, not the raw
        // UtilizaFinalizarOffLine field.
        sharedPref.putBoolean("UTILIZA_FINALIZAR_OFFLINE", isUtilizaFinalizarOffLine());
        sharedPref.putBoolean("EXIBE_OCORRENCIA_VALOR_NAO_PAGO", isExibeOcorrenciaValorNaoPago());
        sharedPref.putBoolean("PERMITE_CNPJ_PRESTADORES",isPermiteCNPJPrestadores());
        sharedPref.putBoolean("UTILIZA_PIX",isUtilizaPix());
        sharedPref.putBoolean("PIX_OBRIGATORIO",isPixObrigatorio());

        //Define a URL do webservice para a api server e persiste
        if (getWebApiURL() != null && !getWebApiURL().trim().isEmpty() && !getWebApiURL().trim().equals(OldWebApiUrl)) {
            // The comparison trims the URL, but the untrimmed value is what gets stored and
            // applied.
            sharedPref.putString("WEBAPI_URL", getWebApiURL());
            // Takes effect in memory immediately, before the commit below, so the maintenance
            // check after commit sees the new URL.
            AppConfig.Defaults.setServerUrlWebservices(getWebApiURL());
        }
        sharedPref.putString("ADM_URL", getAdmURL());
        sharedPref.putString("SA_IMAGENS_URL", getSaImagensURL());
        sharedPref.putInt("FUSO_HORARIO_SERVIDOR", getFusoHorario());
        sharedPref.putBoolean("EXIBE_DESATIVAR_SEGURO", isExibeDesativarSeguro());
        // The offset is written only for the API-server call; otherwise any previously stored
        // offset is left untouched.
        if(isApiServer)
            sharedPref.putLong("SEGUNDOS_DIFERENCA_SERVIDOR", getSegundosDiferencaServidor());
        sharedPref.putBoolean(" UTILIZA_AUDIO_CHAT", isUtilizaAudioChat());
        sharedPref.putInt(" VISIBILIDADE_AVALIACOES_PRESTADOR", getVisibilidadeAvaliacoesPrestador());
        sharedPref.putBoolean("UTILIZA_MOTIVO_CANCELAMENTO", isUtilizaMotivoCancelamentoPrestador());
        sharedPref.commit();
        //Força a verificação da manutenção do sistema
        //Só inicia o serviço se a URL anterior era de manutenção e foi trocada por outra
        if (!isApiServer && OldWebApiUrl != null && !OldWebApiUrl.trim().isEmpty() && !OldWebApiUrl.trim().equals(AppConfig.Defaults.getServerUrlWebservices()) && OldWebApiUrl.toLowerCase().contains("manutencao"))
            context.startService(new Intent(context, ManutencaoStatusService.class));
    }

    /**
     * Seconds by which the server clock leads the device, after removing the time-zone difference.
     * Example: server time 10:00:30, device 10:00:00, zone difference 0 gives 30000 ms / 1000 =
     * 30. Integer division truncates toward zero, so 1999 ms becomes 1 and -1999 ms becomes -1.
     */
    private long getSegundosDiferencaServidor() {
        try {
            return (DataHoraServidor.getTime() - (new Date()).getTime() - AppUtil.getDiferencaFusoServerApp(getFusoHorario()))/1000;
        }catch (Exception e){
            // Any failure, including a null DataHoraServidor when the JSON had no date, yields 0,
            // which looks the same as clocks in sync.
            e.printStackTrace();
            return 0;
        }
    }

    public boolean isUtilizaFinalizarOffLine() {
        // Both conditions must hold. Example: the flag true and version 200 gives true; version
        // 230 gives false. A missing version key leaves 0, which passes the check.
        return (UtilizaFinalizarOffLine && 225 >= VersaoFinalizarOffLineLib);
    }

    public static ConfigSistema decodeJson(String json) {
        // The pattern has no zone part, so Gson reads the server date as local time on the device;
        // the time-zone adjustment in getSegundosDiferencaServidor accounts for this.
        Gson gson = (new GsonBuilder()).setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON, so callers must handle both before calling saveConfig.
        return gson.fromJson(json, ConfigSistema.class);
    }

}
