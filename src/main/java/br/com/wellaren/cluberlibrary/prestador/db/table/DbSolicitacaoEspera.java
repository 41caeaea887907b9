/*
 * Room entity for one wait (pause) recorded in a request, with its time, destination and a resume
 * flag, keyed by SolicitacaoEsperaID and linked to the request by SolicitacaoID.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Tabela SolicitacaoEspera do banco local: pausa (espera) registrada numa solicitação.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "SolicitacaoEspera")
public class DbSolicitacaoEspera {
    @PrimaryKey
    public long SolicitacaoEsperaID;
    public long SolicitacaoID;
    public boolean Retoma;
    public long DestinoID;
    public double TempoEspera;
}
