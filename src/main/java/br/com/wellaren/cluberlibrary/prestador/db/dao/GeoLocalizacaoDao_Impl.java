/*
 * Implements the empty GeoLocalizacaoDao. It only keeps the RoomDatabase it is given, offers no
 * queries and needs no type converters.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GeoLocalizacaoDao_Impl implements GeoLocalizacaoDao {
  private final RoomDatabase __db;

  public GeoLocalizacaoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
