/*
 * Declares the two operations on the FaixaPrecoCidade table: a bulk insert where a clashing row is
 * replaced, and removal of every row tied to one SolicitacaoID.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPrecoCidade;

import java.util.List;

@Dao
public interface FaixaPrecoCidadeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbFaixaPrecoCidade> lst);

    @Query("DELETE FROM FaixaPrecoCidade WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
