/*
 * Read-only description of one kind of goods at a delivery stop, filled from JSON. No volume or
 * total weight is computed here.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * One kind of goods in a delivery destination, with its measures (centimetres) and weight (kg).
 */
public class MercadoriaCategoria implements Serializable {

    private String Descricao;
    private String CategoriaMercadoriaDesc;
    private double Altura;
    private double Largura;
    private double Comprimento;
    private double Peso;
    /**
     * Peso is stored as given and is never multiplied by this count here.
     */
    private int Quantidade;

    public String getDescricao() {
        return Descricao;
    }

    public String getCategoriaMercadoriaDesc() {
        return CategoriaMercadoriaDesc;
    }

    public double getAltura() {
        return Altura;
    }

    public double getLargura() {
        return Largura;
    }

    public double getComprimento() {
        return Comprimento;
    }

    public double getPeso() {
        return Peso;
    }

    public int getQuantidade() {
        return Quantidade;
    }
}
