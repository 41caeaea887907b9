/*
 * Declares access to the Pagamento table by SolicitacaoID: a replacing insert of one record, a
 * read returning a single DbPagamento, and deletion of all rows for that id.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbPagamento;

@Dao
public interface PagamentoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbPagamento obj);

    @Query("SELECT * FROM Pagamento WHERE SolicitacaoID = :solicitacaoID")
    DbPagamento getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM Pagamento WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
