/*
 * Holds the received ratings as a list of comment and score pairs, with getters only.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;
import java.util.List;

/** The ratings the provider received: the comments, each with its score. */
public class AvaliacaoHistorico implements Serializable {

    /**
     * Has no initializer, so it is null until filled, and the getter hands out the list itself.
     */
    private List<ComentarioNota> lstComentarioNota;

    public List<ComentarioNota> getLstComentarioNota() {
        return lstComentarioNota;
    }

    /**
     * Static, so a pair exists without an enclosing AvaliacaoHistorico.
     */
    public static class ComentarioNota implements Serializable {

        private String Comentario;
        private float Nota;

        public String getComentario() {
            return Comentario;
        }

        public float getNota() {
            return Nota;
        }
    }
}
