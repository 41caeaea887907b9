/*
 * Holds one saved quick-reply text with its own ID and the owning provider's ID. It can be passed
 * between screens as an extra under EXTRA_KEY.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * A quick-reply text the provider saved for the chat. Field names are the JSON keys.
 */
public class MensagemChatTemplate implements Serializable {

    public static final String EXTRA_KEY = MensagemChatTemplate.class.getName();

    private long MensagemChatTemplateID;
    private long PrestadorID;
    private String Mensagem;

    public long getMensagemChatTemplateID() {
        return MensagemChatTemplateID;
    }

    public long getPrestadorID() {
        return PrestadorID;
    }

    public String getMensagem() {
        return Mensagem;
    }
}
