/*
 * Holds one service switch for the provider's settings, read through getters and flipped in place
 * before the list is sent back.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

/**
 * A service type and whether this provider accepts it. The list goes back to the web API as
 * JSON, so the field names are the JSON keys.
 */
public class ServicoItemConfig {

    /**
     * It has no getter, so it reaches the outside only in the JSON, where it ties each flag to its
     * service.
     */
    private long ServicoItemID;
    private String ServicoNome;
    private String Icone;
    private String Mensagem;
    private boolean HabilitadoPrestador;
    private boolean PermitePrestadorDesabilitar;

    public String getServicoNome() {
        return ServicoNome;
    }

    public String getIcone() {
        return Icone;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public boolean isHabilitadoPrestador() {
        return HabilitadoPrestador;
    }

    public boolean isPermitePrestadorDesabilitar() {
        return PermitePrestadorDesabilitar;
    }

    public void toggleHabilitadoPrestador() {
        // Flips regardless of PermitePrestadorDesabilitar; whether the switch may change is left
        // to the caller.
        HabilitadoPrestador = !HabilitadoPrestador;
    }
}
