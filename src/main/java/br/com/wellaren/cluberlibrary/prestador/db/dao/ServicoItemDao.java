/*
 * Declares Room operations on ServicoItem rows by SolicitacaoID: an upsert of one item, a lookup
 * that returns a single item (the first match, or null), and deletion of the matches.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbServicoItem;

@Dao
public interface ServicoItemDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbServicoItem obj);

    @Query("SELECT * FROM ServicoItem WHERE SolicitacaoID = :solicitacaoID")
    DbServicoItem getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM ServicoItem WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
