/*
 * Implements ClienteDao over a RoomDatabase using prepared SQLite statements. The constructor
 * builds two statements that every call reuses: an insertion adapter whose seven placeholders take
 * DbCliente fields in column order, and a shared DELETE statement. insert and
 * deleteBySolicitacaoID each run inside their own transaction, so a failure rolls the write back.
 * getBySolicitacaoID runs a pooled query and maps at most one row into a new DbCliente. All three
 * methods run synchronously on the caller's thread and refuse to run inside a suspending
 * transaction.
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

import br.com.wellaren.cluberlibrary.prestador.db.table.DbCliente;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClienteDao_Impl implements ClienteDao {
  // Database behind both prepared statements and every method; it owns the transactions opened
  // below.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbCliente> __insertionAdapterOfDbCliente;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public ClienteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles the INSERT once and, on each insert call, runs bind and then executes.
    // The placeholder order in bind must match the column list in createQuery.
    this.__insertionAdapterOfDbCliente = new EntityInsertionAdapter<DbCliente>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts on a key or unique constraint is deleted and this
        // one is written in its place, so a second insert for the same key keeps only the newer
        // values.
        return "INSERT OR REPLACE INTO `Cliente` (`ClienteID`,`ClienteNome`,`Celular`,`Foto`,`NotaMedia`,`ClienteViagensRealizadas`,`SolicitacaoID`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbCliente entity) {
        statement.bindLong(1, entity.ClienteID);
        // Nullable strings must be bound with bindNull explicitly. NotaMedia and the ID and count
        // fields are bound directly, with no null check.
        if (entity.ClienteNome == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.ClienteNome);
        }
        if (entity.Celular == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.Celular);
        }
        if (entity.Foto == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.Foto);
        }
        statement.bindDouble(5, entity.NotaMedia);
        statement.bindLong(6, entity.ClienteViagensRealizadas);
        statement.bindLong(7, entity.SolicitacaoID);
      }
    };
    // The shared statement is compiled once and handed out by acquire, so every acquire must be
    // paired with a release after use.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM Cliente WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbCliente obj) {
    __db.assertNotSuspendingTransaction();
    // The insert is wrapped in a transaction. If the adapter throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbCliente.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DbCliente getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM Cliente WHERE SolicitacaoID = ?";
    // Takes a query from Room's pool, sized for one bind argument. The finally block below returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor without a copy, and the null means there is no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once. A missing column throws here rather than
      // reading the wrong field.
      final int _cursorIndexOfClienteID = CursorUtil.getColumnIndexOrThrow(_cursor, "ClienteID");
      final int _cursorIndexOfClienteNome = CursorUtil.getColumnIndexOrThrow(_cursor, "ClienteNome");
      final int _cursorIndexOfCelular = CursorUtil.getColumnIndexOrThrow(_cursor, "Celular");
      final int _cursorIndexOfFoto = CursorUtil.getColumnIndexOrThrow(_cursor, "Foto");
      final int _cursorIndexOfNotaMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "NotaMedia");
      final int _cursorIndexOfClienteViagensRealizadas = CursorUtil.getColumnIndexOrThrow(_cursor, "ClienteViagensRealizadas");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      final DbCliente _result;
      // Only the first row is mapped. If nothing matches, the method returns null; if several rows
      // share the SolicitacaoID, the rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = new DbCliente();
        _result.ClienteID = _cursor.getLong(_cursorIndexOfClienteID);
        // Text columns are tested with isNull so that SQL NULL comes back as a Java null and not
        // as a string.
        if (_cursor.isNull(_cursorIndexOfClienteNome)) {
          _result.ClienteNome = null;
        } else {
          _result.ClienteNome = _cursor.getString(_cursorIndexOfClienteNome);
        }
        if (_cursor.isNull(_cursorIndexOfCelular)) {
          _result.Celular = null;
        } else {
          _result.Celular = _cursor.getString(_cursorIndexOfCelular);
        }
        if (_cursor.isNull(_cursorIndexOfFoto)) {
          _result.Foto = null;
        } else {
          _result.Foto = _cursor.getString(_cursorIndexOfFoto);
        }
        _result.NotaMedia = _cursor.getDouble(_cursorIndexOfNotaMedia);
        _result.ClienteViagensRealizadas = _cursor.getInt(_cursorIndexOfClienteViagensRealizadas);
        _result.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the try. The outer finally returns it even if
    // beginTransaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // Deletes every row with this SolicitacaoID. The affected-row count is discarded, so zero
        // matches is not an error.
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
