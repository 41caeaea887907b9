/*
 * Declares a stored list of web API requests: entries are added one by one, read back in ascending
 * webApiRequestId order, and removed by primary key.
 */
package br.com.wellaren.cluberlibrary.prestador.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbWebApiRequest;

import java.util.List;

@Dao
public interface WebApiRequestDao {
    /**
     * Without a conflict strategy, a duplicate primary key makes the insert fail.
     */
    @Insert
    void insert(DbWebApiRequest obj);

    @Query("SELECT * FROM WebApiRequest ORDER BY webApiRequestId")
    List<DbWebApiRequest> getAll();

    @Delete
    void delete(DbWebApiRequest obj);
}
