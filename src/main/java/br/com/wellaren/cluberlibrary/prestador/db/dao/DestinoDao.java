/*
 * Declares the Room operations on Destino rows grouped by SolicitacaoID: insert or replace one row
 * or a whole list, read every row of one SolicitacaoID in Sequencia order, or delete all of them.
 * DestinoDao_Impl supplies the method bodies.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbDestino;

import java.util.List;

@Dao
public interface DestinoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbDestino obj);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbDestino> lst);

    @Query("SELECT * FROM Destino WHERE SolicitacaoID = :solicitacaoID ORDER BY Sequencia")
    List<DbDestino> getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM Destino WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
