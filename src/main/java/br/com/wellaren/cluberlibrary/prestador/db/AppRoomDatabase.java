/*
 * A Room database that exposes one DAO per local table. getDatabase builds it once per process,
 * and every caller, BLLSolicitacao included, gets that same instance. All DAOs therefore work on
 * one file and one connection setup, and a transaction opened through one DAO's database covers
 * the others.
 */
package br.com.wellaren.cluberlibrary.prestador.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import br.com.wellaren.cluberlibrary.prestador.db.dao.ClienteDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.DestinoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.FaixaPrecoCidadeDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.FaixaPrecoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.GeoLocalizacaoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.HelperDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.PagamentoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.PromocaoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.ServicoItemDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.SolicitacaoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.SolicitacaoEsperaDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.TipoPagamentoDao;
import br.com.wellaren.cluberlibrary.prestador.db.dao.WebApiRequestDao;

/**
 * Banco local (schema versão 16) com os dados da viagem em andamento, usados para finalizá-la
 * sem conexão. A implementação é a AppRoomDatabase_Impl guardada no projeto; nenhum processador
 * de anotações a gera.
 */
public abstract class AppRoomDatabase extends RoomDatabase {

    /**
     * Declared volatile so that a thread seeing a non-null reference also sees the fully built
     * database, which the double-checked lock in getDatabase needs.
     */
    private static volatile AppRoomDatabase INSTANCE;

    public abstract HelperDao helperDao();

    public abstract GeoLocalizacaoDao geoLocalizacaoDao();

    public abstract SolicitacaoDao solicitacaoDao();

    public abstract ServicoItemDao servicoItemDao();

    public abstract PagamentoDao pagamentoDao();

    public abstract DestinoDao destinoDao();

    public abstract SolicitacaoEsperaDao solicitacaoEsperaDao();

    public abstract FaixaPrecoDao faixaPrecoDao();

    public abstract FaixaPrecoCidadeDao faixaPrecoCidadeDao();

    public abstract PromocaoDao promocaoDao();

    public abstract ClienteDao clienteDao();

    public abstract TipoPagamentoDao tipoPagamentoDao();

    public abstract WebApiRequestDao webApiRequestDao();

    /**
     * Uma instância por processo. Sem migrações conhecidas, uma versão diferente do arquivo
     * recria as tabelas (os dados são só da viagem em andamento).
     */
    public static AppRoomDatabase getDatabase(final Context context) {
        // The first check skips the lock once the database exists. The second check, inside the
        // lock, stops two threads that both saw null from building two databases.
        if (INSTANCE == null) {
            synchronized (AppRoomDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity. On a
                    // version mismatch, fallbackToDestructiveMigration drops every table,
                    // including any trip finished offline and not yet sent.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppRoomDatabase.class, "app_database")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
