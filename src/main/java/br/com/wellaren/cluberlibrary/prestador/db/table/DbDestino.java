/*
 * Maps one Destino row, keyed by a caller-supplied DestinoID and tied to its solicitation by
 * SolicitacaoID. The distance and time values are doubles. The boolean flags are stored as
 * integers, since SQLite has no boolean type.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Tabela Destino do banco local: parada (destino) de uma solicitação.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "Destino")
public class DbDestino {
    @PrimaryKey
    public long DestinoID;
    public String Lat;
    public String Lon;
    public long SolicitacaoID;
    public int Sequencia;
    public boolean Chegou;
    public long CidadeID;
    public long RegiaoID;
    public long MapsApiID;
    public double DistanciaEstimada;
    public double DistanciaTotal;
    public double TempoEstimado;
    public double TempoTotal;
    /**
     * Date is not an SQLite column type, so storing this field needs a type converter registered
     * on the database.
     */
    public Date DataHoraChegada;
    public double TempoEspera;
    public double PesoTaxado;
    public boolean InformarDestinoDepois;
    public boolean SolicitacaoEspera;
    public int Flag;
    public String VersaoFinalizarOffLine;
    public boolean DestinoRetorno;
    public String LatOriginal;
    public String LonOriginal;
    public long DiferencaFusoServerApp;
    public String DestinoEndereco;
    public String Observacao;
}
