/*
 * Holds one prepaid period offer, combining a PeriodicidadePrePago with the total to pay and the
 * resulting expiry. Offers come from Gson inside Dashboard. criarNenhumPeriodo builds the extra
 * "no period" choice that Dashboard puts at the top of the list when the balance is negative.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;
import java.util.Date;

/**
 * A prepaid access period the provider may buy: the period, the total to pay (period plus any
 * negative balance) and the new expiry. NenhumPeriodo marks the "no period" choice.
 */
public class DashboardPeriodicidadePrePago implements Serializable {

    /**
     * The class name used as the Intent extra key for the chosen offer.
     */
    public static final String EXTRA_KEY = DashboardPeriodicidadePrePago.class.getName();

    /**
     * Rows read the description from this nested object, so the synthetic choice must also carry
     * one.
     */
    private PeriodicidadePrePago objPeriodicidadePrePago;
    private double ValorTotal;
    private Date DataHoraExpiracaoPeriodicidadeFinal;
    private boolean NenhumPeriodo;

    /** The "no period" choice: pays only the negative balance, the expiry stays. */
    static DashboardPeriodicidadePrePago criarNenhumPeriodo(String descricao, double valorTotal, Date dataHoraExpiracao) {
        DashboardPeriodicidadePrePago objNenhum = new DashboardPeriodicidadePrePago();
        // Only the description is set, so the ID, Valor and QtdeDias of this period stay 0.
        objNenhum.objPeriodicidadePrePago = new PeriodicidadePrePago();
        objNenhum.objPeriodicidadePrePago.PeriodicidadePrePagoDesc = descricao;
        objNenhum.ValorTotal = valorTotal;
        objNenhum.DataHoraExpiracaoPeriodicidadeFinal = dataHoraExpiracao;
        // NenhumPeriodo is the only field that tells this entry apart from a real period with a
        // price of zero.
        objNenhum.NenhumPeriodo = true;
        return objNenhum;
    }

    public PeriodicidadePrePago getObjPeriodicidadePrePago() {
        return objPeriodicidadePrePago;
    }

    public double getValorTotal() {
        return ValorTotal;
    }

    public Date getDataHoraExpiracaoPeriodicidadeFinal() {
        return DataHoraExpiracaoPeriodicidadeFinal;
    }

    public boolean isNenhumPeriodo() {
        return NenhumPeriodo;
    }

    /** A prepaid period: its price and its length in days. */
    public static class PeriodicidadePrePago implements Serializable {

        /**
         * Gson fills these fields by name from the nested JSON object.
         */
        private long PeriodicidadePrePagoID;
        private String PeriodicidadePrePagoDesc;
        private double Valor;
        private int QtdeDias;

        public long getPeriodicidadePrePagoID() {
            return PeriodicidadePrePagoID;
        }

        public String getPeriodicidadePrePagoDesc() {
            return PeriodicidadePrePagoDesc;
        }

        public double getValor() {
            return Valor;
        }

        public int getQtdeDias() {
            return QtdeDias;
        }
    }
}
