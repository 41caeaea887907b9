/*
 * Implements FaixaPrecoDao on a RoomDatabase. The constructor builds an insertion adapter and a
 * shared delete statement once. insertAll and deleteBySolicitacaoID each run in their own
 * transaction, so a failed write leaves no partial change. getBySolicitacaoID runs a pooled query
 * and copies each cursor row into a new DbFaixaPreco. All three read or write the same six
 * columns, so their order and names must stay in step.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPreco;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FaixaPrecoDao_Impl implements FaixaPrecoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbFaixaPreco> __insertionAdapterOfDbFaixaPreco;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public FaixaPrecoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbFaixaPreco = new EntityInsertionAdapter<DbFaixaPreco>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `FaixaPreco` (`FaixaPrecoID`,`ServicoItemID`,`DeKmKg`,`AteKmKg`,`Valor`,`SolicitacaoID`) VALUES (?,?,?,?,?,?)";
      }

      // Placeholder positions follow the column list above: DeKmKg, AteKmKg and Valor bind as
      // doubles, and the ids bind as longs.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbFaixaPreco entity) {
        statement.bindLong(1, entity.FaixaPrecoID);
        statement.bindLong(2, entity.ServicoItemID);
        statement.bindDouble(3, entity.DeKmKg);
        statement.bindDouble(4, entity.AteKmKg);
        statement.bindDouble(5, entity.Valor);
        statement.bindLong(6, entity.SolicitacaoID);
      }
    };
    // One compiled DELETE is kept and lent through acquire and release, so it is reused across
    // calls instead of being prepared each time.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM FaixaPreco WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DbFaixaPreco> lst) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any element fails, setTransactionSuccessful is never reached and endTransaction rolls
      // back every row already inserted. An empty list commits nothing.
      __insertionAdapterOfDbFaixaPreco.insert(lst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbFaixaPreco> getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM FaixaPreco WHERE SolicitacaoID = ? ORDER BY DeKmKg";
    // Taken from Room's query pool with room for one argument. It must be released in the finally
    // below so the pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so a table missing one of them throws here before any row
      // is read.
      final int _cursorIndexOfFaixaPrecoID = CursorUtil.getColumnIndexOrThrow(_cursor, "FaixaPrecoID");
      final int _cursorIndexOfServicoItemID = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoItemID");
      final int _cursorIndexOfDeKmKg = CursorUtil.getColumnIndexOrThrow(_cursor, "DeKmKg");
      final int _cursorIndexOfAteKmKg = CursorUtil.getColumnIndexOrThrow(_cursor, "AteKmKg");
      final int _cursorIndexOfValor = CursorUtil.getColumnIndexOrThrow(_cursor, "Valor");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      // Sized from the row count. With no matching rows the loop never runs, and an empty list,
      // not null, is returned.
      final List<DbFaixaPreco> _result = new ArrayList<DbFaixaPreco>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbFaixaPreco _item;
        _item = new DbFaixaPreco();
        _item.FaixaPrecoID = _cursor.getLong(_cursorIndexOfFaixaPrecoID);
        _item.ServicoItemID = _cursor.getLong(_cursorIndexOfServicoItemID);
        _item.DeKmKg = _cursor.getDouble(_cursorIndexOfDeKmKg);
        _item.AteKmKg = _cursor.getDouble(_cursorIndexOfAteKmKg);
        _item.Valor = _cursor.getDouble(_cursorIndexOfValor);
        _item.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    // Same pattern as insertAll: the shared statement is acquired and bound first, then executed
    // in a transaction, and released whatever happens.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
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
    return Collections.emptyList();
  }
}
