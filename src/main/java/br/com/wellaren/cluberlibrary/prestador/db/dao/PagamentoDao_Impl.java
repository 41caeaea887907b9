/*
 * Implements PagamentoDao, moving one payment record of 43 columns between a DbPagamento object
 * and the Pagamento table. The constructor prepares an insertion adapter, whose bind method writes
 * fields to numbered placeholders, and a shared delete statement. insert and deleteBySolicitacaoID
 * each wrap their write in a transaction, while getBySolicitacaoID reads back the first matching
 * row. The date column goes through DateConverter in both directions and the two boolean fields
 * are stored as integers. The write and read sides must therefore apply the same conversions in
 * the same column order.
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
import br.com.wellaren.cluberlibrary.prestador.db.table.DbPagamento;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PagamentoDao_Impl implements PagamentoDao {
  // The adapter, the delete statement and the query all share this field, so every method runs its
  // work on this one database.
  private final RoomDatabase __db;

  // Owns the INSERT OR REPLACE statement. A row that clashes on a unique key is removed and the
  // new one is written in its place.
  private final EntityInsertionAdapter<DbPagamento> __insertionAdapterOfDbPagamento;

  // Compiled once. acquire hands out the cached statement and release gives it back, so callers
  // must release in a finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySolicitacaoID;

  // Builds both writers once per instance. The adapter and the delete statement keep a reference
  // to __db and create their compiled statements when first acquired.
  public PagamentoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbPagamento = new EntityInsertionAdapter<DbPagamento>(__db) {
      // The column list and the 43 placeholders must stay the same length and order as the bind
      // calls below, because placeholder n takes the value bound at index n.
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `Pagamento` (`PagamentoID`,`SolicitacaoID`,`StatusPagamentoID`,`TipoPagamentoID`,`PrestadorID`,`Valor`,`DataHoraPagamento`,`ValorTempo`,`ValorDistancia`,`ValorDesconto`,`ValorRetiradaPassageiro`,`PrecoDistancia`,`PrecoTempo`,`PrecoBase`,`FatorPrecoBase`,`FatorPrecoDistancia`,`FatorPrecoTempo`,`FatorTarifaMinima`,`TarifaMinima`,`TaxaFixa`,`TaxaPorcentagem`,`ValorTaxaPorcentagem`,`PrecoParadaAdicional`,`ValorParadaAdicional`,`ValorCombinado`,`ValorFixoFaixaPrecoCidade`,`ValorAdicionalFaixaPrecoCidade`,`FatorValorFixoFaixaPrecoCidade`,`FatorValorAdicionalFaixaPrecoCidade`,`FatorTabelaDinamica`,`ValorEspera`,`FatorPrecoEspera`,`MultaEspera`,`PrecoEspera`,`SaldoPendente`,`ValorRetornoPagamento`,`ValorRetornoPrestador`,`SaldoParcial`,`ValorTarifaMinima`,`ValorTarifaMinimaDinamica`,`ValorBase`,`ValorSubtotal`,`TarifaMinimaAplicada`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills positions 1 to 43 from the entity's public fields. Ids bind as longs, money values,
      // prices and factors as doubles, the date through DateConverter, and the two booleans as 0
      // or 1.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DbPagamento entity) {
        statement.bindLong(1, entity.PagamentoID);
        statement.bindLong(2, entity.SolicitacaoID);
        statement.bindLong(3, entity.StatusPagamentoID);
        statement.bindLong(4, entity.TipoPagamentoID);
        statement.bindLong(5, entity.PrestadorID);
        statement.bindDouble(6, entity.Valor);
        // DataHoraPagamento is converted to a Long. When the converter gives null, the column gets
        // SQL NULL rather than a number, and the read side turns it back through the same
        // converter.
        final Long _tmp = DateConverter.dateToTimestamp(entity.DataHoraPagamento);
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        statement.bindDouble(8, entity.ValorTempo);
        statement.bindDouble(9, entity.ValorDistancia);
        statement.bindDouble(10, entity.ValorDesconto);
        statement.bindDouble(11, entity.ValorRetiradaPassageiro);
        statement.bindDouble(12, entity.PrecoDistancia);
        statement.bindDouble(13, entity.PrecoTempo);
        statement.bindDouble(14, entity.PrecoBase);
        statement.bindDouble(15, entity.FatorPrecoBase);
        statement.bindDouble(16, entity.FatorPrecoDistancia);
        statement.bindDouble(17, entity.FatorPrecoTempo);
        statement.bindDouble(18, entity.FatorTarifaMinima);
        statement.bindDouble(19, entity.TarifaMinima);
        statement.bindDouble(20, entity.TaxaFixa);
        statement.bindDouble(21, entity.TaxaPorcentagem);
        statement.bindDouble(22, entity.ValorTaxaPorcentagem);
        statement.bindDouble(23, entity.PrecoParadaAdicional);
        statement.bindDouble(24, entity.ValorParadaAdicional);
        // Booleans are stored as integers: true binds 1 and false binds 0. For example,
        // ValorCombinado true puts 1 in column 25.
        final int _tmp_1 = entity.ValorCombinado ? 1 : 0;
        statement.bindLong(25, _tmp_1);
        statement.bindDouble(26, entity.ValorFixoFaixaPrecoCidade);
        statement.bindDouble(27, entity.ValorAdicionalFaixaPrecoCidade);
        statement.bindDouble(28, entity.FatorValorFixoFaixaPrecoCidade);
        statement.bindDouble(29, entity.FatorValorAdicionalFaixaPrecoCidade);
        statement.bindDouble(30, entity.FatorTabelaDinamica);
        statement.bindDouble(31, entity.ValorEspera);
        statement.bindDouble(32, entity.FatorPrecoEspera);
        statement.bindDouble(33, entity.MultaEspera);
        statement.bindDouble(34, entity.PrecoEspera);
        statement.bindDouble(35, entity.SaldoPendente);
        statement.bindDouble(36, entity.ValorRetornoPagamento);
        statement.bindDouble(37, entity.ValorRetornoPrestador);
        statement.bindDouble(38, entity.SaldoParcial);
        statement.bindDouble(39, entity.ValorTarifaMinima);
        statement.bindDouble(40, entity.ValorTarifaMinimaDinamica);
        statement.bindDouble(41, entity.ValorBase);
        statement.bindDouble(42, entity.ValorSubtotal);
        // This is the last of the 43 positions. A column added to the list needs its own bind at
        // the matching index here and a matching read in getBySolicitacaoID.
        final int _tmp_2 = entity.TarifaMinimaAplicada ? 1 : 0;
        statement.bindLong(43, _tmp_2);
      }
    };
    // The delete uses the same SolicitacaoID column the select filters on, so after a delete,
    // getBySolicitacaoID for that id returns null.
    this.__preparedStmtOfDeleteBySolicitacaoID = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM Pagamento WHERE SolicitacaoID = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DbPagamento obj) {
    // Fails fast if called inside a suspending transaction, which these blocking begin and end
    // calls do not take part in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single record is written in its own transaction. If the insert throws, endTransaction
      // rolls it back and the exception reaches the caller.
      __insertionAdapterOfDbPagamento.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the payment for one SolicitacaoID by running the select, resolving every column index,
  // and copying the first row field by field into a new DbPagamento.
  @Override
  public DbPagamento getBySolicitacaoID(final long solicitacaoID) {
    final String _sql = "SELECT * FROM Pagamento WHERE SolicitacaoID = ?";
    // Pooled query object holding one argument. It is released in the finally after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, solicitacaoID);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copied one, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All 43 indexes are resolved by name before reading. If the table lacks any listed column,
      // getColumnIndexOrThrow throws and no object is built.
      final int _cursorIndexOfPagamentoID = CursorUtil.getColumnIndexOrThrow(_cursor, "PagamentoID");
      final int _cursorIndexOfSolicitacaoID = CursorUtil.getColumnIndexOrThrow(_cursor, "SolicitacaoID");
      final int _cursorIndexOfStatusPagamentoID = CursorUtil.getColumnIndexOrThrow(_cursor, "StatusPagamentoID");
      final int _cursorIndexOfTipoPagamentoID = CursorUtil.getColumnIndexOrThrow(_cursor, "TipoPagamentoID");
      final int _cursorIndexOfPrestadorID = CursorUtil.getColumnIndexOrThrow(_cursor, "PrestadorID");
      final int _cursorIndexOfValor = CursorUtil.getColumnIndexOrThrow(_cursor, "Valor");
      final int _cursorIndexOfDataHoraPagamento = CursorUtil.getColumnIndexOrThrow(_cursor, "DataHoraPagamento");
      final int _cursorIndexOfValorTempo = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorTempo");
      final int _cursorIndexOfValorDistancia = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorDistancia");
      final int _cursorIndexOfValorDesconto = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorDesconto");
      final int _cursorIndexOfValorRetiradaPassageiro = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorRetiradaPassageiro");
      final int _cursorIndexOfPrecoDistancia = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoDistancia");
      final int _cursorIndexOfPrecoTempo = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoTempo");
      final int _cursorIndexOfPrecoBase = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoBase");
      final int _cursorIndexOfFatorPrecoBase = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorPrecoBase");
      final int _cursorIndexOfFatorPrecoDistancia = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorPrecoDistancia");
      final int _cursorIndexOfFatorPrecoTempo = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorPrecoTempo");
      final int _cursorIndexOfFatorTarifaMinima = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorTarifaMinima");
      final int _cursorIndexOfTarifaMinima = CursorUtil.getColumnIndexOrThrow(_cursor, "TarifaMinima");
      final int _cursorIndexOfTaxaFixa = CursorUtil.getColumnIndexOrThrow(_cursor, "TaxaFixa");
      final int _cursorIndexOfTaxaPorcentagem = CursorUtil.getColumnIndexOrThrow(_cursor, "TaxaPorcentagem");
      final int _cursorIndexOfValorTaxaPorcentagem = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorTaxaPorcentagem");
      final int _cursorIndexOfPrecoParadaAdicional = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoParadaAdicional");
      final int _cursorIndexOfValorParadaAdicional = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorParadaAdicional");
      final int _cursorIndexOfValorCombinado = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorCombinado");
      final int _cursorIndexOfValorFixoFaixaPrecoCidade = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorFixoFaixaPrecoCidade");
      final int _cursorIndexOfValorAdicionalFaixaPrecoCidade = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorAdicionalFaixaPrecoCidade");
      final int _cursorIndexOfFatorValorFixoFaixaPrecoCidade = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorValorFixoFaixaPrecoCidade");
      final int _cursorIndexOfFatorValorAdicionalFaixaPrecoCidade = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorValorAdicionalFaixaPrecoCidade");
      final int _cursorIndexOfFatorTabelaDinamica = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorTabelaDinamica");
      final int _cursorIndexOfValorEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorEspera");
      final int _cursorIndexOfFatorPrecoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "FatorPrecoEspera");
      final int _cursorIndexOfMultaEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "MultaEspera");
      final int _cursorIndexOfPrecoEspera = CursorUtil.getColumnIndexOrThrow(_cursor, "PrecoEspera");
      final int _cursorIndexOfSaldoPendente = CursorUtil.getColumnIndexOrThrow(_cursor, "SaldoPendente");
      final int _cursorIndexOfValorRetornoPagamento = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorRetornoPagamento");
      final int _cursorIndexOfValorRetornoPrestador = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorRetornoPrestador");
      final int _cursorIndexOfSaldoParcial = CursorUtil.getColumnIndexOrThrow(_cursor, "SaldoParcial");
      final int _cursorIndexOfValorTarifaMinima = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorTarifaMinima");
      final int _cursorIndexOfValorTarifaMinimaDinamica = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorTarifaMinimaDinamica");
      final int _cursorIndexOfValorBase = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorBase");
      final int _cursorIndexOfValorSubtotal = CursorUtil.getColumnIndexOrThrow(_cursor, "ValorSubtotal");
      final int _cursorIndexOfTarifaMinimaAplicada = CursorUtil.getColumnIndexOrThrow(_cursor, "TarifaMinimaAplicada");
      final DbPagamento _result;
      // Only the first row is read. With no ORDER BY, if several payments share a SolicitacaoID,
      // the one returned is whichever SQLite yields first. An empty result leaves _result null.
      if (_cursor.moveToFirst()) {
        _result = new DbPagamento();
        _result.PagamentoID = _cursor.getLong(_cursorIndexOfPagamentoID);
        _result.SolicitacaoID = _cursor.getLong(_cursorIndexOfSolicitacaoID);
        _result.StatusPagamentoID = _cursor.getLong(_cursorIndexOfStatusPagamentoID);
        _result.TipoPagamentoID = _cursor.getLong(_cursorIndexOfTipoPagamentoID);
        _result.PrestadorID = _cursor.getLong(_cursorIndexOfPrestadorID);
        _result.Valor = _cursor.getDouble(_cursorIndexOfValor);
        final Long _tmp;
        // A NULL timestamp is passed as null to the converter instead of being read with getLong,
        // mirroring the bindNull on the write side.
        if (_cursor.isNull(_cursorIndexOfDataHoraPagamento)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDataHoraPagamento);
        }
        // Conversion back to a date is left to DateConverter, which receives null when the column
        // was NULL.
        _result.DataHoraPagamento = DateConverter.fromTimestamp(_tmp);
        _result.ValorTempo = _cursor.getDouble(_cursorIndexOfValorTempo);
        _result.ValorDistancia = _cursor.getDouble(_cursorIndexOfValorDistancia);
        _result.ValorDesconto = _cursor.getDouble(_cursorIndexOfValorDesconto);
        _result.ValorRetiradaPassageiro = _cursor.getDouble(_cursorIndexOfValorRetiradaPassageiro);
        _result.PrecoDistancia = _cursor.getDouble(_cursorIndexOfPrecoDistancia);
        _result.PrecoTempo = _cursor.getDouble(_cursorIndexOfPrecoTempo);
        _result.PrecoBase = _cursor.getDouble(_cursorIndexOfPrecoBase);
        _result.FatorPrecoBase = _cursor.getDouble(_cursorIndexOfFatorPrecoBase);
        _result.FatorPrecoDistancia = _cursor.getDouble(_cursorIndexOfFatorPrecoDistancia);
        _result.FatorPrecoTempo = _cursor.getDouble(_cursorIndexOfFatorPrecoTempo);
        _result.FatorTarifaMinima = _cursor.getDouble(_cursorIndexOfFatorTarifaMinima);
        _result.TarifaMinima = _cursor.getDouble(_cursorIndexOfTarifaMinima);
        _result.TaxaFixa = _cursor.getDouble(_cursorIndexOfTaxaFixa);
        _result.TaxaPorcentagem = _cursor.getDouble(_cursorIndexOfTaxaPorcentagem);
        _result.ValorTaxaPorcentagem = _cursor.getDouble(_cursorIndexOfValorTaxaPorcentagem);
        _result.PrecoParadaAdicional = _cursor.getDouble(_cursorIndexOfPrecoParadaAdicional);
        _result.ValorParadaAdicional = _cursor.getDouble(_cursorIndexOfValorParadaAdicional);
        final int _tmp_1;
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false. A row holding
        // 2 would also read as true.
        _tmp_1 = _cursor.getInt(_cursorIndexOfValorCombinado);
        _result.ValorCombinado = _tmp_1 != 0;
        _result.ValorFixoFaixaPrecoCidade = _cursor.getDouble(_cursorIndexOfValorFixoFaixaPrecoCidade);
        _result.ValorAdicionalFaixaPrecoCidade = _cursor.getDouble(_cursorIndexOfValorAdicionalFaixaPrecoCidade);
        _result.FatorValorFixoFaixaPrecoCidade = _cursor.getDouble(_cursorIndexOfFatorValorFixoFaixaPrecoCidade);
        _result.FatorValorAdicionalFaixaPrecoCidade = _cursor.getDouble(_cursorIndexOfFatorValorAdicionalFaixaPrecoCidade);
        _result.FatorTabelaDinamica = _cursor.getDouble(_cursorIndexOfFatorTabelaDinamica);
        _result.ValorEspera = _cursor.getDouble(_cursorIndexOfValorEspera);
        _result.FatorPrecoEspera = _cursor.getDouble(_cursorIndexOfFatorPrecoEspera);
        _result.MultaEspera = _cursor.getDouble(_cursorIndexOfMultaEspera);
        _result.PrecoEspera = _cursor.getDouble(_cursorIndexOfPrecoEspera);
        _result.SaldoPendente = _cursor.getDouble(_cursorIndexOfSaldoPendente);
        _result.ValorRetornoPagamento = _cursor.getDouble(_cursorIndexOfValorRetornoPagamento);
        _result.ValorRetornoPrestador = _cursor.getDouble(_cursorIndexOfValorRetornoPrestador);
        _result.SaldoParcial = _cursor.getDouble(_cursorIndexOfSaldoParcial);
        _result.ValorTarifaMinima = _cursor.getDouble(_cursorIndexOfValorTarifaMinima);
        _result.ValorTarifaMinimaDinamica = _cursor.getDouble(_cursorIndexOfValorTarifaMinimaDinamica);
        _result.ValorBase = _cursor.getDouble(_cursorIndexOfValorBase);
        _result.ValorSubtotal = _cursor.getDouble(_cursorIndexOfValorSubtotal);
        final int _tmp_2;
        // TarifaMinimaAplicada follows the same rule: the integer 0 means false and anything else
        // means true.
        _tmp_2 = _cursor.getInt(_cursorIndexOfTarifaMinimaAplicada);
        _result.TarifaMinimaAplicada = _tmp_2 != 0;
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns both resources even when a read
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySolicitacaoID(final long solicitacaoID) {
    // Checked before acquiring the statement, so a call from a suspending transaction fails
    // without taking the shared statement.
    __db.assertNotSuspendingTransaction();
    // The pooled delete statement is bound before the transaction starts. The outer finally
    // releases it whether the delete commits or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySolicitacaoID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, solicitacaoID);
    try {
      __db.beginTransaction();
      try {
        // Removes every Pagamento row with that SolicitacaoID, not just one. If none match, the
        // transaction still commits with nothing changed.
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
    // The list is empty because DateConverter is called through static methods, so no converter
    // instance has to be supplied to this class.
    return Collections.emptyList();
  }
}
