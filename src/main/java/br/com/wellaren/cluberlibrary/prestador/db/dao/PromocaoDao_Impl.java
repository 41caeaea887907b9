/*
 * Carries out PromocaoDao's three operations on a RoomDatabase. The constructor builds two
 * reusable pieces once. The first is an insertion adapter that maps a DbPromocao's five fields
 * onto INSERT OR REPLACE placeholders. The second is a shared DELETE statement. Each write runs in
 * its own transaction, so a failure rolls back all of it. The read maps cursor columns back into
 * new DbPromocao objects, and it always closes the cursor and returns the pooled query object.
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

import br.com.wellaren.cluberlibrary.prestador.db.table.DbPromocao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PromocaoDao_Impl implements PromocaoDao {
  // Database that every statement and transaction of this DAO goes through.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbPromocao> __insertionAdapterOfDbPromocao;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public PromocaoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds one entity per execution. The placeholder order in createQuery and the indexes in bind
    // must stay in the same column order, or values land in the wrong columns.
    this.__insertionAdapterOfDbPromocao = new EntityInsertionAdapter<DbPromocao>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `Promocao` (`PromocaoID`,`TipoDesconto`,`Desconto`,`IgnorarTarifaMinima`,`SolicitacaoID`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbPromocao entity) {
        statement.bindLong(1, entity.PromocaoID);
        statement.bindLong(2, entity.TipoDesconto);
        statement.bindDouble(3, entity.Desconto);
        // SQLite has no boolean type, so the flag is stored as 1 or 0. getBySolicitacaoID reads
        // any nonzero value back as true.
        final int _tmp = entity.IgnorarTarifaMinima ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.SolicitacaoID);
      }
    };
    // Compiled once and reused across calls. deleteBySolicitacaoID borrows it with acquire and
    // hands it back with release.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM Promocao WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DbPromocao> lst) {
    // Room's guard against mixing this blocking write with a suspending transaction: it throws
    // instead of running the write.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in inside one transaction. With three items, if the third fails, the first two
      // are rolled back as well. An empty list just commits an empty transaction.
      __insertionAdapterOfDbPromocao.insert(lst);
      // Reached only if every insert succeeded. Without it, endTransaction rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbPromocao> getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM Promocao WHERE SolicitacaoID = ?";
    // Takes a pooled query object sized for one argument. The finally block releases it back to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // instead of filling the wrong field.
      final int _cursorIndexOfPromocaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "PromocaoID");
      final int _cursorIndexOfTipoDesconto = CursorUtil.getColumnIndexOrThrow(_cursor, "TipoDesconto");
      final int _cursorIndexOfDesconto = CursorUtil.getColumnIndexOrThrow(_cursor, "Desconto");
      final int _cursorIndexOfIgnorarTarifaMinima = CursorUtil.getColumnIndexOrThrow(_cursor, "IgnorarTarifaMinima");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      // Presizes the list to the row count: three matching rows give capacity 3. With no match, an
      // empty list is returned, never null.
      final List<DbPromocao> _result = new ArrayList<DbPromocao>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbPromocao _item;
        _item = new DbPromocao();
        _item.PromocaoID = _cursor.getLong(_cursorIndexOfPromocaoID);
        _item.TipoDesconto = _cursor.getInt(_cursorIndexOfTipoDesconto);
        _item.Desconto = _cursor.getDouble(_cursorIndexOfDesconto);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIgnorarTarifaMinima);
        _item.IgnorarTarifaMinima = _tmp != 0;
        _item.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled DELETE. The outer finally releases it whether or not the delete
    // succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // Removes every Promocao row with that SolicitacaoID. Zero matches is not an error, and
        // the transaction still commits.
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
    // No type converters are needed here: every field maps to a plain SQLite type.
    return Collections.emptyList();
  }
}
