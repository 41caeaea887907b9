package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;

/**
 * Tabela GeoLocalizacao; nenhuma consulta é usada ainda.
 */
@Dao
public interface GeoLocalizacaoDao {
}
