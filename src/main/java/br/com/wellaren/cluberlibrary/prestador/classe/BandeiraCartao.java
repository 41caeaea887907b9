/*
 * Exposes a card brand to ClickToSelectEditText through Listable, giving its ID as the id and its
 * description as the label.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

/** A card brand (list of CartaoCadastroActivity). */
public class BandeiraCartao implements Serializable, ClickToSelectEditText.Listable {

    private long BandeiraCartaoID;
    private String BandeiraCartaoDesc;

    @Override
    public Long getId() {
        // The primitive long is boxed into the Long the interface asks for.
        return BandeiraCartaoID;
    }

    @Override
    public String getLabel() {
        return BandeiraCartaoDesc;
    }
}
