/*
 * Holds a rating's ID and score, with no setters.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/** The rating the provider gave for a ride (SolicitacaoPrestador.objAvaliacao). */
public class Avaliacao implements Serializable {

    /**
     * The class name serves as the key, so it cannot clash with keys built the same way from other
     * classes.
     */
    public static final String EXTRA_KEY = Avaliacao.class.getName();

    private long AvaliacaoID;
    private float Nota;

    public long getAvaliacaoID() {
        return AvaliacaoID;
    }

    public float getNota() {
        return Nota;
    }
}
