/*
 * Declares Room operations on Solicitacao rows: an upsert of one row, a lookup of the first row
 * with a SolicitacaoID, deletion by that ID, and a query for every row whose
 * VersaoFinalizarOffLine column is not NULL.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacao;

import java.util.List;

@Dao
public interface SolicitacaoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbSolicitacao obj);

    @Query("SELECT * FROM Solicitacao WHERE SolicitacaoID = :solicitacaoID")
    DbSolicitacao getBySolicitacaoID(long solicitacaoID);

    @Query("SELECT * FROM Solicitacao WHERE VersaoFinalizarOffLine IS NOT NULL")
    List<DbSolicitacao> getFinalizadasOffline();

    @Query("DELETE FROM Solicitacao WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
