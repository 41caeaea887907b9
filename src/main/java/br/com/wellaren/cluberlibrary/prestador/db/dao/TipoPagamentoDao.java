/*
 * Declares the Room operations on TipoPagamento rows: a list is saved with replace-on-conflict,
 * and a solicitation's rows are read or removed together by SolicitacaoID.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbTipoPagamento;

import java.util.List;

@Dao
public interface TipoPagamentoDao {
    /**
     * A row whose TipoPagamentoID already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<DbTipoPagamento> lst);

    @Query("SELECT * FROM TipoPagamento WHERE SolicitacaoID = :solicitacaoID")
    List<DbTipoPagamento> getBySolicitacaoID(long solicitacaoID);

    @Query("DELETE FROM TipoPagamento WHERE SolicitacaoID = :solicitacaoID")
    void deleteBySolicitacaoID(long solicitacaoID);
}
