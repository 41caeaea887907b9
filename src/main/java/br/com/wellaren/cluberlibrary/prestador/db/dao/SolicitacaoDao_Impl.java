/*
 * Carries out SolicitacaoDao on a RoomDatabase, moving a DbSolicitacao's 30 fields between Java
 * and the Solicitacao table. The constructor builds, once, an insertion adapter for INSERT OR
 * REPLACE and a shared DELETE statement. insert and deleteBySolicitacaoID each run in their own
 * transaction, so a failure rolls back. getBySolicitacaoID and getFinalizadasOffline repeat the
 * same row-to-object mapping. The first yields only the first matching row or null; the second
 * collects every row whose VersaoFinalizarOffLine is not NULL. Dates pass through DateConverter as
 * Long timestamps, booleans as 0/1, and absent strings as SQL NULL.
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
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SolicitacaoDao_Impl implements SolicitacaoDao {
  // Database that all statements and transactions of this DAO go through.
  private final RoomDatabase __db;

  // Built once in the constructor. Every insert reuses it to bind and run the INSERT OR REPLACE.
  private final EntityInsertionAdapter<DbSolicitacao> __insertionAdapterOfDbSolicitacao;

  // Compiled DELETE that deleteBySolicitacaoID borrows and returns. While it is in use, Room
  // compiles a fresh one instead of sharing it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public SolicitacaoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Maps one DbSolicitacao onto 30 positional placeholders. The column list in createQuery and
    // the bind indexes below must keep the same order. A new column therefore needs a new name, a
    // new placeholder and a new bind call, all at the same position.
    this.__insertionAdapterOfDbSolicitacao = new EntityInsertionAdapter<DbSolicitacao>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row clashing on a key or unique constraint is deleted and this one
        // written. insert therefore also serves to overwrite a whole existing row.
        return "INSERT OR REPLACE INTO `Solicitacao` (`SolicitacaoID`,`StatusSolicitacaoID`,`ClienteID`,`ServicoID`,`ServicoItemID`,`DistanciaEstimada`,`DistanciaTotal`,`TempoEstimado`,`TempoTotal`,`PrestadorID`,`DataHoraInicio`,`DataHoraFim`,`CidadeID`,`RegiaoID`,`MapsApiID`,`TipoSolicitacao`,`TrajetoAlterado`,`OrigemCidadeIDOriginal`,`SolicitacaoEspera`,`VersaoFinalizarOffLine`,`OrigemLat`,`OrigemLon`,`GPSImpreciso`,`LatPrestadorAceitou`,`LonPrestadorAceitou`,`NomeContato`,`DiferencaFusoServerApp`,`OrigemEndereco`,`OrigemObservacao`,`DataHoraAppInconsistente`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbSolicitacao entity) {
        // Identifiers and integer codes go through bindLong; distances and times go through
        // bindDouble. The read side mirrors this with getLong, getInt and getDouble.
        statement.bindLong(1, entity.SolicitacaoID);
        statement.bindLong(2, entity.StatusSolicitacaoID);
        statement.bindLong(3, entity.ClienteID);
        statement.bindLong(4, entity.ServicoID);
        statement.bindLong(5, entity.ServicoItemID);
        statement.bindDouble(6, entity.DistanciaEstimada);
        statement.bindDouble(7, entity.DistanciaTotal);
        statement.bindDouble(8, entity.TempoEstimado);
        statement.bindDouble(9, entity.TempoTotal);
        statement.bindLong(10, entity.PrestadorID);
        // Dates are stored as Long timestamps from DateConverter. When it yields null, the column
        // gets SQL NULL instead of a number, and fromTimestamp reverses this on read.
        final Long _tmp = DateConverter.dateToTimestamp(entity.DataHoraInicio);
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp);
        }
        // DataHoraFim follows the same rule: if it converts to null, NULL is stored in column 12.
        final Long _tmp_1 = DateConverter.dateToTimestamp(entity.DataHoraFim);
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, _tmp_1);
        }
        statement.bindLong(13, entity.CidadeID);
        statement.bindLong(14, entity.RegiaoID);
        statement.bindLong(15, entity.MapsApiID);
        statement.bindLong(16, entity.TipoSolicitacao);
        // TrajetoAlterado is bound as its own integer value, not turned into 0/1 like the boolean
        // flags, and is read back with getInt.
        statement.bindLong(17, entity.TrajetoAlterado);
        statement.bindLong(18, entity.OrigemCidadeIDOriginal);
        // SQLite has no boolean type, so SolicitacaoEspera becomes 1 or 0. Reading treats any
        // nonzero value as true.
        final int _tmp_2 = entity.SolicitacaoEspera ? 1 : 0;
        statement.bindLong(19, _tmp_2);
        // Whether VersaoFinalizarOffLine is NULL decides membership in getFinalizadasOffline.
        // Binding null keeps the row out of that list, and any string puts it in.
        if (entity.VersaoFinalizarOffLine == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.VersaoFinalizarOffLine);
        }
        // Coordinates and the GPS field are stored as text, not numbers. Each one is bound as SQL
        // NULL when absent, since bindString takes no null.
        if (entity.OrigemLat == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.OrigemLat);
        }
        if (entity.OrigemLon == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.OrigemLon);
        }
        if (entity.GPSImpreciso == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.GPSImpreciso);
        }
        if (entity.LatPrestadorAceitou == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.LatPrestadorAceitou);
        }
        if (entity.LonPrestadorAceitou == null) {
          statement.bindNull(25);
        } else {
          statement.bindString(25, entity.LonPrestadorAceitou);
        }
        if (entity.NomeContato == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.NomeContato);
        }
        // DiferencaFusoServerApp is a plain long, bound directly with no null case.
        statement.bindLong(27, entity.DiferencaFusoServerApp);
        if (entity.OrigemEndereco == null) {
          statement.bindNull(28);
        } else {
          statement.bindString(28, entity.OrigemEndereco);
        }
        if (entity.OrigemObservacao == null) {
          statement.bindNull(29);
        } else {
          statement.bindString(29, entity.OrigemObservacao);
        }
        // Last placeholder, 30: the DataHoraAppInconsistente flag as 1 or 0.
        final int _tmp_3 = entity.DataHoraAppInconsistente ? 1 : 0;
        statement.bindLong(30, _tmp_3);
      }
    };
    // Deletes every Solicitacao row with the given ID. Zero matches leaves the table unchanged.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM Solicitacao WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbSolicitacao obj) {
    // Room's guard that throws instead of running this blocking write alongside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row commits only when setTransactionSuccessful is reached. An exception skips it, and
      // endTransaction rolls the row back.
      __insertionAdapterOfDbSolicitacao.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DbSolicitacao getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM Solicitacao WHERE SolicitacaoID = ?";
    // Pooled query holding one argument. It is released in the finally block after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    // Queries without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is looked up by name before reading. A table missing any of the 30
      // columns throws here rather than filling a wrong field.
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      final int _cursorIndexOfStatusSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "StatusSolicitacaoID");
      final int _cursorIndexOfClienteID = CursorUtil.getColumnIndexOrThrow(_cursor, "ClienteID");
      final int _cursorIndexOfServicoID = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoID");
      final int _cursorIndexOfServicoItemID = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoItemID");
      final int _cursorIndexOfDistanciaEstimada = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaEstimada");
      final int _cursorIndexOfDistanciaTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaTotal");
      final int _cursorIndexOfTempoEstimado = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoEstimado");
      final int _cursorIndexOfTempoTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoTotal");
      final int _cursorIndexOfPrestadorID = CursorUtil.getColumnIndexOrThrow(_cursor, "PrestadorID");
      final int _cursorIndexOfDataHoraInicio = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraInicio");
      final int _cursorIndexOfDataHoraFim = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraFim");
      final int _cursorIndexOfCidadeID = CursorUtil.getColumnIndexOrThrow(_cursor, "CidadeID");
      final int _cursorIndexOfRegiaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "RegiaoID");
      final int _cursorIndexOfMapsApiID = CursorUtil.getColumnIndexOrThrow(_cursor, "MapsApiID");
      final int _cursorIndexOfTipoSolicitacao = CursorUtil.getColumnIndexOrThrow(_cursor, "TipoSolicitacao");
      final int _cursorIndexOfTrajetoAlterado = CursorUtil.getColumnIndexOrThrow(_cursor, "TrajetoAlterado");
      final int _cursorIndexOfOrigemCidadeIDOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemCidadeIDOriginal");
      final int _cursorIndexOfSolicitacaoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoEspera");
      final int _cursorIndexOfVersaoFinalizarOffLine = CursorUtil.getColumnIndexOrThrow(_cursor, "VersaoFinalizarOffLine");
      final int _cursorIndexOfOrigemLat = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemLat");
      final int _cursorIndexOfOrigemLon = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemLon");
      final int _cursorIndexOfGPSImpreciso = CursorUtil.getColumnIndexOrThrow(_cursor, "GPSImpreciso");
      final int _cursorIndexOfLatPrestadorAceitou = CursorUtil.getColumnIndexOrThrow(_cursor, "LatPrestadorAceitou");
      final int _cursorIndexOfLonPrestadorAceitou = CursorUtil.getColumnIndexOrThrow(_cursor, "LonPrestadorAceitou");
      final int _cursorIndexOfNomeContato = CursorUtil.getColumnIndexOrThrow(_cursor, "NomeContato");
      final int _cursorIndexOfDiferencaFusoServerApp = CursorUtil.getColumnIndexOrThrow(_cursor, "DiferencaFusoServerApp");
      final int _cursorIndexOfOrigemEndereco = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemEndereco");
      final int _cursorIndexOfOrigemObservacao = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemObservacao");
      final int _cursorIndexOfDataHoraAppInconsistente = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraAppInconsistente");
      final DbSolicitacao _result;
      // Reads only the first matching row. With no match the result is null, so callers must
      // handle a missing row.
      if (_cursor.moveToFirst()) {
        _result = new DbSolicitacao();
        _result.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
        _result.StatusSolicitacaoID = _cursor.getInt(_cursorIndexOfStatusSolicitacaoID);
        _result.ClienteID = _cursor.getLong(_cursorIndexOfClienteID);
        _result.ServicoID = _cursor.getLong(_cursorIndexOfServicoID);
        _result.ServicoItemID = _cursor.getLong(_cursorIndexOfServicoItemID);
        _result.DistanciaEstimada = _cursor.getDouble(_cursorIndexOfDistanciaEstimada);
        _result.DistanciaTotal = _cursor.getDouble(_cursorIndexOfDistanciaTotal);
        _result.TempoEstimado = _cursor.getDouble(_cursorIndexOfTempoEstimado);
        _result.TempoTotal = _cursor.getDouble(_cursorIndexOfTempoTotal);
        _result.PrestadorID = _cursor.getLong(_cursorIndexOfPrestadorID);
        // A NULL column becomes a null Long before conversion. Calling getLong on NULL would give
        // 0, which would then convert as a real timestamp.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDataHoraInicio)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDataHoraInicio);
        }
        // fromTimestamp receives null for a NULL column, so how a missing date ends up in the
        // field depends on DateConverter.
        _result.DataHoraInicio = DateConverter.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDataHoraFim)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDataHoraFim);
        }
        _result.DataHoraFim = DateConverter.fromTimestamp(_tmp_1);
        _result.CidadeID = _cursor.getLong(_cursorIndexOfCidadeID);
        _result.RegiaoID = _cursor.getLong(_cursorIndexOfRegiaoID);
        _result.MapsApiID = _cursor.getLong(_cursorIndexOfMapsApiID);
        _result.TipoSolicitacao = _cursor.getInt(_cursorIndexOfTipoSolicitacao);
        _result.TrajetoAlterado = _cursor.getInt(_cursorIndexOfTrajetoAlterado);
        _result.OrigemCidadeIDOriginal = _cursor.getLong(_cursorIndexOfOrigemCidadeIDOriginal);
        // Any nonzero integer reads back as true: 1 gives true, 0 gives false.
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSolicitacaoEspera);
        _result.SolicitacaoEspera = _tmp_2 != 0;
        // Each text column is checked for NULL first, so the field stays null when nothing was
        // stored, mirroring the bindNull branches on insert.
        if (_cursor.isNull(_cursorIndexOfVersaoFinalizarOffLine)) {
          _result.VersaoFinalizarOffLine = null;
        } else {
          _result.VersaoFinalizarOffLine = _cursor.getString(_cursorIndexOfVersaoFinalizarOffLine);
        }
        if (_cursor.isNull(_cursorIndexOfOrigemLat)) {
          _result.OrigemLat = null;
        } else {
          _result.OrigemLat = _cursor.getString(_cursorIndexOfOrigemLat);
        }
        if (_cursor.isNull(_cursorIndexOfOrigemLon)) {
          _result.OrigemLon = null;
        } else {
          _result.OrigemLon = _cursor.getString(_cursorIndexOfOrigemLon);
        }
        if (_cursor.isNull(_cursorIndexOfGPSImpreciso)) {
          _result.GPSImpreciso = null;
        } else {
          _result.GPSImpreciso = _cursor.getString(_cursorIndexOfGPSImpreciso);
        }
        if (_cursor.isNull(_cursorIndexOfLatPrestadorAceitou)) {
          _result.LatPrestadorAceitou = null;
        } else {
          _result.LatPrestadorAceitou = _cursor.getString(_cursorIndexOfLatPrestadorAceitou);
        }
        if (_cursor.isNull(_cursorIndexOfLonPrestadorAceitou)) {
          _result.LonPrestadorAceitou = null;
        } else {
          _result.LonPrestadorAceitou = _cursor.getString(_cursorIndexOfLonPrestadorAceitou);
        }
        if (_cursor.isNull(_cursorIndexOfNomeContato)) {
          _result.NomeContato = null;
        } else {
          _result.NomeContato = _cursor.getString(_cursorIndexOfNomeContato);
        }
        // Read as a long with no null check, matching the direct bindLong on insert.
        _result.DiferencaFusoServerApp = _cursor.getLong(_cursorIndexOfDiferencaFusoServerApp);
        if (_cursor.isNull(_cursorIndexOfOrigemEndereco)) {
          _result.OrigemEndereco = null;
        } else {
          _result.OrigemEndereco = _cursor.getString(_cursorIndexOfOrigemEndereco);
        }
        if (_cursor.isNull(_cursorIndexOfOrigemObservacao)) {
          _result.OrigemObservacao = null;
        } else {
          _result.OrigemObservacao = _cursor.getString(_cursorIndexOfOrigemObservacao);
        }
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDataHoraAppInconsistente);
        _result.DataHoraAppInconsistente = _tmp_3 != 0;
      } else {
        _result = null;
      }
      // Either the filled object or null when nothing matched.
      return _result;
    } finally {
      _cursor.close();
      // Cursor and pooled query are released on every path, even when a column lookup throws.
      _statement.release();
    }
  }

  @Override
  public List<DbSolicitacao> getFinalizadasOffline() {
    // Selects rows by whether VersaoFinalizarOffLine is set, not by ID. An insert that writes it
    // as null drops that row from this result on the next call.
    final String _sql = "SELECT * FROM Solicitacao WHERE VersaoFinalizarOffLine IS NOT NULL";
    // Zero bound arguments, because the filter is fixed in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based column lookup as getBySolicitacaoID, done once for the whole result set.
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      final int _cursorIndexOfStatusSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "StatusSolicitacaoID");
      final int _cursorIndexOfClienteID = CursorUtil.getColumnIndexOrThrow(_cursor, "ClienteID");
      final int _cursorIndexOfServicoID = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoID");
      final int _cursorIndexOfServicoItemID = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoItemID");
      final int _cursorIndexOfDistanciaEstimada = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaEstimada");
      final int _cursorIndexOfDistanciaTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaTotal");
      final int _cursorIndexOfTempoEstimado = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoEstimado");
      final int _cursorIndexOfTempoTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "TempoTotal");
      final int _cursorIndexOfPrestadorID = CursorUtil.getColumnIndexOrThrow(_cursor, "PrestadorID");
      final int _cursorIndexOfDataHoraInicio = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraInicio");
      final int _cursorIndexOfDataHoraFim = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraFim");
      final int _cursorIndexOfCidadeID = CursorUtil.getColumnIndexOrThrow(_cursor, "CidadeID");
      final int _cursorIndexOfRegiaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "RegiaoID");
      final int _cursorIndexOfMapsApiID = CursorUtil.getColumnIndexOrThrow(_cursor, "MapsApiID");
      final int _cursorIndexOfTipoSolicitacao = CursorUtil.getColumnIndexOrThrow(_cursor, "TipoSolicitacao");
      final int _cursorIndexOfTrajetoAlterado = CursorUtil.getColumnIndexOrThrow(_cursor, "TrajetoAlterado");
      final int _cursorIndexOfOrigemCidadeIDOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemCidadeIDOriginal");
      final int _cursorIndexOfSolicitacaoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoEspera");
      final int _cursorIndexOfVersaoFinalizarOffLine = CursorUtil.getColumnIndexOrThrow(_cursor, "VersaoFinalizarOffLine");
      final int _cursorIndexOfOrigemLat = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemLat");
      final int _cursorIndexOfOrigemLon = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemLon");
      final int _cursorIndexOfGPSImpreciso = CursorUtil.getColumnIndexOrThrow(_cursor, "GPSImpreciso");
      final int _cursorIndexOfLatPrestadorAceitou = CursorUtil.getColumnIndexOrThrow(_cursor, "LatPrestadorAceitou");
      final int _cursorIndexOfLonPrestadorAceitou = CursorUtil.getColumnIndexOrThrow(_cursor, "LonPrestadorAceitou");
      final int _cursorIndexOfNomeContato = CursorUtil.getColumnIndexOrThrow(_cursor, "NomeContato");
      final int _cursorIndexOfDiferencaFusoServerApp = CursorUtil.getColumnIndexOrThrow(_cursor, "DiferencaFusoServerApp");
      final int _cursorIndexOfOrigemEndereco = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemEndereco");
      final int _cursorIndexOfOrigemObservacao = CursorUtil.getColumnIndexOrThrow(_cursor, "OrigemObservacao");
      final int _cursorIndexOfDataHoraAppInconsistente = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraAppInconsistente");
      // Presized to the row count: four matching rows give capacity 4. With no match, an empty
      // list is returned, never null.
      final List<DbSolicitacao> _result = new ArrayList<DbSolicitacao>(_cursor.getCount());
      // Each row gets a new DbSolicitacao, filled with the same per-column rules as the single-row
      // lookup.
      while (_cursor.moveToNext()) {
        final DbSolicitacao _item;
        _item = new DbSolicitacao();
        _item.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
        _item.StatusSolicitacaoID = _cursor.getInt(_cursorIndexOfStatusSolicitacaoID);
        _item.ClienteID = _cursor.getLong(_cursorIndexOfClienteID);
        _item.ServicoID = _cursor.getLong(_cursorIndexOfServicoID);
        _item.ServicoItemID = _cursor.getLong(_cursorIndexOfServicoItemID);
        _item.DistanciaEstimada = _cursor.getDouble(_cursorIndexOfDistanciaEstimada);
        _item.DistanciaTotal = _cursor.getDouble(_cursorIndexOfDistanciaTotal);
        _item.TempoEstimado = _cursor.getDouble(_cursorIndexOfTempoEstimado);
        _item.TempoTotal = _cursor.getDouble(_cursorIndexOfTempoTotal);
        _item.PrestadorID = _cursor.getLong(_cursorIndexOfPrestadorID);
        // NULL dates become null Longs before conversion, so they are not read as 0.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDataHoraInicio)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDataHoraInicio);
        }
        _item.DataHoraInicio = DateConverter.fromTimestamp(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDataHoraFim)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDataHoraFim);
        }
        _item.DataHoraFim = DateConverter.fromTimestamp(_tmp_1);
        _item.CidadeID = _cursor.getLong(_cursorIndexOfCidadeID);
        _item.RegiaoID = _cursor.getLong(_cursorIndexOfRegiaoID);
        _item.MapsApiID = _cursor.getLong(_cursorIndexOfMapsApiID);
        _item.TipoSolicitacao = _cursor.getInt(_cursorIndexOfTipoSolicitacao);
        _item.TrajetoAlterado = _cursor.getInt(_cursorIndexOfTrajetoAlterado);
        _item.OrigemCidadeIDOriginal = _cursor.getLong(_cursorIndexOfOrigemCidadeIDOriginal);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSolicitacaoEspera);
        _item.SolicitacaoEspera = _tmp_2 != 0;
        // The WHERE clause guarantees a value in this column, but it goes through the same NULL
        // check as the other text columns.
        if (_cursor.isNull(_cursorIndexOfVersaoFinalizarOffLine)) {
          _item.VersaoFinalizarOffLine = null;
        } else {
          _item.VersaoFinalizarOffLine = _cursor.getString(_cursorIndexOfVersaoFinalizarOffLine);
        }
        if (_cursor.isNull(_cursorIndexOfOrigemLat)) {
          _item.OrigemLat = null;
        } else {
          _item.OrigemLat = _cursor.getString(_cursorIndexOfOrigemLat);
        }
        if (_cursor.isNull(_cursorIndexOfOrigemLon)) {
          _item.OrigemLon = null;
        } else {
          _item.OrigemLon = _cursor.getString(_cursorIndexOfOrigemLon);
        }
        if (_cursor.isNull(_cursorIndexOfGPSImpreciso)) {
          _item.GPSImpreciso = null;
        } else {
          _item.GPSImpreciso = _cursor.getString(_cursorIndexOfGPSImpreciso);
        }
        if (_cursor.isNull(_cursorIndexOfLatPrestadorAceitou)) {
          _item.LatPrestadorAceitou = null;
        } else {
          _item.LatPrestadorAceitou = _cursor.getString(_cursorIndexOfLatPrestadorAceitou);
        }
        if (_cursor.isNull(_cursorIndexOfLonPrestadorAceitou)) {
          _item.LonPrestadorAceitou = null;
        } else {
          _item.LonPrestadorAceitou = _cursor.getString(_cursorIndexOfLonPrestadorAceitou);
        }
        if (_cursor.isNull(_cursorIndexOfNomeContato)) {
          _item.NomeContato = null;
        } else {
          _item.NomeContato = _cursor.getString(_cursorIndexOfNomeContato);
        }
        // Read with no null check, as in the single-row lookup.
        _item.DiferencaFusoServerApp = _cursor.getLong(_cursorIndexOfDiferencaFusoServerApp);
        if (_cursor.isNull(_cursorIndexOfOrigemEndereco)) {
          _item.OrigemEndereco = null;
        } else {
          _item.OrigemEndereco = _cursor.getString(_cursorIndexOfOrigemEndereco);
        }
        if (_cursor.isNull(_cursorIndexOfOrigemObservacao)) {
          _item.OrigemObservacao = null;
        } else {
          _item.OrigemObservacao = _cursor.getString(_cursorIndexOfOrigemObservacao);
        }
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDataHoraAppInconsistente);
        _item.DataHoraAppInconsistente = _tmp_3 != 0;
        // Rows are added in cursor order. The SQL has no ORDER BY, so that order is whatever
        // SQLite returns.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Released on every path, including a failure partway through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared DELETE. The outer finally hands it back even if the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // The count of removed rows is ignored. Deleting an absent ID still commits.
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
    // Returns an empty list; DateConverter is used here only through static calls.
    return Collections.emptyList();
  }
}
