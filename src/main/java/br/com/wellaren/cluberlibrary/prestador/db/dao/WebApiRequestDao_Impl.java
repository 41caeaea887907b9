/*
 * Implements WebApiRequestDao over a RoomDatabase and keeps an insertion adapter and a deletion
 * adapter built in the constructor. Inserts let SQLite assign the id when the entity's id is 0.
 * getAll returns the rows in id order, so lower ids come first. delete matches only on that id, so
 * the entity passed in must carry the stored id. Writes run in their own transactions and roll
 * back on failure. The booleans authenticate and retry are stored as 1 or 0.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.com.wellaren.cluberlibrary.prestador.db.table.DbWebApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WebApiRequestDao_Impl implements WebApiRequestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbWebApiRequest> __insertionAdapterOfDbWebApiRequest;

  private final EntityDeletionOrUpdateAdapter<DbWebApiRequest> __deletionAdapterOfDbWebApiRequest;

  public WebApiRequestDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbWebApiRequest = new EntityInsertionAdapter<DbWebApiRequest>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next row id; on an empty
        // table an id of 0 is stored as 1. Any other id is stored as given, and OR ABORT makes an
        // existing id throw.
        return "INSERT OR ABORT INTO `WebApiRequest` (`webApiRequestId`,`method`,`url`,`params`,`tag`,`authenticate`,`retry`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbWebApiRequest entity) {
        // The id is bound even when it is 0; the nullif in the SQL is what turns 0 into an
        // automatic id.
        statement.bindLong(1, entity.webApiRequestId);
        statement.bindLong(2, entity.method);
        // url, params and tag may each be null; each null is bound as SQL NULL and read back as
        // null.
        if (entity.url == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.url);
        }
        if (entity.params == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.params);
        }
        if (entity.tag == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.tag);
        }
        // Both flags use 1 for true and 0 for false; getAll reads any non-zero value as true.
        final int _tmp = entity.authenticate ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.retry ? 1 : 0;
        statement.bindLong(7, _tmp_1);
      }
    };
    this.__deletionAdapterOfDbWebApiRequest = new EntityDeletionOrUpdateAdapter<DbWebApiRequest>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the primary key is matched; the other fields of the entity play no part in the
        // delete.
        return "DELETE FROM `WebApiRequest` WHERE `webApiRequestId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbWebApiRequest entity) {
        statement.bindLong(1, entity.webApiRequestId);
      }
    };
  }

  @Override
  public void insert(final DbWebApiRequest obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert returns nothing, so the id SQLite assigns is not written back to obj. delete needs
      // an entity holding the stored id, such as one returned by getAll.
      __insertionAdapterOfDbWebApiRequest.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbWebApiRequest> getAll() {
    final String _sql = "SELECT * FROM WebApiRequest ORDER BY webApiRequestId";
    // Zero argument slots, since the query has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWebApiRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "webApiRequestId");
      final int _cursorIndexOfMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "method");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfAuthenticate = CursorUtil.getColumnIndexOrThrow(_cursor, "authenticate");
      final int _cursorIndexOfRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "retry");
      // An empty table gives an empty list, never null.
      final List<DbWebApiRequest> _result = new ArrayList<DbWebApiRequest>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbWebApiRequest _item;
        _item = new DbWebApiRequest();
        _item.webApiRequestId = _cursor.getLong(_cursorIndexOfWebApiRequestId);
        // method is stored and read as a plain integer, unchanged.
        _item.method = _cursor.getInt(_cursorIndexOfMethod);
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfParams)) {
          _item.params = null;
        } else {
          _item.params = _cursor.getString(_cursorIndexOfParams);
        }
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _item.tag = null;
        } else {
          _item.tag = _cursor.getString(_cursorIndexOfTag);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAuthenticate);
        _item.authenticate = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRetry);
        _item.retry = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final DbWebApiRequest obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes at most one row, the one whose webApiRequestId equals obj's. If no row matches,
      // nothing changes and nothing is thrown.
      __deletionAdapterOfDbWebApiRequest.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column is an integer or text, with both booleans converted inline.
    return Collections.emptyList();
  }
}
