/*
 * Declares the Room operations for Promocao rows keyed by SolicitacaoID: a batch upsert, a lookup
 * of every row for one ID, and removal of those rows.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbPromocao;

import java.util.List;

@Dao
public interface PromocaoDao {
    /**
     * A row that clashes on a key or unique constraint is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbPromocao> lst);

    @Query("SELECT * FROM Promocao WHERE SolicitacaoID = :solicitacaoID")
    List<DbPromocao> getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM Promocao WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
