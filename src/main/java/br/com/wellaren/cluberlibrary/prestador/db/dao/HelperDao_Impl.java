/*
 * Implements HelperDao by clearing eleven tables with plain DELETE statements inside one
 * transaction on the shared RoomDatabase.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HelperDao_Impl implements HelperDao {
  private final RoomDatabase __db;

  public HelperDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void deleteAllSolicitacoes() {
    __db.assertNotSuspendingTransaction();
    // The statements run on the writable handle of the same open helper, so they join the
    // transaction begun on __db just below.
    final SupportSQLiteDatabase _db = __db.getOpenHelper().getWritableDatabase();
    __db.beginTransaction();
    try {
      _db.execSQL("DELETE FROM `Destino`");
      _db.execSQL("DELETE FROM `FaixaPreco`");
      _db.execSQL("DELETE FROM `FaixaPrecoCidade`");
      _db.execSQL("DELETE FROM `GeoLocalizacao`");
      _db.execSQL("DELETE FROM `Pagamento`");
      _db.execSQL("DELETE FROM `Promocao`");
      _db.execSQL("DELETE FROM `ServicoItem`");
      _db.execSQL("DELETE FROM `Solicitacao`");
      _db.execSQL("DELETE FROM `SolicitacaoEspera`");
      _db.execSQL("DELETE FROM `Cliente`");
      _db.execSQL("DELETE FROM `TipoPagamento`");
      // Reached only if all eleven deletes succeed. If one throws, endTransaction rolls back every
      // table, so the clear is all-or-nothing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
