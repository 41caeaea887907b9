/*
 * Carries one log entry, built once through the constructor and then read through getters. Being
 * Serializable, it can travel in an Intent under EXTRA_KEY. The two IDs are boxed Longs, so an
 * entry can leave out the provider or the client by passing null.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** An app log entry that LogAppService sends to the web API. Ambiente "A" is the app. */
public class LogSistemaAPP implements Serializable {

    public static final String EXTRA_KEY = LogSistemaAPP.class.getName();

    private Long PrestadorID;
    private Long ClienteID;
    private String Ambiente;
    private String Tabela;
    private String Tela;
    private String Metodo;
    /**
     * Free text. The constructor stores whatever it is given, null included.
     */
    private String ObjetoAntigo;
    private String ObjetoNovo;
    private String MensagemErro;
    private String StackTrace;

    /**
     * Stores the arguments as given, with no checks. All but the two IDs are Strings, so arguments
     * passed in the wrong order still compile; the order must match the parameters.
     */
    public LogSistemaAPP(Long prestadorID, Long clienteID, String ambiente, String tabela, String tela, String metodo,
                         String objetoAntigo, String objetoNovo, String mensagemErro, String stackTrace) {
        PrestadorID = prestadorID;
        ClienteID = clienteID;
        Ambiente = ambiente;
        Tabela = tabela;
        Tela = tela;
        Metodo = metodo;
        ObjetoAntigo = objetoAntigo;
        ObjetoNovo = objetoNovo;
        MensagemErro = mensagemErro;
        StackTrace = stackTrace;
    }

    public Long getPrestadorID() {
        return PrestadorID;
    }

    public Long getClienteID() {
        return ClienteID;
    }

    public String getAmbiente() {
        return Ambiente;
    }

    public String getTabela() {
        return Tabela;
    }

    public String getTela() {
        return Tela;
    }

    public String getMetodo() {
        return Metodo;
    }

    public String getObjetoAntigo() {
        return ObjetoAntigo;
    }

    public String getObjetoNovo() {
        return ObjetoNovo;
    }

    public String getMensagemErro() {
        return MensagemErro;
    }

    public String getStackTrace() {
        return StackTrace;
    }
}
