/*
 * Implements DestinoDao over a RoomDatabase. The constructor prepares two statements: an insertion
 * adapter that binds 26 DbDestino fields in column order, and a shared DELETE statement. insert
 * and insertAll both go through that single adapter, each inside its own transaction, so a list is
 * written all or nothing. getBySolicitacaoID runs a pooled query and maps every matching row,
 * sorted by Sequencia, into new DbDestino objects. Booleans are stored as 1 or 0 and
 * DataHoraChegada as a Long through DateConverter, and the read side mirrors each binding exactly.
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

import br.com.wellaren.cluberlibrary.prestador.db.DateConverter;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbDestino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DestinoDao_Impl implements DestinoDao {
  // Database used by every method. Each write opens and ends its own transaction on it.
  private final RoomDatabase __db;

  // Shared by insert and insertAll, so both always use the same column list and the same binding.
  private final EntityInsertionAdapter<DbDestino> __insertionAdapterOfDbDestino;

  // Compiled once and handed out by acquire, so each use must end with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public DestinoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Placeholders are numbered 1 to 26 in the order of the column list. Adding a column means
    // adding a placeholder, a bind call here and a read in getBySolicitacaoID, all at the same
    // position.
    this.__insertionAdapterOfDbDestino = new EntityInsertionAdapter<DbDestino>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE deletes any row that conflicts on a key or unique constraint before
        // inserting. Rewriting a destination therefore overwrites all 26 columns, not only the
        // ones that changed.
        return "INSERT OR REPLACE INTO `Destino` (`DestinoID`,`Lat`,`Lon`,`SolicitacaoID`,`Sequencia`,`Chegou`,`CidadeID`,`RegiaoID`,`MapsApiID`,`DistanciaEstimada`,`DistanciaTotal`,`TempoEstimado`,`TempoTotal`,`DataHoraChegada`,`TempoEspera`,`PesoTaxado`,`InformarDestinoDepois`,`SolicitacaoEspera`,`Flag`,`VersaoFinalizarOffLine`,`DestinoRetorno`,`LatOriginal`,`LonOriginal`,`DiferencaFusoServerApp`,`DestinoEndereco`,`Observacao`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbDestino entity) {
        // DestinoID is bound directly, with no null check.
        statement.bindLong(1, entity.DestinoID);
        // Lat and Lon are stored as text, and a null string becomes SQL NULL rather than an empty
        // value.
        if (entity.Lat == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.Lat);
        }
        if (entity.Lon == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.Lon);
        }
        statement.bindLong(4, entity.SolicitacaoID);
        statement.bindLong(5, entity.Sequencia);
        // SQLite has no boolean type, so flags are stored as integers: Chegou true binds 1 and
        // false binds 0.
        final int _tmp = entity.Chegou ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.CidadeID);
        statement.bindLong(8, entity.RegiaoID);
        statement.bindLong(9, entity.MapsApiID);
        // Distances, times, TempoEspera and PesoTaxado are bound as REAL values, with no null
        // check.
        statement.bindDouble(10, entity.DistanciaEstimada);
        statement.bindDouble(11, entity.DistanciaTotal);
        statement.bindDouble(12, entity.TempoEstimado);
        statement.bindDouble(13, entity.TempoTotal);
        // DataHoraChegada is turned into a Long by DateConverter. A null result binds SQL NULL,
        // and getBySolicitacaoID reverses this with DateConverter.fromTimestamp.
        final Long _tmp_1 = DateConverter.dateToTimestamp(entity.DataHoraChegada);
        if (_tmp_1 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_1);
        }
        statement.bindDouble(15, entity.TempoEspera);
        statement.bindDouble(16, entity.PesoTaxado);
        final int _tmp_2 = entity.InformarDestinoDepois ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        final int _tmp_3 = entity.SolicitacaoEspera ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        // Flag is bound as a plain integer, with no translation in either direction.
        statement.bindLong(19, entity.Flag);
        // VersaoFinalizarOffLine follows the same null-or-string rule as Lat and Lon.
        if (entity.VersaoFinalizarOffLine == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.VersaoFinalizarOffLine);
        }
        final int _tmp_4 = entity.DestinoRetorno ? 1 : 0;
        statement.bindLong(21, _tmp_4);
        if (entity.LatOriginal == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.LatOriginal);
        }
        if (entity.LonOriginal == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.LonOriginal);
        }
        // DiferencaFusoServerApp is bound as a long, unchanged, and is read back with getLong.
        statement.bindLong(24, entity.DiferencaFusoServerApp);
        // The two trailing text columns also keep null as SQL NULL.
        if (entity.DestinoEndereco == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.DestinoEndereco);
        }
        if (entity.Observacao == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.Observacao);
        }
      }
    };
    // Matches on SolicitacaoID alone, so one call removes every destination row of that
    // SolicitacaoID at once.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM Destino WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbDestino obj) {
    // Rejects calls made inside a suspending transaction. The single insert then runs in its own
    // transaction and is rolled back if the adapter throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbDestino.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DbDestino> lst) {
    __db.assertNotSuspendingTransaction();
    // The whole list shares one transaction. If any element fails, endTransaction runs without
    // setTransactionSuccessful and rolls back the rows already written, so the table never holds
    // half a list. An empty list commits with nothing written.
    __db.beginTransaction();
    try {
      // The adapter's list overload binds and executes the same compiled statement once per
      // element, in list order. Under REPLACE, when two elements conflict, the later one wins.
      __insertionAdapterOfDbDestino.insert(lst);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbDestino> getBySolicitacaoID(final long solicitacaoID) {
    // ORDER BY Sequencia sorts the returned list by that column, ascending. Rows with equal
    // Sequencia come back in no guaranteed order.
    final String _sql = "SELECT * FROM Destino WHERE SolicitacaoID = ? ORDER BY Sequencia";
    // Takes a pooled query with room for one argument. It is returned to the pool in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    // The cursor is used as it comes, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 26 indexes are resolved by name before the loop, so each row is read by index without
      // further lookups. A renamed or missing column throws here, before any object is built.
      final int _cursorIndexOfDestinoID = CursorUtil.getColumnIndexOrThrow(_cursor, "DestinoID");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfLon = CursorUtil.getColumnIndexOrThrow(_cursor, "Lon");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      final int _cursorIndexOfSequencia = CursorUtil.getColumnIndexOrThrow(_cursor, "Sequencia");
      final int _cursorIndexOfChegou = CursorUtil.getColumnIndexOrThrow(_cursor, "Chegou");
      final int _cursorIndexOfCidadeID = CursorUtil.getColumnIndexOrThrow(_cursor, "CidadeID");
      final int _cursorIndexOfRegiaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "RegiaoID");
      final int _cursorIndexOfMapsApiID = CursorUtil.getColumnIndexOrThrow(_cursor, "MapsApiID");
      final int _cursorIndexOfDistanciaEstimada = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaEstimada");
      final int _cursorIndexOfDistanciaTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaTotal");
      final int _cursorIndexOfTempoEstimado = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoEstimado");
      final int _cursorIndexOfTempoTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoTotal");
      final int _cursorIndexOfDataHoraChegada = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraChegada");
      final int _cursorIndexOfTempoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoEspera");
      final int _cursorIndexOfPesoTaxado = CursorUtil.getColumnIndexOrThrow(_cursor, "PesoTaxado");
      final int _cursorIndexOfInformarDestinoDepois = CursorUtil.getColumnIndexOrThrow(_cursor, "InformarDestinoDepois");
      final int _cursorIndexOfSolicitacaoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoEspera");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "Flag");
      final int _cursorIndexOfVersaoFinalizarOffLine = CursorUtil.getColumnIndexOrThrow(_cursor, "VersaoFinalizarOffLine");
      final int _cursorIndexOfDestinoRetorno = CursorUtil.getColumnIndexOrThrow(_cursor, "DestinoRetorno");
      final int _cursorIndexOfLatOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "LatOriginal");
      final int _cursorIndexOfLonOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "LonOriginal");
      final int _cursorIndexOfDiferencaFusoServerApp = CursorUtil.getColumnIndexOrThrow(_cursor, "DiferencaFusoServerApp");
      final int _cursorIndexOfDestinoEndereco = CursorUtil.getColumnIndexOrThrow(_cursor, "DestinoEndereco");
      final int _cursorIndexOfObservacao = CursorUtil.getColumnIndexOrThrow(_cursor, "Observacao");
      // The list is sized to the row count up front. A SolicitacaoID with no rows yields an empty
      // list, never null.
      final List<DbDestino> _result = new ArrayList<DbDestino>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop stops after the last row.
      while (_cursor.moveToNext()) {
        final DbDestino _item;
        // Each row gets a fresh DbDestino, so the returned objects share no state with each other
        // or with earlier calls.
        _item = new DbDestino();
        _item.DestinoID = _cursor.getLong(_cursorIndexOfDestinoID);
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.Lat = null;
        } else {
          _item.Lat = _cursor.getString(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLon)) {
          _item.Lon = null;
        } else {
          _item.Lon = _cursor.getString(_cursorIndexOfLon);
        }
        _item.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
        _item.Sequencia = _cursor.getInt(_cursorIndexOfSequencia);
        // Any nonzero value reads as true. A stored 1 gives Chegou true, 0 gives false, and any
        // other nonzero value would also give true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChegou);
        _item.Chegou = _tmp != 0;
        _item.CidadeID = _cursor.getLong(_cursorIndexOfCidadeID);
        _item.RegiaoID = _cursor.getLong(_cursorIndexOfRegiaoID);
        _item.MapsApiID = _cursor.getLong(_cursorIndexOfMapsApiID);
        _item.DistanciaEstimada = _cursor.getDouble(_cursorIndexOfDistanciaEstimada);
        _item.DistanciaTotal = _cursor.getDouble(_cursorIndexOfDistanciaTotal);
        _item.TempoEstimado = _cursor.getDouble(_cursorIndexOfTempoEstimado);
        _item.TempoTotal = _cursor.getDouble(_cursorIndexOfTempoTotal);
        // The column is tested for NULL first, so fromTimestamp receives a null Long for an unset
        // arrival time instead of a number.
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDataHoraChegada)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDataHoraChegada);
        }
        _item.DataHoraChegada = DateConverter.fromTimestamp(_tmp_1);
        _item.TempoEspera = _cursor.getDouble(_cursorIndexOfTempoEspera);
        _item.PesoTaxado = _cursor.getDouble(_cursorIndexOfPesoTaxado);
        // InformarDestinoDepois, SolicitacaoEspera and DestinoRetorno use the same zero-or-nonzero
        // decoding as Chegou.
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfInformarDestinoDepois);
        _item.InformarDestinoDepois = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSolicitacaoEspera);
        _item.SolicitacaoEspera = _tmp_3 != 0;
        _item.Flag = _cursor.getInt(_cursorIndexOfFlag);
        // Text columns are tested with isNull so that SQL NULL comes back as a Java null, matching
        // how bind stored a null string.
        if (_cursor.isNull(_cursorIndexOfVersaoFinalizarOffLine)) {
          _item.VersaoFinalizarOffLine = null;
        } else {
          _item.VersaoFinalizarOffLine = _cursor.getString(_cursorIndexOfVersaoFinalizarOffLine);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDestinoRetorno);
        _item.DestinoRetorno = _tmp_4 != 0;
        if (_cursor.isNull(_cursorIndexOfLatOriginal)) {
          _item.LatOriginal = null;
        } else {
          _item.LatOriginal = _cursor.getString(_cursorIndexOfLatOriginal);
        }
        if (_cursor.isNull(_cursorIndexOfLonOriginal)) {
          _item.LonOriginal = null;
        } else {
          _item.LonOriginal = _cursor.getString(_cursorIndexOfLonOriginal);
        }
        _item.DiferencaFusoServerApp = _cursor.getLong(_cursorIndexOfDiferencaFusoServerApp);
        if (_cursor.isNull(_cursorIndexOfDestinoEndereco)) {
          _item.DestinoEndereco = null;
        } else {
          _item.DestinoEndereco = _cursor.getString(_cursorIndexOfDestinoEndereco);
        }
        if (_cursor.isNull(_cursorIndexOfObservacao)) {
          _item.Observacao = null;
        } else {
          _item.Observacao = _cursor.getString(_cursorIndexOfObservacao);
        }
        // Rows are added in cursor order, which the query has already sorted by Sequencia.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even when a read throws partway
      // through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the try. The outer finally releases it
    // even if the transaction cannot begin.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // Removes every row with this SolicitacaoID, and the returned count is ignored, so no
        // match is not an error. insertAll only replaces rows it conflicts with, so rows missing
        // from a new list stay in the table unless deleted here first.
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
