/*
 * Room entity for a promotion on a request: a discount amount, its type as an int code, and a flag
 * about the minimum fare.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela Promocao do banco local: promoção (desconto) aplicada à solicitação.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "Promocao")
public class DbPromocao {
    /**
     * Since PromocaoID is the key, one promotion can have only one row, whatever its
     * SolicitacaoID.
     */
    @PrimaryKey
    public long PromocaoID;
    public int TipoDesconto;
    public double Desconto;
    public boolean IgnorarTarifaMinima;
    public long SolicitacaoID;
}
