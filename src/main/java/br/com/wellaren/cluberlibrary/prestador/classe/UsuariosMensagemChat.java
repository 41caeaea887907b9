/*
 * A request's chat data: a status id, the name and photo of the client and of the administrator,
 * and the messages already exchanged. It has only getters, so the values come from decoding.
 * getLstMensagemChat returns the held list itself, which may be null when the key was absent.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.util.List;

/**
 * The people of a request's chat (client and administrator) and its messages so far.
 */
public class UsuariosMensagemChat {

    private long StatusSolicitacaoID;
    private String ClienteNome;
    private String ClienteFoto;
    private String AdministradorNome;
    private String AdministradorFoto;
    private List<MensagemChat> lstMensagemChat;

    public long getStatusSolicitacaoID() {
        return StatusSolicitacaoID;
    }

    public String getClienteNome() {
        return ClienteNome;
    }

    public String getClienteFoto() {
        return ClienteFoto;
    }

    public String getAdministradorNome() {
        return AdministradorNome;
    }

    public String getAdministradorFoto() {
        return AdministradorFoto;
    }

    public List<MensagemChat> getLstMensagemChat() {
        return lstMensagemChat;
    }
}
