/*
 * Defines a Room database of twelve SQLite tables and exposes thirteen DAO objects that are built
 * lazily. When the framework asks for an open helper, a RoomOpenHelper delegate creates the
 * tables, drops them on a destructive migration, records the open database and checks that every
 * table still has exactly the expected columns. An invalidation tracker watches the same twelve
 * table names, so query observers learn of writes. clearAllTables empties every table inside one
 * transaction, then checkpoints the write-ahead log and vacuums the file. Each DAO accessor builds
 * its implementation once per database instance, using double-checked locking over a volatile
 * field.
 */
package br.com.wellaren.cluberlibrary.prestador.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import br.com.wellaren.cluberlibrary.prestador.db.dao.ClienteDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.ClienteDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.DestinoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.DestinoDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.FaixaPrecoCidadeDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.FaixaPrecoCidadeDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.FaixaPrecoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.FaixaPrecoDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.GeoLocalizacaoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.GeoLocalizacaoDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.HelperDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.HelperDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.PagamentoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.PagamentoDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.PromocaoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.PromocaoDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.ServicoItemDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.ServicoItemDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.SolicitacaoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.SolicitacaoDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.SolicitacaoEsperaDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.SolicitacaoEsperaDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.TipoPagamentoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.TipoPagamentoDao_Impl;
import br.com.wellaren.cluberlibrary.prestador.db.dao.WebApiRequestDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.WebApiRequestDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is final, so the table set, the schema checks and the DAO wiring can change only in
 * this file and not through a subclass.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  // Holds the HelperDao once it is built. It stays null until helperDao() is first called.
  // Volatile, so a thread that reads it as non-null outside the lock also sees a fully constructed
  // object.
  private volatile HelperDao _helperDao;

  // Cache for geoLocalizacaoDao(). It is written once, under the lock on this database object, and
  // read without locking afterwards.
  private volatile GeoLocalizacaoDao _geoLocalizacaoDao;

  // Cache for solicitacaoDao(). Volatile for the same unlocked fast-path read used by every
  // accessor below.
  private volatile SolicitacaoDao _solicitacaoDao;

  // Cache for servicoItemDao(). It is null until first requested and is then kept for the life of
  // this database object.
  private volatile ServicoItemDao _servicoItemDao;

  // Cache for pagamentoDao(). Volatile, so the lock-free first check in the accessor is sound.
  private volatile PagamentoDao _pagamentoDao;

  // Cache for destinoDao(). It is set at most once per database instance.
  private volatile DestinoDao _destinoDao;

  // Cache for solicitacaoEsperaDao(). The accessor reads it without the lock and writes it only
  // with the lock held.
  private volatile SolicitacaoEsperaDao _solicitacaoEsperaDao;

  // Cache for faixaPrecoDao(). It is null until first use.
  private volatile FaixaPrecoDao _faixaPrecoDao;

  // Cache for faixaPrecoCidadeDao(). It is written once, under the shared lock.
  private volatile FaixaPrecoCidadeDao _faixaPrecoCidadeDao;

  // Cache for promocaoDao(). It is set lazily and never cleared.
  private volatile PromocaoDao _promocaoDao;

  // Cache for clienteDao(). It is built on first request.
  private volatile ClienteDao _clienteDao;

  // Cache for tipoPagamentoDao(). It is written once, with the lock on this object held.
  private volatile TipoPagamentoDao _tipoPagamentoDao;

  // Cache for webApiRequestDao(). It is the last of the thirteen lazily built DAO holders.
  private volatile WebApiRequestDao _webApiRequestDao;

  // Builds the SQLite open helper that Room uses for every connection. It makes a RoomOpenHelper
  // callback carrying this schema's create, drop, open and validation steps, wraps it in a
  // configuration with the file name from the given DatabaseConfiguration, and hands that to the
  // configuration's helper factory. The helper is returned unopened, so no SQL runs during this
  // call.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // The delegate receives 16 as its version. The two strings passed after the delegate are the
    // identity hashes that RoomOpenHelper compares with the row in room_master_table. The first of
    // them is the same string that createAllTables writes there. If the tables change but these
    // strings do not, the stored and expected hashes no longer agree.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      // Creates all twelve tables plus room_master_table. IF NOT EXISTS keeps a repeated call from
      // failing on tables that already exist. The column types and NOT NULL flags here must agree
      // exactly with the TableInfo columns in onValidateSchema, because validation compares the
      // two.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // DestinoID is a plain primary key without AUTOINCREMENT, so each insert must supply its
        // own ID. The TEXT columns and DataHoraChegada accept NULL, and every other column is NOT
        // NULL. There are no foreign keys, so nothing ties SolicitacaoID to the Solicitacao table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Destino` (`DestinoID` INTEGER NOT NULL, `Lat` TEXT, `Lon` TEXT, `SolicitacaoID` INTEGER NOT NULL, `Sequencia` INTEGER NOT NULL, `Chegou` INTEGER NOT NULL, `CidadeID` INTEGER NOT NULL, `RegiaoID` INTEGER NOT NULL, `MapsApiID` INTEGER NOT NULL, `DistanciaEstimada` REAL NOT NULL, `DistanciaTotal` REAL NOT NULL, `TempoEstimado` REAL NOT NULL, `TempoTotal` REAL NOT NULL, `DataHoraChegada` INTEGER, `TempoEspera` REAL NOT NULL, `PesoTaxado` REAL NOT NULL, `InformarDestinoDepois` INTEGER NOT NULL, `SolicitacaoEspera` INTEGER NOT NULL, `Flag` INTEGER NOT NULL, `VersaoFinalizarOffLine` TEXT, `DestinoRetorno` INTEGER NOT NULL, `LatOriginal` TEXT, `LonOriginal` TEXT, `DiferencaFusoServerApp` INTEGER NOT NULL, `DestinoEndereco` TEXT, `Observacao` TEXT, PRIMARY KEY(`DestinoID`))");
        // All six FaixaPreco columns are NOT NULL, so a row cannot leave any of them empty. The
        // caller supplies FaixaPrecoID.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FaixaPreco` (`FaixaPrecoID` INTEGER NOT NULL, `ServicoItemID` INTEGER NOT NULL, `DeKmKg` REAL NOT NULL, `AteKmKg` REAL NOT NULL, `Valor` REAL NOT NULL, `SolicitacaoID` INTEGER NOT NULL, PRIMARY KEY(`FaixaPrecoID`))");
        // All ten columns are NOT NULL. SolicitacaoID and ServicoItemID are plain columns with no
        // foreign key, so deleting the related Solicitacao or ServicoItem row leaves these rows in
        // place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FaixaPrecoCidade` (`FaixaPrecoCidadeID` INTEGER NOT NULL, `ServicoItemID` INTEGER NOT NULL, `DeCidadeID` INTEGER NOT NULL, `AteCidadeID` INTEGER NOT NULL, `ValorFixo` REAL NOT NULL, `ValorAdicional` REAL NOT NULL, `AtePesoKG` REAL NOT NULL, `DeRegiaoID` INTEGER NOT NULL, `AteRegiaoID` INTEGER NOT NULL, `SolicitacaoID` INTEGER NOT NULL, PRIMARY KEY(`FaixaPrecoCidadeID`))");
        // GeoLocalizacao is one of only two tables keyed by INTEGER PRIMARY KEY AUTOINCREMENT.
        // SQLite therefore assigns GeoLocalizacaoID on insert and never reuses a value, even after
        // deletes. Its SolicitacaoID and DestinoID may be NULL, unlike those columns in other
        // tables. The column named Index is backquoted because INDEX is an SQLite keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS `GeoLocalizacao` (`GeoLocalizacaoID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PrestadorID` INTEGER NOT NULL, `Latitude` TEXT, `Longitude` TEXT, `Precisao` REAL NOT NULL, `Velocidade` REAL NOT NULL, `Tempo` REAL NOT NULL, `SolicitacaoID` INTEGER, `DestinoID` INTEGER, `SeguroPeriodID` TEXT, `Index` INTEGER NOT NULL, `Flag` INTEGER NOT NULL, `DataHora` INTEGER)");
        // Pagamento is the widest table, with 43 columns. DataHoraPagamento is the only column
        // that may be NULL. ValorCombinado and TarifaMinimaAplicada are INTEGER among the
        // otherwise REAL Valor, Preco, Taxa and Fator columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Pagamento` (`PagamentoID` INTEGER NOT NULL, `SolicitacaoID` INTEGER NOT NULL, `StatusPagamentoID` INTEGER NOT NULL, `TipoPagamentoID` INTEGER NOT NULL, `PrestadorID` INTEGER NOT NULL, `Valor` REAL NOT NULL, `DataHoraPagamento` INTEGER, `ValorTempo` REAL NOT NULL, `ValorDistancia` REAL NOT NULL, `ValorDesconto` REAL NOT NULL, `ValorRetiradaPassageiro` REAL NOT NULL, `PrecoDistancia` REAL NOT NULL, `PrecoTempo` REAL NOT NULL, `PrecoBase` REAL NOT NULL, `FatorPrecoBase` REAL NOT NULL, `FatorPrecoDistancia` REAL NOT NULL, `FatorPrecoTempo` REAL NOT NULL, `FatorTarifaMinima` REAL NOT NULL, `TarifaMinima` REAL NOT NULL, `TaxaFixa` REAL NOT NULL, `TaxaPorcentagem` REAL NOT NULL, `ValorTaxaPorcentagem` REAL NOT NULL, `PrecoParadaAdicional` REAL NOT NULL, `ValorParadaAdicional` REAL NOT NULL, `ValorCombinado` INTEGER NOT NULL, `ValorFixoFaixaPrecoCidade` REAL NOT NULL, `ValorAdicionalFaixaPrecoCidade` REAL NOT NULL, `FatorValorFixoFaixaPrecoCidade` REAL NOT NULL, `FatorValorAdicionalFaixaPrecoCidade` REAL NOT NULL, `FatorTabelaDinamica` REAL NOT NULL, `ValorEspera` REAL NOT NULL, `FatorPrecoEspera` REAL NOT NULL, `MultaEspera` REAL NOT NULL, `PrecoEspera` REAL NOT NULL, `SaldoPendente` REAL NOT NULL, `ValorRetornoPagamento` REAL NOT NULL, `ValorRetornoPrestador` REAL NOT NULL, `SaldoParcial` REAL NOT NULL, `ValorTarifaMinima` REAL NOT NULL, `ValorTarifaMinimaDinamica` REAL NOT NULL, `ValorBase` REAL NOT NULL, `ValorSubtotal` REAL NOT NULL, `TarifaMinimaAplicada` INTEGER NOT NULL, PRIMARY KEY(`PagamentoID`))");
        // Promocao has five NOT NULL columns and is keyed by the caller-supplied PromocaoID.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Promocao` (`PromocaoID` INTEGER NOT NULL, `TipoDesconto` INTEGER NOT NULL, `Desconto` REAL NOT NULL, `IgnorarTarifaMinima` INTEGER NOT NULL, `SolicitacaoID` INTEGER NOT NULL, PRIMARY KEY(`PromocaoID`))");
        // ServicoItem has 25 columns. ServicoNome is the only one that may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ServicoItem` (`ServicoItemID` INTEGER NOT NULL, `ServicoID` INTEGER NOT NULL, `ServicoNome` TEXT, `CobrarRetornoPrestador` INTEGER NOT NULL, `DistanciaRetornoPrestador` REAL NOT NULL, `PorcentagemRetornoPrestador` REAL NOT NULL, `PrecoPreCalculado` INTEGER NOT NULL, `ToleranciaDistancia` REAL NOT NULL, `ToleranciaTempo` REAL NOT NULL, `RecalcularValorMenor` INTEGER NOT NULL, `ToleranciaEspera` INTEGER NOT NULL, `MultaEspera` REAL NOT NULL, `PrecoEspera` REAL NOT NULL, `FatorPrecoEspera` REAL NOT NULL, `PrecoParadaAdicional` REAL NOT NULL, `ExibeEndereco` INTEGER NOT NULL, `PrecoKMRetornoPagamento` REAL NOT NULL, `ValorFixoRetornoPagamento` REAL NOT NULL, `FaixaPrecoSegmento` INTEGER NOT NULL, `DistanciaFinalizarSolicitacao` REAL NOT NULL, `RecalcularRetiradaPassageiro` INTEGER NOT NULL, `CobrarRetiradaPassageiro` INTEGER NOT NULL, `DistanciaRetiradaPassageiro` REAL NOT NULL, `ValorKmRetiradaPassageiro` REAL NOT NULL, `SolicitacaoID` INTEGER NOT NULL, PRIMARY KEY(`ServicoItemID`))");
        // Solicitacao has 30 columns. DataHoraInicio, DataHoraFim and all of its TEXT columns
        // accept NULL, and the rest are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Solicitacao` (`SolicitacaoID` INTEGER NOT NULL, `StatusSolicitacaoID` INTEGER NOT NULL, `ClienteID` INTEGER NOT NULL, `ServicoID` INTEGER NOT NULL, `ServicoItemID` INTEGER NOT NULL, `DistanciaEstimada` REAL NOT NULL, `DistanciaTotal` REAL NOT NULL, `TempoEstimado` REAL NOT NULL, `TempoTotal` REAL NOT NULL, `PrestadorID` INTEGER NOT NULL, `DataHoraInicio` INTEGER, `DataHoraFim` INTEGER, `CidadeID` INTEGER NOT NULL, `RegiaoID` INTEGER NOT NULL, `MapsApiID` INTEGER NOT NULL, `TipoSolicitacao` INTEGER NOT NULL, `TrajetoAlterado` INTEGER NOT NULL, `OrigemCidadeIDOriginal` INTEGER NOT NULL, `SolicitacaoEspera` INTEGER NOT NULL, `VersaoFinalizarOffLine` TEXT, `OrigemLat` TEXT, `OrigemLon` TEXT, `GPSImpreciso` TEXT, `LatPrestadorAceitou` TEXT, `LonPrestadorAceitou` TEXT, `NomeContato` TEXT, `DiferencaFusoServerApp` INTEGER NOT NULL, `OrigemEndereco` TEXT, `OrigemObservacao` TEXT, `DataHoraAppInconsistente` INTEGER NOT NULL, PRIMARY KEY(`SolicitacaoID`))");
        // All five SolicitacaoEspera columns are NOT NULL, including DestinoID, which may be NULL
        // in GeoLocalizacao.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SolicitacaoEspera` (`SolicitacaoEsperaID` INTEGER NOT NULL, `SolicitacaoID` INTEGER NOT NULL, `Retoma` INTEGER NOT NULL, `DestinoID` INTEGER NOT NULL, `TempoEspera` REAL NOT NULL, PRIMARY KEY(`SolicitacaoEsperaID`))");
        // In Cliente only ClienteNome, Celular and Foto may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Cliente` (`ClienteID` INTEGER NOT NULL, `ClienteNome` TEXT, `Celular` TEXT, `Foto` TEXT, `NotaMedia` REAL NOT NULL, `ClienteViagensRealizadas` INTEGER NOT NULL, `SolicitacaoID` INTEGER NOT NULL, PRIMARY KEY(`ClienteID`))");
        // In TipoPagamento only TipoPagamentoDesc may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TipoPagamento` (`TipoPagamentoID` INTEGER NOT NULL, `PossePagamento` INTEGER NOT NULL, `CalcularRetorno` INTEGER NOT NULL, `TipoPagamentoDesc` TEXT, `SolicitacaoID` INTEGER NOT NULL, PRIMARY KEY(`TipoPagamentoID`))");
        // WebApiRequest is the second AUTOINCREMENT table, so webApiRequestId comes from SQLite.
        // url, params and tag may be NULL, while method, authenticate and retry may not.
        db.execSQL("CREATE TABLE IF NOT EXISTS `WebApiRequest` (`webApiRequestId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `method` INTEGER NOT NULL, `url` TEXT, `params` TEXT, `tag` TEXT, `authenticate` INTEGER NOT NULL, `retry` INTEGER NOT NULL)");
        // room_master_table holds the identity hash that RoomOpenHelper reads back to confirm the
        // file matches this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row. Running the statement again
        // overwrites that row instead of failing on the key or adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6dc6bee290bfed61c7c08ac82c31bfa7')");
      }

      // Drops every table this schema creates; the helper uses this when it discards data instead
      // of migrating it. IF EXISTS lets it run on a database that has only some of the tables.
      // room_master_table is not dropped here.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Destino`");
        db.execSQL("DROP TABLE IF EXISTS `FaixaPreco`");
        db.execSQL("DROP TABLE IF EXISTS `FaixaPrecoCidade`");
        db.execSQL("DROP TABLE IF EXISTS `GeoLocalizacao`");
        db.execSQL("DROP TABLE IF EXISTS `Pagamento`");
        db.execSQL("DROP TABLE IF EXISTS `Promocao`");
        db.execSQL("DROP TABLE IF EXISTS `ServicoItem`");
        db.execSQL("DROP TABLE IF EXISTS `Solicitacao`");
        db.execSQL("DROP TABLE IF EXISTS `SolicitacaoEspera`");
        db.execSQL("DROP TABLE IF EXISTS `Cliente`");
        db.execSQL("DROP TABLE IF EXISTS `TipoPagamento`");
        db.execSQL("DROP TABLE IF EXISTS `WebApiRequest`");
        // The callback list may be null when none were registered. The callbacks hear
        // onDestructiveMigration only after all twelve drops, in list order, so each one sees a
        // database without these tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Forwards the creation of a new database to every registered callback, in list order. No
      // SQL of its own runs here.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs each time the database is opened. It stores the database, starts change tracking and
      // only then notifies the callbacks.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set first, so the tracker setup and any callback that touches the database
        // find it already in place.
        mDatabase = db;
        // The invalidation tracker is set up before the callbacks run. A callback that writes
        // during onOpen is therefore tracked like any other write.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before migrations. It removes FTS sync triggers from the database through DBUtil.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // No step runs after a migration.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the twelve tables in a fixed order. For each one it builds the expected TableInfo,
      // reads the live one with TableInfo.read and compares them with equals. The first mismatch
      // returns a failed result whose message names the table, its entity class and both
      // descriptions, and the tables after it are not checked. Only when all twelve match does it
      // return a passing result.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column gets a name, a type, a NOT NULL flag, a position in the primary key (1 for
        // the key column, 0 for the others), a default value and an origin. The capacity 26 equals
        // Destino's column count. For example, DestinoID becomes INTEGER, true, 1, which matches
        // `DestinoID` INTEGER NOT NULL with PRIMARY KEY(`DestinoID`).
        final HashMap<String, TableInfo.Column> _columnsDestino = new HashMap<String, TableInfo.Column>(26);
        _columnsDestino.put("DestinoID", new TableInfo.Column("DestinoID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Lat is TEXT without NOT NULL in the CREATE statement, so its flag is false. Setting it
        // to true would make this table fail validation.
        _columnsDestino.put("Lat", new TableInfo.Column("Lat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("Lon", new TableInfo.Column("Lon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("Sequencia", new TableInfo.Column("Sequencia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("Chegou", new TableInfo.Column("Chegou", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("CidadeID", new TableInfo.Column("CidadeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("RegiaoID", new TableInfo.Column("RegiaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("MapsApiID", new TableInfo.Column("MapsApiID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("DistanciaEstimada", new TableInfo.Column("DistanciaEstimada", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("DistanciaTotal", new TableInfo.Column("DistanciaTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("TempoEstimado", new TableInfo.Column("TempoEstimado", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("TempoTotal", new TableInfo.Column("TempoTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("DataHoraChegada", new TableInfo.Column("DataHoraChegada", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("TempoEspera", new TableInfo.Column("TempoEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("PesoTaxado", new TableInfo.Column("PesoTaxado", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("InformarDestinoDepois", new TableInfo.Column("InformarDestinoDepois", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("SolicitacaoEspera", new TableInfo.Column("SolicitacaoEspera", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("Flag", new TableInfo.Column("Flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("VersaoFinalizarOffLine", new TableInfo.Column("VersaoFinalizarOffLine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("DestinoRetorno", new TableInfo.Column("DestinoRetorno", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("LatOriginal", new TableInfo.Column("LatOriginal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("LonOriginal", new TableInfo.Column("LonOriginal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("DiferencaFusoServerApp", new TableInfo.Column("DiferencaFusoServerApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("DestinoEndereco", new TableInfo.Column("DestinoEndereco", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDestino.put("Observacao", new TableInfo.Column("Observacao", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Destino declares no foreign keys and no indices, so both sets are empty; they are still
        // part of the TableInfo passed to equals.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDestino = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDestino = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDestino = new TableInfo("Destino", _columnsDestino, _foreignKeysDestino, _indicesDestino);
        // TableInfo.read inspects the live database, so the comparison reflects the real file and
        // not what createAllTables intended.
        final TableInfo _existingDestino = TableInfo.read(db, "Destino");
        // Any difference in columns, types, nullability or key position makes equals false. The
        // method then returns at once, without looking at FaixaPreco or any later table.
        if (!_infoDestino.equals(_existingDestino)) {
          // The message gives the table, the entity class in parentheses, then Expected and Found
          // on separate lines, so the differing column can be spotted by comparing the two printed
          // descriptions.
          return new RoomOpenHelper.ValidationResult(false, "Destino(br.com.wellaren.cluberlibrary.prestador.db.table.DbDestino).\n"
                  + " Expected:\n" + _infoDestino + "\n"
                  + " Found:\n" + _existingDestino);
        }
        // FaixaPreco uses the same pattern with six columns. Every column is NOT NULL, so each
        // flag is true.
        final HashMap<String, TableInfo.Column> _columnsFaixaPreco = new HashMap<String, TableInfo.Column>(6);
        _columnsFaixaPreco.put("FaixaPrecoID", new TableInfo.Column("FaixaPrecoID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPreco.put("ServicoItemID", new TableInfo.Column("ServicoItemID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPreco.put("DeKmKg", new TableInfo.Column("DeKmKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPreco.put("AteKmKg", new TableInfo.Column("AteKmKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPreco.put("Valor", new TableInfo.Column("Valor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPreco.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaixaPreco = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaixaPreco = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaixaPreco = new TableInfo("FaixaPreco", _columnsFaixaPreco, _foreignKeysFaixaPreco, _indicesFaixaPreco);
        final TableInfo _existingFaixaPreco = TableInfo.read(db, "FaixaPreco");
        if (!_infoFaixaPreco.equals(_existingFaixaPreco)) {
          return new RoomOpenHelper.ValidationResult(false, "FaixaPreco(br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPreco).\n"
                  + " Expected:\n" + _infoFaixaPreco + "\n"
                  + " Found:\n" + _existingFaixaPreco);
        }
        // FaixaPrecoCidade has ten columns, all NOT NULL, and FaixaPrecoCidadeID is the only one
        // with key position 1.
        final HashMap<String, TableInfo.Column> _columnsFaixaPrecoCidade = new HashMap<String, TableInfo.Column>(10);
        _columnsFaixaPrecoCidade.put("FaixaPrecoCidadeID", new TableInfo.Column("FaixaPrecoCidadeID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("ServicoItemID", new TableInfo.Column("ServicoItemID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("DeCidadeID", new TableInfo.Column("DeCidadeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("AteCidadeID", new TableInfo.Column("AteCidadeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("ValorFixo", new TableInfo.Column("ValorFixo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("ValorAdicional", new TableInfo.Column("ValorAdicional", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("AtePesoKG", new TableInfo.Column("AtePesoKG", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("DeRegiaoID", new TableInfo.Column("DeRegiaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("AteRegiaoID", new TableInfo.Column("AteRegiaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaixaPrecoCidade.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaixaPrecoCidade = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaixaPrecoCidade = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaixaPrecoCidade = new TableInfo("FaixaPrecoCidade", _columnsFaixaPrecoCidade, _foreignKeysFaixaPrecoCidade, _indicesFaixaPrecoCidade);
        final TableInfo _existingFaixaPrecoCidade = TableInfo.read(db, "FaixaPrecoCidade");
        if (!_infoFaixaPrecoCidade.equals(_existingFaixaPrecoCidade)) {
          return new RoomOpenHelper.ValidationResult(false, "FaixaPrecoCidade(br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPrecoCidade).\n"
                  + " Expected:\n" + _infoFaixaPrecoCidade + "\n"
                  + " Found:\n" + _existingFaixaPrecoCidade);
        }
        // GeoLocalizacao has 13 columns. The key entry records only INTEGER, NOT NULL and position
        // 1, and that is what the comparison checks.
        final HashMap<String, TableInfo.Column> _columnsGeoLocalizacao = new HashMap<String, TableInfo.Column>(13);
        _columnsGeoLocalizacao.put("GeoLocalizacaoID", new TableInfo.Column("GeoLocalizacaoID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("PrestadorID", new TableInfo.Column("PrestadorID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("Latitude", new TableInfo.Column("Latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("Longitude", new TableInfo.Column("Longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("Precisao", new TableInfo.Column("Precisao", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("Velocidade", new TableInfo.Column("Velocidade", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("Tempo", new TableInfo.Column("Tempo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // SolicitacaoID and DestinoID carry false here to match their nullable declarations in the
        // CREATE statement.
        _columnsGeoLocalizacao.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("DestinoID", new TableInfo.Column("DestinoID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("SeguroPeriodID", new TableInfo.Column("SeguroPeriodID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The map key and column name are the bare word Index; the backquotes appear only in the
        // SQL text.
        _columnsGeoLocalizacao.put("Index", new TableInfo.Column("Index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("Flag", new TableInfo.Column("Flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGeoLocalizacao.put("DataHora", new TableInfo.Column("DataHora", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeoLocalizacao = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeoLocalizacao = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeoLocalizacao = new TableInfo("GeoLocalizacao", _columnsGeoLocalizacao, _foreignKeysGeoLocalizacao, _indicesGeoLocalizacao);
        final TableInfo _existingGeoLocalizacao = TableInfo.read(db, "GeoLocalizacao");
        if (!_infoGeoLocalizacao.equals(_existingGeoLocalizacao)) {
          return new RoomOpenHelper.ValidationResult(false, "GeoLocalizacao(br.com.wellaren.cluberlibrary.prestador.db.table.DbGeoLocalizacao).\n"
                  + " Expected:\n" + _infoGeoLocalizacao + "\n"
                  + " Found:\n" + _existingGeoLocalizacao);
        }
        // Pagamento has 43 columns, so the map is sized 43. If any REAL column were read back with
        // a different type, that difference alone would fail the whole validation.
        final HashMap<String, TableInfo.Column> _columnsPagamento = new HashMap<String, TableInfo.Column>(43);
        _columnsPagamento.put("PagamentoID", new TableInfo.Column("PagamentoID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("StatusPagamentoID", new TableInfo.Column("StatusPagamentoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("TipoPagamentoID", new TableInfo.Column("TipoPagamentoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("PrestadorID", new TableInfo.Column("PrestadorID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("Valor", new TableInfo.Column("Valor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // DataHoraPagamento is the only Pagamento column with false, matching the only nullable
        // column in its CREATE statement.
        _columnsPagamento.put("DataHoraPagamento", new TableInfo.Column("DataHoraPagamento", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorTempo", new TableInfo.Column("ValorTempo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorDistancia", new TableInfo.Column("ValorDistancia", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorDesconto", new TableInfo.Column("ValorDesconto", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorRetiradaPassageiro", new TableInfo.Column("ValorRetiradaPassageiro", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("PrecoDistancia", new TableInfo.Column("PrecoDistancia", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("PrecoTempo", new TableInfo.Column("PrecoTempo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("PrecoBase", new TableInfo.Column("PrecoBase", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorPrecoBase", new TableInfo.Column("FatorPrecoBase", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorPrecoDistancia", new TableInfo.Column("FatorPrecoDistancia", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorPrecoTempo", new TableInfo.Column("FatorPrecoTempo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorTarifaMinima", new TableInfo.Column("FatorTarifaMinima", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("TarifaMinima", new TableInfo.Column("TarifaMinima", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("TaxaFixa", new TableInfo.Column("TaxaFixa", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("TaxaPorcentagem", new TableInfo.Column("TaxaPorcentagem", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorTaxaPorcentagem", new TableInfo.Column("ValorTaxaPorcentagem", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("PrecoParadaAdicional", new TableInfo.Column("PrecoParadaAdicional", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorParadaAdicional", new TableInfo.Column("ValorParadaAdicional", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ValorCombinado is checked as INTEGER even though the columns around it are REAL, because
        // the CREATE statement declares it INTEGER.
        _columnsPagamento.put("ValorCombinado", new TableInfo.Column("ValorCombinado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorFixoFaixaPrecoCidade", new TableInfo.Column("ValorFixoFaixaPrecoCidade", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorAdicionalFaixaPrecoCidade", new TableInfo.Column("ValorAdicionalFaixaPrecoCidade", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorValorFixoFaixaPrecoCidade", new TableInfo.Column("FatorValorFixoFaixaPrecoCidade", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorValorAdicionalFaixaPrecoCidade", new TableInfo.Column("FatorValorAdicionalFaixaPrecoCidade", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorTabelaDinamica", new TableInfo.Column("FatorTabelaDinamica", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorEspera", new TableInfo.Column("ValorEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("FatorPrecoEspera", new TableInfo.Column("FatorPrecoEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("MultaEspera", new TableInfo.Column("MultaEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("PrecoEspera", new TableInfo.Column("PrecoEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("SaldoPendente", new TableInfo.Column("SaldoPendente", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorRetornoPagamento", new TableInfo.Column("ValorRetornoPagamento", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorRetornoPrestador", new TableInfo.Column("ValorRetornoPrestador", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("SaldoParcial", new TableInfo.Column("SaldoParcial", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorTarifaMinima", new TableInfo.Column("ValorTarifaMinima", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorTarifaMinimaDinamica", new TableInfo.Column("ValorTarifaMinimaDinamica", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorBase", new TableInfo.Column("ValorBase", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("ValorSubtotal", new TableInfo.Column("ValorSubtotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPagamento.put("TarifaMinimaAplicada", new TableInfo.Column("TarifaMinimaAplicada", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPagamento = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPagamento = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPagamento = new TableInfo("Pagamento", _columnsPagamento, _foreignKeysPagamento, _indicesPagamento);
        final TableInfo _existingPagamento = TableInfo.read(db, "Pagamento");
        if (!_infoPagamento.equals(_existingPagamento)) {
          return new RoomOpenHelper.ValidationResult(false, "Pagamento(br.com.wellaren.cluberlibrary.prestador.db.table.DbPagamento).\n"
                  + " Expected:\n" + _infoPagamento + "\n"
                  + " Found:\n" + _existingPagamento);
        }
        // Promocao has five columns, all NOT NULL, keyed by PromocaoID.
        final HashMap<String, TableInfo.Column> _columnsPromocao = new HashMap<String, TableInfo.Column>(5);
        _columnsPromocao.put("PromocaoID", new TableInfo.Column("PromocaoID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromocao.put("TipoDesconto", new TableInfo.Column("TipoDesconto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromocao.put("Desconto", new TableInfo.Column("Desconto", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromocao.put("IgnorarTarifaMinima", new TableInfo.Column("IgnorarTarifaMinima", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromocao.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromocao = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromocao = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromocao = new TableInfo("Promocao", _columnsPromocao, _foreignKeysPromocao, _indicesPromocao);
        final TableInfo _existingPromocao = TableInfo.read(db, "Promocao");
        if (!_infoPromocao.equals(_existingPromocao)) {
          return new RoomOpenHelper.ValidationResult(false, "Promocao(br.com.wellaren.cluberlibrary.prestador.db.table.DbPromocao).\n"
                  + " Expected:\n" + _infoPromocao + "\n"
                  + " Found:\n" + _existingPromocao);
        }
        // ServicoItem has 25 columns. Only ServicoNome carries false.
        final HashMap<String, TableInfo.Column> _columnsServicoItem = new HashMap<String, TableInfo.Column>(25);
        _columnsServicoItem.put("ServicoItemID", new TableInfo.Column("ServicoItemID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("ServicoID", new TableInfo.Column("ServicoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("ServicoNome", new TableInfo.Column("ServicoNome", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("CobrarRetornoPrestador", new TableInfo.Column("CobrarRetornoPrestador", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("DistanciaRetornoPrestador", new TableInfo.Column("DistanciaRetornoPrestador", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("PorcentagemRetornoPrestador", new TableInfo.Column("PorcentagemRetornoPrestador", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("PrecoPreCalculado", new TableInfo.Column("PrecoPreCalculado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("ToleranciaDistancia", new TableInfo.Column("ToleranciaDistancia", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("ToleranciaTempo", new TableInfo.Column("ToleranciaTempo", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("RecalcularValorMenor", new TableInfo.Column("RecalcularValorMenor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ToleranciaEspera is INTEGER, unlike ToleranciaDistancia and ToleranciaTempo, which are
        // REAL. Each entry must keep the type used in the CREATE statement.
        _columnsServicoItem.put("ToleranciaEspera", new TableInfo.Column("ToleranciaEspera", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("MultaEspera", new TableInfo.Column("MultaEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("PrecoEspera", new TableInfo.Column("PrecoEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("FatorPrecoEspera", new TableInfo.Column("FatorPrecoEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("PrecoParadaAdicional", new TableInfo.Column("PrecoParadaAdicional", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("ExibeEndereco", new TableInfo.Column("ExibeEndereco", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("PrecoKMRetornoPagamento", new TableInfo.Column("PrecoKMRetornoPagamento", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("ValorFixoRetornoPagamento", new TableInfo.Column("ValorFixoRetornoPagamento", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("FaixaPrecoSegmento", new TableInfo.Column("FaixaPrecoSegmento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("DistanciaFinalizarSolicitacao", new TableInfo.Column("DistanciaFinalizarSolicitacao", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("RecalcularRetiradaPassageiro", new TableInfo.Column("RecalcularRetiradaPassageiro", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("CobrarRetiradaPassageiro", new TableInfo.Column("CobrarRetiradaPassageiro", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("DistanciaRetiradaPassageiro", new TableInfo.Column("DistanciaRetiradaPassageiro", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("ValorKmRetiradaPassageiro", new TableInfo.Column("ValorKmRetiradaPassageiro", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServicoItem.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServicoItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServicoItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServicoItem = new TableInfo("ServicoItem", _columnsServicoItem, _foreignKeysServicoItem, _indicesServicoItem);
        final TableInfo _existingServicoItem = TableInfo.read(db, "ServicoItem");
        if (!_infoServicoItem.equals(_existingServicoItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ServicoItem(br.com.wellaren.cluberlibrary.prestador.db.table.DbServicoItem).\n"
                  + " Expected:\n" + _infoServicoItem + "\n"
                  + " Found:\n" + _existingServicoItem);
        }
        // Solicitacao has 30 columns, eleven of them nullable: the two DataHora columns and the
        // nine TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsSolicitacao = new HashMap<String, TableInfo.Column>(30);
        _columnsSolicitacao.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("StatusSolicitacaoID", new TableInfo.Column("StatusSolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("ClienteID", new TableInfo.Column("ClienteID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("ServicoID", new TableInfo.Column("ServicoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("ServicoItemID", new TableInfo.Column("ServicoItemID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("DistanciaEstimada", new TableInfo.Column("DistanciaEstimada", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("DistanciaTotal", new TableInfo.Column("DistanciaTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("TempoEstimado", new TableInfo.Column("TempoEstimado", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("TempoTotal", new TableInfo.Column("TempoTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("PrestadorID", new TableInfo.Column("PrestadorID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("DataHoraInicio", new TableInfo.Column("DataHoraInicio", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("DataHoraFim", new TableInfo.Column("DataHoraFim", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("CidadeID", new TableInfo.Column("CidadeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("RegiaoID", new TableInfo.Column("RegiaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("MapsApiID", new TableInfo.Column("MapsApiID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("TipoSolicitacao", new TableInfo.Column("TipoSolicitacao", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("TrajetoAlterado", new TableInfo.Column("TrajetoAlterado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("OrigemCidadeIDOriginal", new TableInfo.Column("OrigemCidadeIDOriginal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("SolicitacaoEspera", new TableInfo.Column("SolicitacaoEspera", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("VersaoFinalizarOffLine", new TableInfo.Column("VersaoFinalizarOffLine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("OrigemLat", new TableInfo.Column("OrigemLat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("OrigemLon", new TableInfo.Column("OrigemLon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("GPSImpreciso", new TableInfo.Column("GPSImpreciso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("LatPrestadorAceitou", new TableInfo.Column("LatPrestadorAceitou", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("LonPrestadorAceitou", new TableInfo.Column("LonPrestadorAceitou", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("NomeContato", new TableInfo.Column("NomeContato", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("DiferencaFusoServerApp", new TableInfo.Column("DiferencaFusoServerApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("OrigemEndereco", new TableInfo.Column("OrigemEndereco", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("OrigemObservacao", new TableInfo.Column("OrigemObservacao", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacao.put("DataHoraAppInconsistente", new TableInfo.Column("DataHoraAppInconsistente", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSolicitacao = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSolicitacao = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSolicitacao = new TableInfo("Solicitacao", _columnsSolicitacao, _foreignKeysSolicitacao, _indicesSolicitacao);
        final TableInfo _existingSolicitacao = TableInfo.read(db, "Solicitacao");
        if (!_infoSolicitacao.equals(_existingSolicitacao)) {
          return new RoomOpenHelper.ValidationResult(false, "Solicitacao(br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacao).\n"
                  + " Expected:\n" + _infoSolicitacao + "\n"
                  + " Found:\n" + _existingSolicitacao);
        }
        // SolicitacaoEspera has five columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSolicitacaoEspera = new HashMap<String, TableInfo.Column>(5);
        _columnsSolicitacaoEspera.put("SolicitacaoEsperaID", new TableInfo.Column("SolicitacaoEsperaID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacaoEspera.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacaoEspera.put("Retoma", new TableInfo.Column("Retoma", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacaoEspera.put("DestinoID", new TableInfo.Column("DestinoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSolicitacaoEspera.put("TempoEspera", new TableInfo.Column("TempoEspera", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSolicitacaoEspera = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSolicitacaoEspera = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSolicitacaoEspera = new TableInfo("SolicitacaoEspera", _columnsSolicitacaoEspera, _foreignKeysSolicitacaoEspera, _indicesSolicitacaoEspera);
        final TableInfo _existingSolicitacaoEspera = TableInfo.read(db, "SolicitacaoEspera");
        if (!_infoSolicitacaoEspera.equals(_existingSolicitacaoEspera)) {
          return new RoomOpenHelper.ValidationResult(false, "SolicitacaoEspera(br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacaoEspera).\n"
                  + " Expected:\n" + _infoSolicitacaoEspera + "\n"
                  + " Found:\n" + _existingSolicitacaoEspera);
        }
        // Cliente has seven columns. The three TEXT columns carry false.
        final HashMap<String, TableInfo.Column> _columnsCliente = new HashMap<String, TableInfo.Column>(7);
        _columnsCliente.put("ClienteID", new TableInfo.Column("ClienteID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliente.put("ClienteNome", new TableInfo.Column("ClienteNome", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliente.put("Celular", new TableInfo.Column("Celular", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliente.put("Foto", new TableInfo.Column("Foto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliente.put("NotaMedia", new TableInfo.Column("NotaMedia", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliente.put("ClienteViagensRealizadas", new TableInfo.Column("ClienteViagensRealizadas", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCliente.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCliente = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCliente = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCliente = new TableInfo("Cliente", _columnsCliente, _foreignKeysCliente, _indicesCliente);
        final TableInfo _existingCliente = TableInfo.read(db, "Cliente");
        if (!_infoCliente.equals(_existingCliente)) {
          return new RoomOpenHelper.ValidationResult(false, "Cliente(br.com.wellaren.cluberlibrary.prestador.db.table.DbCliente).\n"
                  + " Expected:\n" + _infoCliente + "\n"
                  + " Found:\n" + _existingCliente);
        }
        // TipoPagamento has five columns. Only TipoPagamentoDesc may be NULL.
        final HashMap<String, TableInfo.Column> _columnsTipoPagamento = new HashMap<String, TableInfo.Column>(5);
        _columnsTipoPagamento.put("TipoPagamentoID", new TableInfo.Column("TipoPagamentoID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTipoPagamento.put("PossePagamento", new TableInfo.Column("PossePagamento", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTipoPagamento.put("CalcularRetorno", new TableInfo.Column("CalcularRetorno", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTipoPagamento.put("TipoPagamentoDesc", new TableInfo.Column("TipoPagamentoDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTipoPagamento.put("SolicitacaoID", new TableInfo.Column("SolicitacaoID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTipoPagamento = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTipoPagamento = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTipoPagamento = new TableInfo("TipoPagamento", _columnsTipoPagamento, _foreignKeysTipoPagamento, _indicesTipoPagamento);
        final TableInfo _existingTipoPagamento = TableInfo.read(db, "TipoPagamento");
        if (!_infoTipoPagamento.equals(_existingTipoPagamento)) {
          return new RoomOpenHelper.ValidationResult(false, "TipoPagamento(br.com.wellaren.cluberlibrary.prestador.db.table.DbTipoPagamento).\n"
                  + " Expected:\n" + _infoTipoPagamento + "\n"
                  + " Found:\n" + _existingTipoPagamento);
        }
        // WebApiRequest, checked last, has seven columns. webApiRequestId is its key at position
        // 1.
        final HashMap<String, TableInfo.Column> _columnsWebApiRequest = new HashMap<String, TableInfo.Column>(7);
        _columnsWebApiRequest.put("webApiRequestId", new TableInfo.Column("webApiRequestId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebApiRequest.put("method", new TableInfo.Column("method", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebApiRequest.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebApiRequest.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebApiRequest.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebApiRequest.put("authenticate", new TableInfo.Column("authenticate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWebApiRequest.put("retry", new TableInfo.Column("retry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWebApiRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWebApiRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWebApiRequest = new TableInfo("WebApiRequest", _columnsWebApiRequest, _foreignKeysWebApiRequest, _indicesWebApiRequest);
        final TableInfo _existingWebApiRequest = TableInfo.read(db, "WebApiRequest");
        if (!_infoWebApiRequest.equals(_existingWebApiRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "WebApiRequest(br.com.wellaren.cluberlibrary.prestador.db.table.DbWebApiRequest).\n"
                  + " Expected:\n" + _infoWebApiRequest + "\n"
                  + " Found:\n" + _existingWebApiRequest);
        }
        // Reached only after all twelve tables have matched. The null message means there is
        // nothing to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6dc6bee290bfed61c7c08ac82c31bfa7", "7f91035305f604c935f660e7d6da7937");
    // The callback is attached to a configuration built from the context and file name in the
    // DatabaseConfiguration. Under the SupportSQLiteOpenHelper contract, a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete helper. Nothing is opened yet; the
    // first request for a readable or writable database triggers the callbacks above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that records writes to the twelve named tables, so observers of queries
  // over them are told about changes. The names listed must be the same tables that
  // createAllTables makes.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No table is mapped to a shadow table and no view is tracked, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Destino","FaixaPreco","FaixaPrecoCidade","GeoLocalizacao","Pagamento","Promocao","ServicoItem","Solicitacao","SolicitacaoEspera","Cliente","TipoPagamento","WebApiRequest");
  }

  // Deletes every row from all twelve tables but keeps the tables, then reclaims space in the
  // file. room_master_table is not touched, so the identity hash survives.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, before any work starts.
    super.assertNotMainThread();
    // Gets the writable database from the open helper, which opens the file and runs the open
    // callbacks if that has not happened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every table, so the tables are never left half
      // cleared.
      super.beginTransaction();
      // With no foreign keys declared, the order of these deletes does not change whether any of
      // them succeeds.
      _db.execSQL("DELETE FROM `Destino`");
      _db.execSQL("DELETE FROM `FaixaPreco`");
      _db.execSQL("DELETE FROM `FaixaPrecoCidade`");
      // DELETE FROM leaves SQLite's AUTOINCREMENT counters as they were, so new GeoLocalizacaoID
      // and webApiRequestId values keep counting up from the old highest values.
      _db.execSQL("DELETE FROM `GeoLocalizacao`");
      _db.execSQL("DELETE FROM `Pagamento`");
      _db.execSQL("DELETE FROM `Promocao`");
      _db.execSQL("DELETE FROM `ServicoItem`");
      _db.execSQL("DELETE FROM `Solicitacao`");
      _db.execSQL("DELETE FROM `SolicitacaoEspera`");
      _db.execSQL("DELETE FROM `Cliente`");
      _db.execSQL("DELETE FROM `TipoPagamento`");
      _db.execSQL("DELETE FROM `WebApiRequest`");
      // Marks the transaction as successful only after all twelve deletes have run.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs whether or not the deletes succeeded, so the transaction is closed
      // before the cleanup steps below.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main database file. The
      // returned cursor is closed at once, because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If clearAllTables was called inside an outer
      // transaction that is still open, the vacuum is skipped and only the deletes take effect.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file, so pages freed by the deletes are given back rather than left
        // empty inside it.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports through its static
  // getRequiredConverters, 13 entries in all. The map is keyed by DAO and not by table, which is
  // why HelperDao is listed although no table carries its name.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Returns a new HashMap on each call, filled in the same fixed order as the accessors below.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(HelperDao.class, HelperDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GeoLocalizacaoDao.class, GeoLocalizacaoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SolicitacaoDao.class, SolicitacaoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServicoItemDao.class, ServicoItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PagamentoDao.class, PagamentoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DestinoDao.class, DestinoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SolicitacaoEsperaDao.class, SolicitacaoEsperaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FaixaPrecoDao.class, FaixaPrecoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FaixaPrecoCidadeDao.class, FaixaPrecoCidadeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromocaoDao.class, PromocaoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClienteDao.class, ClienteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TipoPagamentoDao.class, TipoPagamentoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WebApiRequestDao.class, WebApiRequestDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs exist for this schema. Each call returns a new, empty HashSet.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations exist for this schema, and the autoMigrationSpecs argument is not
  // read.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over a zero-length array gives an empty, fixed-size list, so calling add on
    // the result throws UnsupportedOperationException.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Returns the single HelperDao for this database and creates it on first use. The unlocked null
  // check lets later calls skip the lock. The second check inside synchronized(this) stops two
  // threads that both saw null from building two instances.
  @Override
  public HelperDao helperDao() {
    if (_helperDao != null) {
      return _helperDao;
    } else {
      synchronized(this) {
        // Checks again under the lock, because another thread may have built the DAO between the
        // first check and acquiring the lock.
        if(_helperDao == null) {
          _helperDao = new HelperDao_Impl(this);
        }
        return _helperDao;
      }
    }
  }

  // Returns the single GeoLocalizacaoDao and builds it on first use, with the same double-checked
  // pattern. The new DAO receives this database, so it works through the open helper and
  // invalidation tracker set up above.
  @Override
  public GeoLocalizacaoDao geoLocalizacaoDao() {
    if (_geoLocalizacaoDao != null) {
      return _geoLocalizacaoDao;
    } else {
      // The lock is the database object itself, shared by all thirteen accessors. The first
      // creation of one DAO briefly blocks the first creation of any other.
      synchronized(this) {
        if(_geoLocalizacaoDao == null) {
          _geoLocalizacaoDao = new GeoLocalizacaoDao_Impl(this);
        }
        return _geoLocalizacaoDao;
      }
    }
  }

  // Returns the single SolicitacaoDao. After the first call the field is non-null and the method
  // returns without taking the lock.
  @Override
  public SolicitacaoDao solicitacaoDao() {
    if (_solicitacaoDao != null) {
      return _solicitacaoDao;
    } else {
      synchronized(this) {
        if(_solicitacaoDao == null) {
          _solicitacaoDao = new SolicitacaoDao_Impl(this);
        }
        return _solicitacaoDao;
      }
    }
  }

  // Returns the single ServicoItemDao, created once under the lock and then read without it.
  @Override
  public ServicoItemDao servicoItemDao() {
    if (_servicoItemDao != null) {
      return _servicoItemDao;
    } else {
      synchronized(this) {
        if(_servicoItemDao == null) {
          _servicoItemDao = new ServicoItemDao_Impl(this);
        }
        return _servicoItemDao;
      }
    }
  }

  // Returns the single PagamentoDao. Volatile publication means a caller on another thread never
  // sees a partly built instance.
  @Override
  public PagamentoDao pagamentoDao() {
    if (_pagamentoDao != null) {
      return _pagamentoDao;
    } else {
      synchronized(this) {
        if(_pagamentoDao == null) {
          _pagamentoDao = new PagamentoDao_Impl(this);
        }
        return _pagamentoDao;
      }
    }
  }

  // Returns the single DestinoDao, built at most once per database instance.
  @Override
  public DestinoDao destinoDao() {
    if (_destinoDao != null) {
      return _destinoDao;
    } else {
      synchronized(this) {
        if(_destinoDao == null) {
          _destinoDao = new DestinoDao_Impl(this);
        }
        return _destinoDao;
      }
    }
  }

  // Returns the single SolicitacaoEsperaDao, using the same two null checks around the shared
  // lock.
  @Override
  public SolicitacaoEsperaDao solicitacaoEsperaDao() {
    if (_solicitacaoEsperaDao != null) {
      return _solicitacaoEsperaDao;
    } else {
      synchronized(this) {
        if(_solicitacaoEsperaDao == null) {
          _solicitacaoEsperaDao = new SolicitacaoEsperaDao_Impl(this);
        }
        return _solicitacaoEsperaDao;
      }
    }
  }

  // Returns the single FaixaPrecoDao, created lazily and reused for every later call.
  @Override
  public FaixaPrecoDao faixaPrecoDao() {
    if (_faixaPrecoDao != null) {
      return _faixaPrecoDao;
    } else {
      synchronized(this) {
        if(_faixaPrecoDao == null) {
          _faixaPrecoDao = new FaixaPrecoDao_Impl(this);
        }
        return _faixaPrecoDao;
      }
    }
  }

  // Returns the single FaixaPrecoCidadeDao. The inner null check keeps concurrent first callers
  // from each making one.
  @Override
  public FaixaPrecoCidadeDao faixaPrecoCidadeDao() {
    if (_faixaPrecoCidadeDao != null) {
      return _faixaPrecoCidadeDao;
    } else {
      synchronized(this) {
        if(_faixaPrecoCidadeDao == null) {
          _faixaPrecoCidadeDao = new FaixaPrecoCidadeDao_Impl(this);
        }
        return _faixaPrecoCidadeDao;
      }
    }
  }

  // Returns the single PromocaoDao, created on first request with this database passed in.
  @Override
  public PromocaoDao promocaoDao() {
    if (_promocaoDao != null) {
      return _promocaoDao;
    } else {
      synchronized(this) {
        if(_promocaoDao == null) {
          _promocaoDao = new PromocaoDao_Impl(this);
        }
        return _promocaoDao;
      }
    }
  }

  // Returns the single ClienteDao. The field is never cleared, so the same instance is returned
  // until this database object is discarded.
  @Override
  public ClienteDao clienteDao() {
    if (_clienteDao != null) {
      return _clienteDao;
    } else {
      synchronized(this) {
        if(_clienteDao == null) {
          _clienteDao = new ClienteDao_Impl(this);
        }
        return _clienteDao;
      }
    }
  }

  // Returns the single TipoPagamentoDao, created under the lock on first use.
  @Override
  public TipoPagamentoDao tipoPagamentoDao() {
    if (_tipoPagamentoDao != null) {
      return _tipoPagamentoDao;
    } else {
      synchronized(this) {
        if(_tipoPagamentoDao == null) {
          _tipoPagamentoDao = new TipoPagamentoDao_Impl(this);
        }
        return _tipoPagamentoDao;
      }
    }
  }

  // Returns the single WebApiRequestDao, the last of the lazily built DAOs, with the same
  // double-checked creation.
  @Override
  public WebApiRequestDao webApiRequestDao() {
    if (_webApiRequestDao != null) {
      return _webApiRequestDao;
    } else {
      synchronized(this) {
        if(_webApiRequestDao == null) {
          _webApiRequestDao = new WebApiRequestDao_Impl(this);
        }
        return _webApiRequestDao;
      }
    }
  }
}
