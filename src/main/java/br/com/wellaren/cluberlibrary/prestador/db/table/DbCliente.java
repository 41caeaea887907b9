/*
 * Maps one Cliente row. ClienteID is a caller-supplied primary key, not an automatic one, and
 * SolicitacaoID ties the client to its solicitation.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela Cliente do banco local: cliente da solicitação.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "Cliente")
public class DbCliente {
    @PrimaryKey
    public long ClienteID;
    public String ClienteNome;
    public String Celular;
    public String Foto;
    public double NotaMedia;
    public int ClienteViagensRealizadas;
    public long SolicitacaoID;
}
