/*
 * Room entity for one price band of a service item, linked to a request by SolicitacaoID. It holds
 * a fixed value, an additional value and a weight limit between two cities or regions, with all
 * IDs stored as plain longs.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela FaixaPrecoCidade do banco local: faixa de preço entre cidades/regiões do item de serviço da solicitação.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "FaixaPrecoCidade")
public class DbFaixaPrecoCidade {
    @PrimaryKey
    public long FaixaPrecoCidadeID;
    public long ServicoItemID;
    public long DeCidadeID;
    public long AteCidadeID;
    public double ValorFixo;
    public double ValorAdicional;
    public double AtePesoKG;
    public long DeRegiaoID;
    public long AteRegiaoID;
    public long SolicitacaoID;
}
