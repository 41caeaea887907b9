/*
 * Declares storage for FaixaPreco rows keyed by SolicitacaoID: a replacing bulk insert, a read of
 * one request's rows sorted by DeKmKg ascending, and deletion of that request's rows.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPreco;

import java.util.List;

@Dao
public interface FaixaPrecoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbFaixaPreco> lst);

    @Query("SELECT * FROM FaixaPreco WHERE SolicitacaoID = :solicitacaoID ORDER BY DeKmKg")
    List<DbFaixaPreco> getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM FaixaPreco WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
