/*
 * Room entity for the payment of a request. One flat row keyed by PagamentoID, and linked by
 * SolicitacaoID and PrestadorID, holds the final Valor together with the prices, factors, fees and
 * partial values that make it up. The class only holds these values: nothing here computes or
 * checks them, so their consistency rests on whoever fills the fields.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Tabela Pagamento do banco local: pagamento da solicitação, com os parâmetros de tarifa usados no cálculo do valor.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "Pagamento")
public class DbPagamento {
    @PrimaryKey
    public long PagamentoID;
    public long SolicitacaoID;
    public long StatusPagamentoID;
    public long TipoPagamentoID;
    public long PrestadorID;
    public double Valor;
    public Date DataHoraPagamento;
    public double ValorTempo;
    public double ValorDistancia;
    public double ValorDesconto;
    public double ValorRetiradaPassageiro;
    public double PrecoDistancia;
    public double PrecoTempo;
    public double PrecoBase;
    public double FatorPrecoBase;
    public double FatorPrecoDistancia;
    public double FatorPrecoTempo;
    public double FatorTarifaMinima;
    public double TarifaMinima;
    public double TaxaFixa;
    public double TaxaPorcentagem;
    public double ValorTaxaPorcentagem;
    public double PrecoParadaAdicional;
    public double ValorParadaAdicional;
    public boolean ValorCombinado;
    /**
     * The price-band values are copied here, so the payment row keeps them even without a
     * DbFaixaPrecoCidade row.
     */
    public double ValorFixoFaixaPrecoCidade;
    public double ValorAdicionalFaixaPrecoCidade;
    public double FatorValorFixoFaixaPrecoCidade;
    public double FatorValorAdicionalFaixaPrecoCidade;
    public double FatorTabelaDinamica;
    public double ValorEspera;
    public double FatorPrecoEspera;
    public double MultaEspera;
    public double PrecoEspera;
    public double SaldoPendente;
    public double ValorRetornoPagamento;
    public double ValorRetornoPrestador;
    public double SaldoParcial;
    public double ValorTarifaMinima;
    public double ValorTarifaMinimaDinamica;
    public double ValorBase;
    public double ValorSubtotal;
    /**
     * This is a stored flag beside the minimum-fare amounts; nothing in this class derives it from
     * them.
     */
    public boolean TarifaMinimaAplicada;
}
