/*
 * Room entity holding a service item's rules as copied for one request: the tolerances, waiting
 * charges, extra stops, and the return and pickup charges. Everything sits flat in one row keyed
 * by ServicoItemID and linked by SolicitacaoID.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela ServicoItem do banco local: item de serviço da solicitação, com as regras de espera, retorno e retirada.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "ServicoItem")
public class DbServicoItem {
    @PrimaryKey
    public long ServicoItemID;
    public long ServicoID;
    public String ServicoNome;
    public boolean CobrarRetornoPrestador;
    public double DistanciaRetornoPrestador;
    public double PorcentagemRetornoPrestador;
    public boolean PrecoPreCalculado;
    public double ToleranciaDistancia;
    public double ToleranciaTempo;
    public boolean RecalcularValorMenor;
    /**
     * This is an int, unlike the double tolerances for distance and time above.
     */
    public int ToleranciaEspera;
    public double MultaEspera;
    public double PrecoEspera;
    public double FatorPrecoEspera;
    public double PrecoParadaAdicional;
    public boolean ExibeEndereco;
    public double PrecoKMRetornoPagamento;
    public double ValorFixoRetornoPagamento;
    public int FaixaPrecoSegmento;
    public double DistanciaFinalizarSolicitacao;
    public boolean RecalcularRetiradaPassageiro;
    public boolean CobrarRetiradaPassageiro;
    public double DistanciaRetiradaPassageiro;
    public double ValorKmRetiradaPassageiro;
    public long SolicitacaoID;
}
