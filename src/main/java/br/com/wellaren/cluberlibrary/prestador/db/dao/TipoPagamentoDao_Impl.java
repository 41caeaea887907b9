/*
 * Implements TipoPagamentoDao over a RoomDatabase. It builds one insert statement and one delete
 * statement in the constructor and reuses them. Writes run inside a transaction that commits only
 * when the statement succeeds. The read maps each cursor row into a new DbTipoPagamento. The
 * nullable TipoPagamentoDesc is handled explicitly in both directions. CalcularRetorno is kept as
 * 1 or 0 because SQLite has no boolean type.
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

import br.com.wellaren.cluberlibrary.prestador.db.table.DbTipoPagamento;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TipoPagamentoDao_Impl implements TipoPagamentoDao {
  private final RoomDatabase __db;

  // Used only by insertAll; there is no single-row insert on this DAO.
  private final EntityInsertionAdapter<DbTipoPagamento> __insertionAdapterOfDbTipoPagamento;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public TipoPagamentoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbTipoPagamento = new EntityInsertionAdapter<DbTipoPagamento>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the bind indexes below; SolicitacaoID is last, at index 5,
        // unlike the SolicitacaoEspera table.
        return "INSERT OR REPLACE INTO `TipoPagamento` (`TipoPagamentoID`,`PossePagamento`,`CalcularRetorno`,`TipoPagamentoDesc`,`SolicitacaoID`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbTipoPagamento entity) {
        statement.bindLong(1, entity.TipoPagamentoID);
        statement.bindLong(2, entity.PossePagamento);
        // true is stored as 1 and false as 0; on read, any non-zero value becomes true.
        final int _tmp = entity.CalcularRetorno ? 1 : 0;
        statement.bindLong(3, _tmp);
        // A null description must be bound with bindNull; bindString does not take a null value.
        if (entity.TipoPagamentoDesc == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.TipoPagamentoDesc);
        }
        statement.bindLong(5, entity.SolicitacaoID);
      }
    };
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM TipoPagamento WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<DbTipoPagamento> lst) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every row in the list is written in this one transaction, so a failure part way leaves
      // none of them stored.
      __insertionAdapterOfDbTipoPagamento.insert(lst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbTipoPagamento> getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM TipoPagamento WHERE SolicitacaoID = ?";
    // One argument slot for SolicitacaoID; the query object is returned to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTipoPagamentoID = CursorUtil.getColumnIndexOrThrow(_cursor, "TipoPagamentoID");
      final int _cursorIndexOfPossePagamento = CursorUtil.getColumnIndexOrThrow(_cursor, "PossePagamento");
      final int _cursorIndexOfCalcularRetorno = CursorUtil.getColumnIndexOrThrow(_cursor, "CalcularRetorno");
      final int _cursorIndexOfTipoPagamentoDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "TipoPagamentoDesc");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      // An unknown SolicitacaoID yields an empty list, never null.
      final List<DbTipoPagamento> _result = new ArrayList<DbTipoPagamento>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbTipoPagamento _item;
        _item = new DbTipoPagamento();
        _item.TipoPagamentoID = _cursor.getLong(_cursorIndexOfTipoPagamentoID);
        _item.PossePagamento = _cursor.getLong(_cursorIndexOfPossePagamento);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCalcularRetorno);
        _item.CalcularRetorno = _tmp != 0;
        // A NULL column gives a null description instead of the string the cursor would return for
        // it.
        if (_cursor.isNull(_cursorIndexOfTipoPagamentoDesc)) {
          _item.TipoPagamentoDesc = null;
        } else {
          _item.TipoPagamentoDesc = _cursor.getString(_cursorIndexOfTipoPagamentoDesc);
        }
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
    __db.assertNotSuspendingTransaction();
    // Reuses the single compiled delete; release in the outer finally makes it available to the
    // next call even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // Deletes every payment type of the solicitation; zero matches leaves the table unchanged
        // without error.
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
    // No type converters are required: all fields map to SQLite integer or text, with the boolean
    // converted inline.
    return Collections.emptyList();
  }
}
