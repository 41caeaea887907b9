/*
 * Maps one FaixaPreco row, keyed by a caller-supplied FaixaPrecoID. DeKmKg and AteKmKg are the two
 * double bounds of the band, Valor is its value, and ServicoItemID and SolicitacaoID are the links
 * to other records.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela FaixaPreco do banco local: faixa de preço por km/kg do item de serviço da solicitação.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "FaixaPreco")
public class DbFaixaPreco {
    @PrimaryKey
    public long FaixaPrecoID;
    public long ServicoItemID;
    public double DeKmKg;
    public double AteKmKg;
    public double Valor;
    public long SolicitacaoID;
}
