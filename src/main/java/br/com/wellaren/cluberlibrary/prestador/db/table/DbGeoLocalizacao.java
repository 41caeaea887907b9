/*
 * Room entity for one recorded GPS point of the provider, with the coordinates kept as text and
 * the accuracy, speed and time as doubles.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Tabela GeoLocalizacao do banco local: ponto de GPS do prestador.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "GeoLocalizacao")
public class DbGeoLocalizacao {
    /**
     * Left at 0, Room assigns a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public long GeoLocalizacaoID;
    public long PrestadorID;
    public String Latitude;
    public String Longitude;
    public double Precisao;
    public double Velocidade;
    public double Tempo;
    /**
     * These are boxed so a point can carry no request or destination (null), unlike the primitive
     * IDs, which default to 0.
     */
    public Long SolicitacaoID;
    public Long DestinoID;
    public String SeguroPeriodID;
    public int Index;
    public int Flag;
    public Date DataHora;
}
