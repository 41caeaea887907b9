/*
 * A vehicle type that serves a pick list. getId gives its id boxed to Long, getLabel gives its
 * description, and there are no other getters or setters.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import br.com.wellaren.cluberlibrary.prestador.view.ClickToSelectEditText;

/**
 * A vehicle type (car, motorcycle...), picked in the vehicle form.
 */
public class TipoVeiculo implements ClickToSelectEditText.Listable {

    private long TipoVeiculoID;
    private String TipoVeiculoDesc;

    @Override
    public Long getId() {
        return TipoVeiculoID;
    }

    @Override
    public String getLabel() {
        return TipoVeiculoDesc;
    }
}
