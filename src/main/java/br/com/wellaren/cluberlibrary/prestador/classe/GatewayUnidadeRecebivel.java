/*
 * Read-only record of one receivable at the payment gateway, filled by field name from the
 * server's JSON. Nothing here computes or checks the amounts, so the server alone fixes how the
 * gross, net, fee, chargeback and refund values relate.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import java.io.Serializable;
import java.util.Date;

/** A receivable of the provider at the payment gateway (element of Recebiveis). */
public class GatewayUnidadeRecebivel implements Serializable {

    /**
     * The ID is kept as a String, not a number.
     */
    private String ID;
    private String TipoPagamento;
    private String BandeiraCartao;
    private String Icone;
    /**
     * The class has no decoder of its own, so how this date is parsed depends on the Gson set-up
     * of whoever decodes the list.
     */
    private Date DataPagamento;
    /**
     * The amounts are doubles, so sums of many of them can carry rounding errors in the last cent
     * unless they are formatted.
     */
    private double Valor;
    private double ValorLiquidacao;
    private double ValorChargeback;
    private double ValorChargebackEstorno;
    private double ValorCredito;
    private double ValorTaxa;
    private double ValorEstorno;

    public String getID() {
        return ID;
    }

    public String getTipoPagamento() {
        return TipoPagamento;
    }

    public String getBandeiraCartao() {
        return BandeiraCartao;
    }

    public String getIcone() {
        return Icone;
    }

    public Date getDataPagamento() {
        return DataPagamento;
    }

    public double getValor() {
        return Valor;
    }

    public double getValorLiquidacao() {
        return ValorLiquidacao;
    }

    public double getValorChargeback() {
        return ValorChargeback;
    }

    public double getValorChargebackEstorno() {
        return ValorChargebackEstorno;
    }

    public double getValorCredito() {
        return ValorCredito;
    }

    public double getValorTaxa() {
        return ValorTaxa;
    }

    public double getValorEstorno() {
        return ValorEstorno;
    }
}
