/*
 * Room entity for the payment type of a request: its description, a possession code and whether
 * the return is charged. It is keyed by TipoPagamentoID, so one type has one row whatever its
 * SolicitacaoID.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela TipoPagamento do banco local: tipo de pagamento da solicitação.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "TipoPagamento")
public class DbTipoPagamento {
    @PrimaryKey
    public long TipoPagamentoID;
    public long PossePagamento;
    public boolean CalcularRetorno;
    public String TipoPagamentoDesc;
    public long SolicitacaoID;
}
