/*
 * Implements FaixaPrecoCidadeDao over a RoomDatabase. The constructor prepares an insertion
 * adapter and a reusable delete statement, and each public method wraps its write in its own
 * transaction. Both writers share the one database handle passed in, and neither may be called
 * from inside a suspending transaction.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPrecoCidade;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FaixaPrecoCidadeDao_Impl implements FaixaPrecoCidadeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbFaixaPrecoCidade> __insertionAdapterOfDbFaixaPrecoCidade;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public FaixaPrecoCidadeDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbFaixaPrecoCidade = new EntityInsertionAdapter<DbFaixaPrecoCidade>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `FaixaPrecoCidade` (`FaixaPrecoCidadeID`,`ServicoItemID`,`DeCidadeID`,`AteCidadeID`,`ValorFixo`,`ValorAdicional`,`AtePesoKG`,`DeRegiaoID`,`AteRegiaoID`,`SolicitacaoID`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Maps each entity to the ten placeholders in column order. A new column must be added to
      // the column list and to bind at the same position, or values land in the wrong columns.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbFaixaPrecoCidade entity) {
        statement.bindLong(1, entity.FaixaPrecoCidadeID);
        statement.bindLong(2, entity.ServicoItemID);
        statement.bindLong(3, entity.DeCidadeID);
        statement.bindLong(4, entity.AteCidadeID);
        statement.bindDouble(5, entity.ValorFixo);
        statement.bindDouble(6, entity.ValorAdicional);
        statement.bindDouble(7, entity.AtePesoKG);
        statement.bindLong(8, entity.DeRegiaoID);
        statement.bindLong(9, entity.AteRegiaoID);
        statement.bindLong(10, entity.SolicitacaoID);
      }
    };
    // The statement is compiled once and lent out through acquire and release, so repeated deletes
    // reuse one statement.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM FaixaPrecoCidade WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DbFaixaPrecoCidade> lst) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows go in one by one through the shared insert. If any row fails,
      // setTransactionSuccessful is skipped and endTransaction rolls back the whole list, so none
      // of it is written.
      __insertionAdapterOfDbFaixaPrecoCidade.insert(lst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction opens. The statement is returned in the outer finally
    // even if the delete throws.
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteBySolicitacaoID.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No converter instances are needed, because every field binds as a long or a double.
    return Collections.emptyList();
  }
}
