/*
 * Read-only record of one partner business, decoded from the server and passed to the detail
 * screen as a Serializable extra under EXTRA_KEY. It has no setters and no logic; every field
 * comes only from the decoded data.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * A partner business listed in the partnerships screen; the detail screen also shows its type,
 * city, description and contacts.
 */
public class Parceiro implements Serializable {

    public static final String EXTRA_KEY = Parceiro.class.getName();

    private long ParceiroID;
    private String ParceiroNome;
    /**
     * A reference to the cover image. Like the other strings here, it is null when the JSON leaves
     * the key out.
     */
    private String FotoCapa;
    private String TipoParceiroDesc;
    private String CidadeDesc;
    private String Descricao;
    private String Endereco;
    private String Telefone;
    private String Site;

    public long getParceiroID() {
        return ParceiroID;
    }

    public String getParceiroNome() {
        return ParceiroNome;
    }

    public String getFotoCapa() {
        return FotoCapa;
    }

    public String getTipoParceiroDesc() {
        return TipoParceiroDesc;
    }

    public String getCidadeDesc() {
        return CidadeDesc;
    }

    public String getDescricao() {
        return Descricao;
    }

    public String getEndereco() {
        return Endereco;
    }

    public String getTelefone() {
        return Telefone;
    }

    public String getSite() {
        return Site;
    }
}
