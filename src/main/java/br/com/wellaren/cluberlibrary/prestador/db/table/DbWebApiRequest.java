/*
 * Room entity for a stored web API request: the HTTP method as an int code, the URL, the
 * parameters packed into one string, a tag, and the authentication and retry flags.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela WebApiRequest do banco local: requisição ao web API guardada.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "WebApiRequest")
public class DbWebApiRequest {
    @PrimaryKey(autoGenerate = true)
    public long webApiRequestId;
    public int method;
    public String url;
    public String params;
    public String tag;
    public boolean authenticate;
    public boolean retry;
}
