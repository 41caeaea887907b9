/*
 * Carries out ServicoItemDao on a RoomDatabase, moving a DbServicoItem's 25 fields between Java
 * and the ServicoItem table. The constructor prepares an insertion adapter and a shared DELETE
 * statement once. insert and deleteBySolicitacaoID each wrap their statement in a transaction, so
 * a failure rolls back. getBySolicitacaoID fills at most one object, from the first matching row.
 * Booleans are stored as 0/1 integers, and ServicoNome is the only column whose null is handled.
 * The column order in the INSERT text must match the bind indexes.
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

import br.com.wellaren.cluberlibrary.prestador.db.table.DbServicoItem;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServicoItemDao_Impl implements ServicoItemDao {
  // Database through which every statement and transaction of this DAO runs.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbServicoItem> __insertionAdapterOfDbServicoItem;

  // Compiled DELETE reused while free. If it is already borrowed, Room compiles a fresh one rather
  // than sharing it between callers.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  public ServicoItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds one DbServicoItem per insert. The 25 placeholders in createQuery map position by
    // position to the bind indexes below. Adding or reordering a column means changing the column
    // list, the placeholders and the bind calls together.
    this.__insertionAdapterOfDbServicoItem = new EntityInsertionAdapter<DbServicoItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a clash on a key or unique constraint deletes the old row and writes
        // this one, matching the REPLACE strategy declared on insert.
        return "INSERT OR REPLACE INTO `ServicoItem` (`ServicoItemID`,`ServicoID`,`ServicoNome`,`CobrarRetornoPrestador`,`DistanciaRetornoPrestador`,`PorcentagemRetornoPrestador`,`PrecoPreCalculado`,`ToleranciaDistancia`,`ToleranciaTempo`,`RecalcularValorMenor`,`ToleranciaEspera`,`MultaEspera`,`PrecoEspera`,`FatorPrecoEspera`,`PrecoParadaAdicional`,`ExibeEndereco`,`PrecoKMRetornoPagamento`,`ValorFixoRetornoPagamento`,`FaixaPrecoSegmento`,`DistanciaFinalizarSolicitacao`,`RecalcularRetiradaPassageiro`,`CobrarRetiradaPassageiro`,`DistanciaRetiradaPassageiro`,`ValorKmRetiradaPassageiro`,`SolicitacaoID`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbServicoItem entity) {
        statement.bindLong(1, entity.ServicoItemID);
        statement.bindLong(2, entity.ServicoID);
        // ServicoNome is a reference field and may be null, so it is bound as SQL NULL; bindString
        // does not accept null.
        if (entity.ServicoNome == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.ServicoNome);
        }
        // SQLite has no boolean type, so each flag is turned into 1 or 0. For example,
        // CobrarRetornoPrestador true is stored as 1.
        final int _tmp = entity.CobrarRetornoPrestador ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindDouble(5, entity.DistanciaRetornoPrestador);
        statement.bindDouble(6, entity.PorcentagemRetornoPrestador);
        final int _tmp_1 = entity.PrecoPreCalculado ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindDouble(8, entity.ToleranciaDistancia);
        statement.bindDouble(9, entity.ToleranciaTempo);
        final int _tmp_2 = entity.RecalcularValorMenor ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        statement.bindLong(11, entity.ToleranciaEspera);
        statement.bindDouble(12, entity.MultaEspera);
        statement.bindDouble(13, entity.PrecoEspera);
        statement.bindDouble(14, entity.FatorPrecoEspera);
        statement.bindDouble(15, entity.PrecoParadaAdicional);
        final int _tmp_3 = entity.ExibeEndereco ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        statement.bindDouble(17, entity.PrecoKMRetornoPagamento);
        statement.bindDouble(18, entity.ValorFixoRetornoPagamento);
        statement.bindLong(19, entity.FaixaPrecoSegmento);
        statement.bindDouble(20, entity.DistanciaFinalizarSolicitacao);
        final int _tmp_4 = entity.RecalcularRetiradaPassageiro ? 1 : 0;
        statement.bindLong(21, _tmp_4);
        final int _tmp_5 = entity.CobrarRetiradaPassageiro ? 1 : 0;
        statement.bindLong(22, _tmp_5);
        statement.bindDouble(23, entity.DistanciaRetiradaPassageiro);
        statement.bindDouble(24, entity.ValorKmRetiradaPassageiro);
        statement.bindLong(25, entity.SolicitacaoID);
      }
    };
    // Deletes by SolicitacaoID rather than by the item's own ID, so every ServicoItem row with
    // that SolicitacaoID is removed.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ServicoItem WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbServicoItem obj) {
    // Room's guard that throws rather than run this blocking write alongside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Even a single-row insert runs in its own transaction. It commits only if
    // setTransactionSuccessful is reached; if the adapter throws, endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbServicoItem.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DbServicoItem getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM ServicoItem WHERE SolicitacaoID = ?";
    // Pooled query with one bound argument. It is released in the finally block after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly, without being copied into memory, and has no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 25 column positions are resolved by name before any row is read. If the table lacks
      // one of them, the lookup throws.
      final int _cursorIndexOfServicoItemID = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoItemID");
      final int _cursorIndexOfServicoID = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoID");
      final int _cursorIndexOfServicoNome = CursorUtil.getColumnIndexOrThrow(_cursor, "ServicoNome");
      final int _cursorIndexOfCobrarRetornoPrestador = CursorUtil.getColumnIndexOrThrow(_cursor, "CobrarRetornoPrestador");
      final int _cursorIndexOfDistanciaRetornoPrestador = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaRetornoPrestador");
      final int _cursorIndexOfPorcentagemRetornoPrestador = CursorUtil.getColumnIndexOrThrow(_cursor, "PorcentagemRetornoPrestador");
      final int _cursorIndexOfPrecoPreCalculado = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoPreCalculado");
      final int _cursorIndexOfToleranciaDistancia = CursorUtil.getColumnIndexOrThrow(_cursor, "ToleranciaDistancia");
      final int _cursorIndexOfToleranciaTempo = CursorUtil.getColumnIndexOrThrow(_cursor, "ToleranciaTempo");
      final int _cursorIndexOfRecalcularValorMenor = CursorUtil.getColumnIndexOrThrow(_cursor, "RecalcularValorMenor");
      final int _cursorIndexOfToleranciaEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "ToleranciaEspera");
      final int _cursorIndexOfMultaEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "MultaEspera");
      final int _cursorIndexOfPrecoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoEspera");
      final int _cursorIndexOfFatorPrecoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorPrecoEspera");
      final int _cursorIndexOfPrecoParadaAdicional = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoParadaAdicional");
      final int _cursorIndexOfExibeEndereco = CursorUtil.getColumnIndexOrThrow(_cursor, "ExibeEndereco");
      final int _cursorIndexOfPrecoKMRetornoPagamento = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoKMRetornoPagamento");
      final int _cursorIndexOfValorFixoRetornoPagamento = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorFixoRetornoPagamento");
      final int _cursorIndexOfFaixaPrecoSegmento = CursorUtil.getColumnIndexOrThrow(_cursor, "FaixaPrecoSegmento");
      final int _cursorIndexOfDistanciaFinalizarSolicitacao = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaFinalizarSolicitacao");
      final int _cursorIndexOfRecalcularRetiradaPassageiro = CursorUtil.getColumnIndexOrThrow(_cursor, "RecalcularRetiradaPassageiro");
      final int _cursorIndexOfCobrarRetiradaPassageiro = CursorUtil.getColumnIndexOrThrow(_cursor, "CobrarRetiradaPassageiro");
      final int _cursorIndexOfDistanciaRetiradaPassageiro = CursorUtil.getColumnIndexOrThrow(_cursor, "DistanciaRetiradaPassageiro");
      final int _cursorIndexOfValorKmRetiradaPassageiro = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorKmRetiradaPassageiro");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      final DbServicoItem _result;
      // Only the first matching row is read. If several rows share this SolicitacaoID, the rest
      // are ignored; with none, the method returns null, so callers must check for it.
      if (_cursor.moveToFirst()) {
        _result = new DbServicoItem();
        _result.ServicoItemID = _cursor.getLong(_cursorIndexOfServicoItemID);
        _result.ServicoID = _cursor.getLong(_cursorIndexOfServicoID);
        // A NULL name column stays a null field, mirroring the bindNull branch on insert.
        if (_cursor.isNull(_cursorIndexOfServicoNome)) {
          _result.ServicoNome = null;
        } else {
          _result.ServicoNome = _cursor.getString(_cursorIndexOfServicoNome);
        }
        final int _tmp;
        // Any nonzero integer reads back as true: 1 or 2 give true, 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfCobrarRetornoPrestador);
        _result.CobrarRetornoPrestador = _tmp != 0;
        _result.DistanciaRetornoPrestador = _cursor.getDouble(_cursorIndexOfDistanciaRetornoPrestador);
        _result.PorcentagemRetornoPrestador = _cursor.getDouble(_cursorIndexOfPorcentagemRetornoPrestador);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfPrecoPreCalculado);
        _result.PrecoPreCalculado = _tmp_1 != 0;
        _result.ToleranciaDistancia = _cursor.getDouble(_cursorIndexOfToleranciaDistancia);
        _result.ToleranciaTempo = _cursor.getDouble(_cursorIndexOfToleranciaTempo);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRecalcularValorMenor);
        _result.RecalcularValorMenor = _tmp_2 != 0;
        // ToleranciaEspera, and FaixaPrecoSegmento below, are read with getInt. This matches their
        // integer binding on insert, unlike the neighbouring settings, which are doubles.
        _result.ToleranciaEspera = _cursor.getInt(_cursorIndexOfToleranciaEspera);
        _result.MultaEspera = _cursor.getDouble(_cursorIndexOfMultaEspera);
        _result.PrecoEspera = _cursor.getDouble(_cursorIndexOfPrecoEspera);
        _result.FatorPrecoEspera = _cursor.getDouble(_cursorIndexOfFatorPrecoEspera);
        _result.PrecoParadaAdicional = _cursor.getDouble(_cursorIndexOfPrecoParadaAdicional);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfExibeEndereco);
        _result.ExibeEndereco = _tmp_3 != 0;
        _result.PrecoKMRetornoPagamento = _cursor.getDouble(_cursorIndexOfPrecoKMRetornoPagamento);
        _result.ValorFixoRetornoPagamento = _cursor.getDouble(_cursorIndexOfValorFixoRetornoPagamento);
        _result.FaixaPrecoSegmento = _cursor.getInt(_cursorIndexOfFaixaPrecoSegmento);
        _result.DistanciaFinalizarSolicitacao = _cursor.getDouble(_cursorIndexOfDistanciaFinalizarSolicitacao);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfRecalcularRetiradaPassageiro);
        _result.RecalcularRetiradaPassageiro = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfCobrarRetiradaPassageiro);
        _result.CobrarRetiradaPassageiro = _tmp_5 != 0;
        _result.DistanciaRetiradaPassageiro = _cursor.getDouble(_cursorIndexOfDistanciaRetiradaPassageiro);
        _result.ValorKmRetiradaPassageiro = _cursor.getDouble(_cursorIndexOfValorKmRetiradaPassageiro);
        // SolicitacaoID is read back too, so the returned object carries the value it was looked
        // up by.
        _result.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled query are released on every path, including a column-lookup failure or a
      // null result.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared DELETE. The outer finally returns it even if the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // The count of removed rows is ignored. A SolicitacaoID with no item deletes nothing and
        // still commits.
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
    // Empty list: no converter classes are needed, because every field maps to a plain SQLite
    // type.
    return Collections.emptyList();
  }
}
