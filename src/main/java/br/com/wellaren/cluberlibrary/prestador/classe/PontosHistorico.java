/*
 * Read-only record of one points change, filled from JSON. Pontos is the change and SaldoPontos
 * the balance after it; nothing here checks that they agree.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.util.Date;

/**
 * One change of the provider's points, with the balance after it.
 */
public class PontosHistorico {

    private Date DataHoraCriacao;
    private String MotivoPontos;
    private int Pontos;
    private int SaldoPontos;

    public Date getDataHoraCriacao() {
        return DataHoraCriacao;
    }

    public String getMotivoPontos() {
        return MotivoPontos;
    }

    public int getPontos() {
        return Pontos;
    }

    public int getSaldoPontos() {
        return SaldoPontos;
    }
}
