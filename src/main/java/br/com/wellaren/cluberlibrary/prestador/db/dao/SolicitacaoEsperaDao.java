/*
 * Declares the Room operations on SolicitacaoEspera rows, all grouped by SolicitacaoID; both
 * inserts replace an existing row with the same primary key instead of failing.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacaoEspera;

import java.util.List;

@Dao
public interface SolicitacaoEsperaDao {
    /**
     * Replacing on conflict lets the same list be saved again to refresh the stored values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbSolicitacaoEspera obj);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbSolicitacaoEspera> lst);

    @Query("SELECT * FROM SolicitacaoEspera WHERE SolicitacaoID = :solicitacaoID")
    List<DbSolicitacaoEspera> getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM SolicitacaoEspera WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
