/*
 * Holds build constants and process-wide defaults as static fields in nested classes. Any code
 * that reads them sees the last value written in the process, and nothing here saves them to
 * storage. The only logic picks the web service address. An address set explicitly wins; otherwise
 * the host-supplied backup is used. An address that points at maintenance can also be skipped in
 * favour of that backup.
 */
package br.com.wellaren.cluberlibrary.prestador;

import java.util.Locale;

import br.com.wellaren.cluberlibrary.prestador.classe.Manutencao;

/**
 * Build constants and defaults of the app. The values under Defaults are the fallbacks used when
 * the web API's configuration (saved in the app preferences) has not set them.
 */
public class AppConfig {

    public static class AppBuild {
        public static final int VERSION_CODE = 1;
        public static final String VERSION_NAME = "1.0";
    }

    /**
     * Every field is public, static and non-final. A write from anywhere replaces the value for
     * the whole process.
     */
    public static class Defaults {
        /** The web API address handed in by the host app (AppApplication.setServerUrlWebservices). */
        public static String SERVER_URL_WEBSERVICES_BACKUP;

        /**
         * Stays null until setServerUrlWebservices is called. While it is null,
         * getServerUrlWebservices falls back to SERVER_URL_WEBSERVICES_BACKUP.
         */
        private static String serverUrlWebservices;

        public static boolean MANUTENCAO_API = false;
        public static Manutencao objManutencao;

        public static int PAIS = 0;
        public static Locale LOCALE = new Locale("pt", "BR");
        public static double LATITUDE = -23.55052;
        public static double LONGITUDE = -46.633308;
        public static int GENERO_ID_FIXO = 0;
        public static int TS_GPS = 10;
        public static int TEMPO_PRESTADOR_TABELA_DINAMICA = 60;
        public static double GOOGLE_SESSION_TOKEN_REFRESH_MINUTES = 3;

        public static boolean APP_MAPA_SELECIONAR = true;
        public static String APP_MAPA = "1";
        public static boolean APP_MAPA_APP = false;
        public static String MAPS_STYLE = "1";
        public static String ALARME_STREAM = "1";
        public static String ALARME_SOLICITACAO = "1";
        public static String ANIMATION_BTN_ONLINE = "1";
        public static String PARCERIA_LINK = "";

        public static boolean TELA_ENCONTRAR_PASSAGEIRO = false;
        public static boolean ABRIR_ROTA_AUTOMATICO = false;
        public static boolean EXIBIR_BOTAO_ROTA = true;
        public static boolean EXIBE_CHAT = true;
        public static boolean EXIBE_ANUNCIO = true;
        public static boolean EXIBE_DESATIVAR_SEGURO = false;
        public static boolean ENDERECO_OBRIGATORIO = false;
        public static boolean DOCUMENTO_PRESTADOR_OBRIGATORIO = false;
        public static int CONFIG_ASSUMIR_AGENDAMENTO = 0;
        public static boolean UTILIZA_SERVICO_VENDA = false;
        public static boolean UTILIZA_CONFIGURACAO_PARCERIAS = false;
        public static boolean SOM_PRESTADOR_ON_OFF = true;
        public static boolean NAVIGATION_BAR_COR_ON_OFF = false;
        public static boolean LOGIN_BTN_CADASTRO_CARD = false;
        public static boolean ACEITAR_SWIPE_BUTTON = false;
        public static boolean PERMITE_INFORMAR_DESTINO_DEPOIS = false;
        public static boolean GEOCODE_MAPA_NATIVO = false;
        public static float TS_PLACES = 0.5f;
        public static int ENDERECO_HISTORICO_QTDE_LISTA = 5;

        public static String getServerUrlWebservices() {
            // If both the set address and the backup are null, the result is null. Callers that
            // build requests from it must handle that case.
            return serverUrlWebservices != null ? serverUrlWebservices : SERVER_URL_WEBSERVICES_BACKUP;
        }

        public static void setServerUrlWebservices(String url) {
            // Passing null clears the explicit address, so later reads return the backup again.
            serverUrlWebservices = url;
        }

        /** The current address unless it is a maintenance address; then the one the host app gave. */
        public static String getServerUrlWebservicesSemManutencao() {
            String url = getServerUrlWebservices();
            // The test is a substring match on the lowercased address. "manutencao" anywhere in
            // it, including the path, triggers the swap. The swap happens only when a backup
            // exists; with no backup, the maintenance address is returned unchanged.
            if (url != null && url.toLowerCase().contains("manutencao") && SERVER_URL_WEBSERVICES_BACKUP != null)
                return SERVER_URL_WEBSERVICES_BACKUP;
            return url;
        }
    }
}
