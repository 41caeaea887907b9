/*
 * Room type converters that store a Date as its epoch milliseconds and read it back. Null maps to
 * null both ways, so an empty column stays empty and never becomes the epoch.
 */
package br.com.wellaren.cluberlibrary.prestador.db;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Datas das tabelas locais: guardadas como milissegundos (INTEGER), null quando não há data.
 */
public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
