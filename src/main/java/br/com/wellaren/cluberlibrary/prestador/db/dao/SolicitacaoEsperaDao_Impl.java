/*
 * Implements SolicitacaoEsperaDao over a RoomDatabase by binding DbSolicitacaoEspera fields to SQL
 * and mapping cursor rows back into new entities. The insert and delete statements are built once
 * in the constructor and reused by every call. Each write runs in its own transaction, so a thrown
 * error rolls it back. Every method first asserts it is not inside a suspending transaction. The
 * column list in the insert SQL and the bind indexes must stay in the same order.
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

import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacaoEspera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SolicitacaoEsperaDao_Impl implements SolicitacaoEsperaDao {
  private final RoomDatabase __db;

  // Shared by insert and insertAll, so both write with the same INSERT OR REPLACE statement.
  private final EntityInsertionAdapter<DbSolicitacaoEspera> __insertionAdapterOfDbSolicitacaoEspera;

  // Reusable delete statement; each acquire() must be matched by release() so it can be handed out
  // again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public SolicitacaoEsperaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbSolicitacaoEspera = new EntityInsertionAdapter<DbSolicitacaoEspera>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row whose SolicitacaoEsperaID already exists is removed and written
        // again with the new values, so a duplicate key never throws.
        return "INSERT OR REPLACE INTO `SolicitacaoEspera` (`SolicitacaoEsperaID`,`SolicitacaoID`,`Retoma`,`DestinoID`,`TempoEspera`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbSolicitacaoEspera entity) {
        statement.bindLong(1, entity.SolicitacaoEsperaID);
        statement.bindLong(2, entity.SolicitacaoID);
        // SQLite has no boolean type, so Retoma is stored as 1 or 0; getBySolicitacaoID reads any
        // non-zero value back as true.
        final int _tmp = entity.Retoma ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.DestinoID);
        statement.bindDouble(5, entity.TempoEspera);
      }
    };
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM SolicitacaoEspera WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbSolicitacaoEspera obj) {
    __db.assertNotSuspendingTransaction();
    // The transaction is marked successful only after the insert returns; if it throws,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbSolicitacaoEspera.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DbSolicitacaoEspera> lst) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is one transaction: if any row fails, none of the list is kept. An empty
      // list commits with no change.
      __insertionAdapterOfDbSolicitacaoEspera.insert(lst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbSolicitacaoEspera> getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM SolicitacaoEspera WHERE SolicitacaoID = ?";
    // Borrows a pooled query with one argument slot; the finally block releases it back to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so a renamed or missing column throws instead of reading the
      // wrong value.
      final int _cursorIndexOfSolicitacaoEsperaID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoEsperaID");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      final int _cursorIndexOfRetoma = CursorUtil.getColumnIndexOrThrow(_cursor, "Retoma");
      final int _cursorIndexOfDestinoID = CursorUtil.getColumnIndexOrThrow(_cursor, "DestinoID");
      final int _cursorIndexOfTempoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoEspera");
      // Sized to the row count; an id with no rows gives an empty list, never null.
      final List<DbSolicitacaoEspera> _result = new ArrayList<DbSolicitacaoEspera>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbSolicitacaoEspera _item;
        _item = new DbSolicitacaoEspera();
        _item.SolicitacaoEsperaID = _cursor.getLong(_cursorIndexOfSolicitacaoEsperaID);
        _item.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRetoma);
        _item.Retoma = _tmp != 0;
        _item.DestinoID = _cursor.getLong(_cursorIndexOfDestinoID);
        _item.TempoEspera = _cursor.getDouble(_cursorIndexOfTempoEspera);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    __db.assertNotSuspendingTransaction();
    // The outer finally releases the statement even if the transaction fails, so it is never left
    // checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // Removes every row with this SolicitacaoID; matching no rows is not an error.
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
