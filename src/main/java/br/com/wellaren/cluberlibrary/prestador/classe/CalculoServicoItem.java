/*
 * Holds the parts of a service price quote and derives a few values from them. The fixed cost sums
 * two fees, the city price band sums its two parts, and the return charge counts only when
 * CalcularRetorno is set. A dynamic factor of zero or less reads as 1.0, and the total adds the
 * pending balance to the value. The raw getters remain next to the derived ones, so both figures
 * can be shown.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;

/**
 * Price quote of a service for a street ride (answer "CalculoServicoItem" of MacanetaActivity),
 * itemised by ServicoItemDetalheActivity. Field names are the JSON keys.
 */
public class CalculoServicoItem implements Serializable {

    /**
     * The class name serves as the key, so it cannot clash with keys built the same way from other
     * classes.
     */
    public static final String EXTRA_KEY = CalculoServicoItem.class.getName();

    private String ServicoNome;
    private String Icone;
    private String Mensagem;
    private boolean PrecoPreCalculado;
    private double Valor;
    private double ValorMinimo;
    private double ValorBase;
    private double ValorTempo;
    private double ValorDistancia;
    private double ValorRetiradaPassageiro;
    private double ValorRetornoPrestador;
    private double ValorRetornoPagamento;
    private boolean CalcularRetorno;
    private double TaxaFixa;
    private double ValorTaxaPorcentagem;
    private double ValorParadaAdicional;
    private double ValorFixoFaixaPrecoCidade;
    private double ValorAdicionalFaixaPrecoCidade;
    private double FatorTabelaDinamica;
    private double SaldoPendente;
    private double ValorSubtotal;

    public String getServicoNome() {
        return ServicoNome;
    }

    public String getIcone() {
        return Icone;
    }

    public String getMensagem() {
        return Mensagem;
    }

    public boolean isPrecoPreCalculado() {
        return PrecoPreCalculado;
    }

    public double getValor() {
        return Valor;
    }

    public double getValorMinimo() {
        return ValorMinimo;
    }

    public double getValorBase() {
        return ValorBase;
    }

    public double getValorTempo() {
        return ValorTempo;
    }

    public double getValorDistancia() {
        return ValorDistancia;
    }

    public double getValorRetiradaPassageiro() {
        return ValorRetiradaPassageiro;
    }

    public double getValorRetornoPrestador() {
        return ValorRetornoPrestador;
    }

    /** The return charge counts only when the payment type calculates a return. */
    public double getValorRetornoPagamentoAux() {
        // For example, ValorRetornoPagamento 8.0 gives 0.0 when CalcularRetorno is false and 8.0
        // when it is true; no getter returns the raw amount.
        return CalcularRetorno ? ValorRetornoPagamento : 0.0;
    }

    public double getCustoFixo() {
        // For example, a fixed fee of 2.0 and a percentage amount of 1.5 give 3.5.
        // ValorTaxaPorcentagem is added as it is, not applied as a rate to any value.
        return TaxaFixa + ValorTaxaPorcentagem;
    }

    public double getValorParadaAdicional() {
        return ValorParadaAdicional;
    }

    public double getValorTotalFaixaPrecoCidade() {
        // For example, 10.0 fixed plus 4.0 additional gives 14.0.
        return ValorFixoFaixaPrecoCidade + ValorAdicionalFaixaPrecoCidade;
    }

    public double getFatorTabelaDinamica() {
        return FatorTabelaDinamica;
    }

    /** As in SolicitacaoPrestador: a factor of zero or less counts as 1.0. */
    public double getFatorTabelaDinamicaAux() {
        // A factor of 0 or -1 gives 1.0, so multiplying by it leaves a value unchanged, while 1.3
        // stays 1.3; getFatorTabelaDinamica still returns the raw number.
        return FatorTabelaDinamica <= 0 ? 1.0 : FatorTabelaDinamica;
    }

    public double getSaldoPendente() {
        return SaldoPendente;
    }

    public double getValorSubtotal() {
        return ValorSubtotal;
    }

    /** As in SolicitacaoPrestador: the value plus any pending balance. */
    public double getValorTotal() {
        // For example, a value of 25.0 with a pending balance of 5.0 gives 30.0; ValorSubtotal
        // takes no part in this sum.
        return Valor + SaldoPendente;
    }
}
