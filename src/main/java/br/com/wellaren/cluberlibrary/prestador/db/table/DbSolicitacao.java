/*
 * Room entity for a request (trip) in progress, keyed by SolicitacaoID, the ID the other local
 * tables use to point at it. It mixes the estimated and the actual distance and time, start and
 * end Dates, the origin given as text coordinates and an address, and the provider's position when
 * the request was accepted.
 */
package br.com.wellaren.cluberlibrary.prestador.db.table;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Tabela Solicitacao do banco local: solicitação (viagem) em andamento.
 * Os nomes dos campos são os das colunas e das chaves JSON do web API.
 */
@Entity(tableName = "Solicitacao")
public class DbSolicitacao {
    @PrimaryKey
    public long SolicitacaoID;
    /**
     * The status and the two type fields are int codes, while the entity IDs are longs.
     */
    public int StatusSolicitacaoID;
    public long ClienteID;
    public long ServicoID;
    public long ServicoItemID;
    public double DistanciaEstimada;
    public double DistanciaTotal;
    public double TempoEstimado;
    public double TempoTotal;
    public long PrestadorID;
    public Date DataHoraInicio;
    public Date DataHoraFim;
    public long CidadeID;
    public long RegiaoID;
    public long MapsApiID;
    public int TipoSolicitacao;
    public int TrajetoAlterado;
    public long OrigemCidadeIDOriginal;
    public boolean SolicitacaoEspera;
    public String VersaoFinalizarOffLine;
    /**
     * The coordinates are text, as in DbGeoLocalizacao, so any math on them needs parsing first.
     */
    public String OrigemLat;
    public String OrigemLon;
    public String GPSImpreciso;
    public String LatPrestadorAceitou;
    public String LonPrestadorAceitou;
    public String NomeContato;
    public long DiferencaFusoServerApp;
    public String OrigemEndereco;
    public String OrigemObservacao;
    public boolean DataHoraAppInconsistente;
}
