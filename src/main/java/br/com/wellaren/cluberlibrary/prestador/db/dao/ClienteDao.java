/*
 * Declares the Room operations on Cliente rows keyed by SolicitacaoID: insert one row, replacing
 * any row it conflicts with; read one row back; or delete all matching rows. ClienteDao_Impl
 * supplies the method bodies.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbCliente;

@Dao
public interface ClienteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbCliente obj);

    @Query("SELECT * FROM Cliente WHERE SolicitacaoID = :solicitacaoID")
    DbCliente getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM Cliente WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
