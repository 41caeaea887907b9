package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;

/**
 * Operações sobre várias tabelas de uma vez.
 */
@Dao
public interface HelperDao {
    /**
     * Apaga os dados de todas as solicitações; a fila WebApiRequest fica.
     */
    void deleteAllSolicitacoes();
}
