/*
 * Keeps the trip in progress in the local tables and can finish it without a connection.
 * buscarParametrosSolicitacaoRunnable caches the fare parameters, the offline methods mark stops
 * and compute distance, time and fare from those rows, and sincronizarViagemOfflineRunnable later
 * posts each offline finish and deletes it. Every public method goes through executar, so tasks
 * from all instances run one at a time on one static thread. A task that starts a request returns
 * null, and its result comes from the response task or from onError. resultadoBLL is a single
 * field, so a second call started before the first callback can replace the first result.
 */
package br.com.wellaren.cluberlibrary.prestador.db.bll;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.AppRoomDatabase;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbDestino;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPreco;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbFaixaPrecoCidade;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbPagamento;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbPromocao;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbServicoItem;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacaoEspera;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbTipoPagamento;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

/**
 * Viagem em andamento no banco local: guarda os parâmetros quando ela começa, marca as paradas
 * e a finaliza sem conexão, e depois envia a finalização ao web API.
 * Cada método roda fora da main thread e, ao terminar, põe o resultado em getResultadoBLL() e
 * chama o Runnable (quando não é null) na main thread.
 * As datas ficam no horário do servidor, como as que vêm do web API (AppUtil.dateServer), e
 * DiferencaFusoServerApp guarda a diferença de fuso usada.
 */
public class BLLSolicitacao {

    private static final String TAG = BLLSolicitacao.class.getSimpleName();

    /** Status do resultado quando o web API não respondeu: a viagem pode ser finalizada offline. */
    private static final int STATUS_FINALIZAR_OFFLINE = 999;

    /**
     * The executor is static and single-threaded and shared by every instance. All database work
     * and response handling run strictly in submission order, so one slow task delays all the
     * others.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread whichever
     * thread executar runs on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Uses the same date pattern as the decoders. It reads the responses and writes the rows sent
     * back, so dates leave in the form they arrived.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    /**
     * Declared volatile because it is written on the executor thread, or by onError on whatever
     * thread VolleyController calls it on, and read in the callback on the main thread.
     */
    private volatile BoHelper.RetornoBLL resultadoBLL;

    public BoHelper.RetornoBLL getResultadoBLL() {
        return resultadoBLL;
    }

    /**
     * Busca os parâmetros da solicitação no web API e os guarda. Com substituir false, nada é
     * feito se a solicitação já está guardada (assim as paradas marcadas offline ficam).
     */
    public void buscarParametrosSolicitacaoRunnable(final Context context, final long solicitacaoID, final boolean substituir, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() throws Exception {
                // A cached row means the trip is already prepared. Without substituir, the stops
                // and waits marked offline are kept and no request goes out.
                if (!substituir && AppRoomDatabase.getDatabase(context).solicitacaoDao().getBySolicitacaoID(solicitacaoID) != null) {
                    return retorno(true, null);
                }

                String url = AppConfig.Defaults.getServerUrlWebservices() + "Solicitacao/ParametrosSolicitacao";
                Map<String, String> params = new HashMap<>();
                params.put("solicitacaoID", String.valueOf(solicitacaoID));
                // The task returns null below, so executar posts nothing yet. The callback fires
                // only after the response has been stored, or when the request fails.
                requisicao(context, Request.Method.GET, url, params, "SOLICITACAO_PARAMETROS", callback, new Resposta() {
                    @Override
                    public BoHelper.RetornoBLL run(JSONObject result) {
                        // The whole JSON object is mapped onto ParametrosSolicitacao by field
                        // name. gravarParametros then replaces every cached table for this request
                        // in one transaction before the result is reported.
                        BoHelper.ParametrosSolicitacao parametros = gson.fromJson(result.toString(), BoHelper.ParametrosSolicitacao.class);
                        gravarParametros(AppRoomDatabase.getDatabase(context), solicitacaoID, parametros);
                        return retorno(true, parametros);
                    }
                });
                return null;
            }
        });
    }

    /**
     * Objeto: BoHelper.ParametrosSolicitacao, ou null quando a solicitação não está guardada.
     */
    public void buscarParametrosSolicitacaoDBRunnable(final Context context, final long solicitacaoID, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                // Reads only the local tables and makes no request, so it works offline. The
                // object is null when nothing is cached for the request.
                return retorno(true, lerParametros(AppRoomDatabase.getDatabase(context), solicitacaoID));
            }
        });
    }

    /**
     * Marks a stop as reached using only the stored rows. The matching stop gets the arrival
     * position, the server-aligned current time and the zone difference, and is written back. An
     * unknown destinoID changes nothing but still reports success.
     */
    public void chegouDestinoOfflineRunnable(final Context context, final long solicitacaoID, final long destinoID, final String lat, final String lng, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                AppRoomDatabase db = AppRoomDatabase.getDatabase(context);
                for (DbDestino objDestino : db.destinoDao().getBySolicitacaoID(solicitacaoID)) {
                    if (objDestino.DestinoID == destinoID) {
                        marcarChegou(objDestino, lat, lng, AppUtil.dateServer(context, new Date(), false, true), diferencaFuso(context));
                        db.destinoDao().insert(objDestino);
                    }
                }
                return retorno(true, null);
            }
        });
    }

    /**
     * Objeto: a SolicitacaoPrestador da resposta. Sem resposta do web API, o status é
     * STATUS_FINALIZAR_OFFLINE.
     */
    public void finalizarViagemOnlineRunnable(final Context context, final long solicitacaoID, final long destinoID, final Location location, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                // Read before the request so that stops marked offline, with their arrival times
                // and positions, travel with the online finish.
                List<DbDestino> lstDestino = AppRoomDatabase.getDatabase(context).destinoDao().getBySolicitacaoID(solicitacaoID);

                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/FinalizarViagem";
                Map<String, String> params = new HashMap<>();
                params.put("solicitacaoID", String.valueOf(solicitacaoID));
                params.put("destinoID", String.valueOf(destinoID));
                // Without a location, the end point is sent with no coordinates, and the server
                // gets only the ids and the stops.
                if (location != null) {
                    params.put("latitude", String.valueOf(location.getLatitude()));
                    params.put("longitude", String.valueOf(location.getLongitude()));
                }
                // as paradas marcadas offline, com a hora da chegada
                params.put("lstDestino", gson.toJson(lstDestino));
                // On success, the SolicitacaoPrestador field, a JSON string, is decoded. A missing
                // field throws JSONException, which executar turns into a false result. The cached
                // rows are left for deleteFromDBRunnable.
                requisicao(context, Request.Method.POST, url, params, "PRESTADOR_SOLICITACAO_FINALIZAR", callback, new Resposta() {
                    @Override
                    public BoHelper.RetornoBLL run(JSONObject result) throws JSONException {
                        return retorno(true, SolicitacaoPrestador.decodeJson(result.getString("SolicitacaoPrestador")));
                    }
                });
                return null;
            }
        });
    }

    /**
     * Finaliza com os dados guardados: marca a parada final, calcula distância, tempo e valor e
     * deixa a finalização pendente de envio. Objeto: a SolicitacaoPrestador finalizada.
     */
    public void finalizarViagemOfflineRunnable(final Context context, final long solicitacaoID, final long destinoID, final String lat, final String lng, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                final AppRoomDatabase db = AppRoomDatabase.getDatabase(context);
                final BoHelper.ParametrosSolicitacao parametros = lerParametros(db, solicitacaoID);
                // Nothing is cached for this request, so the result is false with no object and
                // nothing is written.
                if (parametros == null) {
                    return retorno(false, null);
                }

                // One timestamp serves as both the arrival at the final stop and the end of the
                // trip, so the two times always match.
                Date agora = AppUtil.dateServer(context, new Date(), false, true);
                DbSolicitacao objSolicitacao = parametros.getSolicitacao();
                // Stored with the end time, so the request row carries the zone difference in
                // force when its times were produced.
                objSolicitacao.DiferencaFusoServerApp = diferencaFuso(context);

                // distância em linha reta: origem, paradas alcançadas (na sequência) e o ponto final
                double metros = 0;
                String latAnterior = objSolicitacao.OrigemLat;
                String lngAnterior = objSolicitacao.OrigemLon;
                // Legs join only reached stops, in list order, starting at the origin. With origin
                // A, stop B reached, stop C skipped and end point D (destinoID 0), the legs are
                // A–B and B–D. A reached stop with missing coordinates adds 0 for its own leg and
                // for the next one, because it becomes the next start.
                for (DbDestino objDestino : parametros.getDestinos()) {
                    // The final stop is marked before the Chegou test, so its own leg is counted.
                    if (objDestino.DestinoID == destinoID) {
                        marcarChegou(objDestino, lat, lng, agora, objSolicitacao.DiferencaFusoServerApp);
                    }
                    if (objDestino.Chegou) {
                        metros += distancia(latAnterior, lngAnterior, objDestino.Lat, objDestino.Lon);
                        latAnterior = objDestino.Lat;
                        lngAnterior = objDestino.Lon;
                    }
                }
                // With destinoID 0 no stop matches, so the last leg runs to the given lat and lng
                // instead of to a stored stop.
                if (destinoID == 0) {
                    metros += distancia(latAnterior, lngAnterior, lat, lng);
                }

                objSolicitacao.DataHoraFim = agora;
                // Metres become kilometres: 5400 m gives 5.4.
                objSolicitacao.DistanciaTotal = metros / 1000;
                // Minutes from start to now: a trip started 30 min 30 s ago gives 30.5. Without a
                // start time, the estimated time stands in.
                objSolicitacao.TempoTotal = objSolicitacao.DataHoraInicio == null ? objSolicitacao.TempoEstimado
                        : (agora.getTime() - objSolicitacao.DataHoraInicio.getTime()) / 60000.0;
                // Set here and cleared to null in gravarParametros, so a fresh download always
                // drops a previous offline mark.
                objSolicitacao.VersaoFinalizarOffLine = AppUtil.getVersaoFinalizarOffLine();

                // preço pré-calculado: valem a distância e o tempo estimados
                if (parametros.getServicoItem().PrecoPreCalculado) {
                    calcularValor(parametros, objSolicitacao.DistanciaEstimada, objSolicitacao.TempoEstimado);
                } else {
                    calcularValor(parametros, objSolicitacao.DistanciaTotal, objSolicitacao.TempoTotal);
                }

                // Only the three rows changed here are rewritten, together. If one insert throws,
                // the transaction rolls back and the stored trip stays as it was.
                db.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        db.solicitacaoDao().insert(parametros.getSolicitacao());
                        db.pagamentoDao().insert(parametros.getPagamento());
                        db.destinoDao().insertAll(parametros.getDestinos());
                    }
                });
                // Built from the same updated parameters, so it carries the fare just computed by
                // calcularValor.
                return retorno(true, SolicitacaoPrestador.fromParametrosSolicitacao(parametros));
            }
        });
    }

    /**
     * Objeto: Boolean, true quando há viagem finalizada offline ainda não enviada.
     */
    public void existeFinalizacaoOfflineRunnable(final Context context, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                return retorno(true, !AppRoomDatabase.getDatabase(context).solicitacaoDao().getFinalizadasOffline().isEmpty());
            }
        });
    }

    /**
     * Envia ao web API as viagens finalizadas offline, uma por vez, e apaga as enviadas. No erro,
     * o objeto é o ErrorMessage.
     */
    public void sincronizarViagemOfflineRunnable(final Context context, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                final AppRoomDatabase db = AppRoomDatabase.getDatabase(context);
                List<DbSolicitacao> lstSolicitacao = db.solicitacaoDao().getFinalizadasOffline();
                // Nothing is pending, so the result is success with no object and no request is
                // sent.
                if (lstSolicitacao.isEmpty()) {
                    return retorno(true, null);
                }

                // Only the first pending trip is sent. The others follow as this method calls
                // itself again after each success.
                final long solicitacaoID = lstSolicitacao.get(0).SolicitacaoID;
                BoHelper.ParametrosSolicitacao parametros = lerParametros(db, solicitacaoID);

                String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/FinalizarViagemOffLine";
                Map<String, String> params = new HashMap<>();
                params.put("solicitacaoID", String.valueOf(solicitacaoID));
                params.put("VersaoFinalizarOffLine", parametros.getSolicitacao().VersaoFinalizarOffLine);
                params.put("Solicitacao", gson.toJson(parametros.getSolicitacao()));
                params.put("Pagamento", gson.toJson(parametros.getPagamento()));
                params.put("lstDestino", gson.toJson(parametros.getDestinos()));
                params.put("lstSolicitacaoEspera", gson.toJson(parametros.getSolicitacaoEsperas()));
                requisicao(context, Request.Method.POST, url, params, "PRESTADOR_SOLICITACAO_FINALIZAR_OFFLINE", callback, new Resposta() {
                    @Override
                    public BoHelper.RetornoBLL run(JSONObject result) {
                        // Rows are deleted only after the server accepted the trip, so a failed
                        // post leaves it pending for the next attempt.
                        apagar(db, solicitacaoID);
                        // More trips are pending, so returning null keeps the callback silent
                        // while the next post runs. The callback fires once, after the last trip
                        // or the first error.
                        if (db.solicitacaoDao().getFinalizadasOffline().isEmpty()) {
                            return retorno(true, null);
                        }
                        sincronizarViagemOfflineRunnable(context, callback);
                        return null;
                    }
                });
                return null;
            }
        });
    }

    /**
     * Stores one wait period for the request, changing the caller's object in place to tie it to
     * solicitacaoID. calcularValor later charges each wait that exceeds the service tolerance.
     */
    public void insertSolicitacaoEsperaRunnable(final Context context, final long solicitacaoID, final DbSolicitacaoEspera objSolicitacaoEspera, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                objSolicitacaoEspera.SolicitacaoID = solicitacaoID;
                AppRoomDatabase.getDatabase(context).solicitacaoEsperaDao().insert(objSolicitacaoEspera);
                return retorno(true, null);
            }
        });
    }

    /**
     * Removes every cached row for one request in one transaction, including a finish that has not
     * yet been sent.
     */
    public void deleteFromDBRunnable(final Context context, final long solicitacaoID, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                apagar(AppRoomDatabase.getDatabase(context), solicitacaoID);
                return retorno(true, null);
            }
        });
    }

    public void deleteAllFromDBRunnable(final Context context, final Runnable callback) {
        executar(callback, new Tarefa() {
            @Override
            public BoHelper.RetornoBLL run() {
                AppRoomDatabase.getDatabase(context).helperDao().deleteAllSolicitacoes();
                return retorno(true, null);
            }
        });
    }

    /**
     * Valor da viagem com os parâmetros de tarifa guardados (fatores menores ou iguais a 0 valem 1):
     * - valor combinado: fica o valor guardado;
     * - subtotal = base (PrecoBase x FatorPrecoBase) + distância (km x PrecoDistancia x FatorPrecoDistancia,
     *   ou o Valor da FaixaPreco que contém os km, x FatorPrecoDistancia) + tempo (min x PrecoTempo x
     *   FatorPrecoTempo) + paradas além da primeira (sem as de retorno) x PrecoParadaAdicional + espera (em cada
     *   espera além da tolerância: MultaEspera + minutos excedentes x PrecoEspera x FatorPrecoEspera) + faixa de
     *   preço da cidade + retirada do passageiro + retorno do prestador (PorcentagemRetornoPrestador da distância,
     *   acima de DistanciaRetornoPrestador km) + TaxaFixa + TaxaPorcentagem % do que veio antes;
     * - subtotal abaixo da tarifa mínima (TarifaMinima x FatorTarifaMinima) vira a tarifa mínima, salvo
     *   promoção que ignora a tarifa mínima;
     * - valor = subtotal x FatorTabelaDinamica + retorno do pagamento (tipo de pagamento que calcula retorno:
     *   ValorFixoRetornoPagamento + km x PrecoKMRetornoPagamento) - desconto da promoção (TipoDesconto 1:
     *   porcentagem; senão valor), sem ficar negativo.
     */
    private static void calcularValor(BoHelper.ParametrosSolicitacao parametros, double km, double minutos) {
        DbPagamento objPagamento = parametros.getPagamento();
        DbServicoItem objServicoItem = parametros.getServicoItem();
        // A fixed agreed value is kept: none of the parts below are recomputed, so the stored
        // breakdown stays as it came.
        if (objPagamento.ValorCombinado) {
            return;
        }

        objPagamento.ValorBase = objPagamento.PrecoBase * fator(objPagamento.FatorPrecoBase);
        objPagamento.ValorDistancia = km * objPagamento.PrecoDistancia * fator(objPagamento.FatorPrecoDistancia);
        // A matching band replaces the per-km price entirely. Bounds are inclusive, and the last
        // matching band in list order wins, so 10 km against bands 5–10 and 10–15 uses 10–15.
        for (DbFaixaPreco objFaixaPreco : parametros.getFaixaPrecos()) {
            if (km >= objFaixaPreco.DeKmKg && km <= objFaixaPreco.AteKmKg) {
                objPagamento.ValorDistancia = objFaixaPreco.Valor * fator(objPagamento.FatorPrecoDistancia);
            }
        }
        objPagamento.ValorTempo = minutos * objPagamento.PrecoTempo * fator(objPagamento.FatorPrecoTempo);

        // Starting at -1 makes the first regular stop free. Three regular stops and one return
        // stop give 2 extra stops, and an empty list gives -1, which is clamped to 0 below.
        int paradas = -1;
        for (DbDestino objDestino : parametros.getDestinos()) {
            if (!objDestino.DestinoRetorno) {
                paradas++;
            }
        }
        objPagamento.ValorParadaAdicional = Math.max(paradas, 0) * objPagamento.PrecoParadaAdicional;

        objPagamento.ValorEspera = 0;
        for (DbSolicitacaoEspera objEspera : parametros.getSolicitacaoEsperas()) {
            // The tolerance is subtracted per wait, not from the sum. Waits of 7 and 3 min with a
            // 5 min tolerance charge only 2 min plus one MultaEspera.
            double excedente = objEspera.TempoEspera - objServicoItem.ToleranciaEspera;
            if (excedente > 0) {
                objPagamento.ValorEspera += objPagamento.MultaEspera + excedente * objPagamento.PrecoEspera * fator(objPagamento.FatorPrecoEspera);
            }
        }

        // The threshold is strict: with a 10 km limit, exactly 10 km pays no return. The return is
        // a share of ValorDistancia, so it follows a price band when one applied.
        objPagamento.ValorRetornoPrestador = objServicoItem.CobrarRetornoPrestador && km > objServicoItem.DistanciaRetornoPrestador
                ? objPagamento.ValorDistancia * objServicoItem.PorcentagemRetornoPrestador / 100 : 0;

        // The city band amounts and the passenger pickup are taken from the stored payment as they
        // are and are not recomputed here.
        double valor = objPagamento.ValorBase + objPagamento.ValorDistancia + objPagamento.ValorTempo
                + objPagamento.ValorParadaAdicional + objPagamento.ValorEspera
                + objPagamento.ValorFixoFaixaPrecoCidade + objPagamento.ValorAdicionalFaixaPrecoCidade
                + objPagamento.ValorRetiradaPassageiro + objPagamento.ValorRetornoPrestador;
        // The percentage fee is taken before the fixed fee is added. For example, 40.00 with 10%
        // and a fixed fee of 2.00 gives a subtotal of 46.00.
        objPagamento.ValorTaxaPorcentagem = valor * objPagamento.TaxaPorcentagem / 100;
        objPagamento.ValorSubtotal = valor + objPagamento.TaxaFixa + objPagamento.ValorTaxaPorcentagem;

        boolean ignorarTarifaMinima = false;
        for (DbPromocao objPromocao : parametros.getPromocoes()) {
            // A single promotion that ignores the minimum fare is enough to skip it.
            ignorarTarifaMinima |= objPromocao.IgnorarTarifaMinima;
        }
        objPagamento.ValorTarifaMinima = objPagamento.TarifaMinima * fator(objPagamento.FatorTarifaMinima);
        // This value is stored only. The comparison below uses the minimum without the dynamic
        // factor, because the factor multiplies the whole subtotal afterwards.
        objPagamento.ValorTarifaMinimaDinamica = objPagamento.ValorTarifaMinima * fator(objPagamento.FatorTabelaDinamica);
        // For example, a subtotal of 8.00 against a minimum of 10.00 with factor 0 (read as 1)
        // becomes 10.00 and is flagged as applied.
        objPagamento.TarifaMinimaAplicada = !ignorarTarifaMinima && objPagamento.ValorSubtotal < objPagamento.ValorTarifaMinima;
        if (objPagamento.TarifaMinimaAplicada) {
            objPagamento.ValorSubtotal = objPagamento.ValorTarifaMinima;
        }

        objPagamento.ValorRetornoPagamento = 0;
        for (DbTipoPagamento objTipoPagamento : parametros.getTipoPagamentos()) {
            if (objTipoPagamento.TipoPagamentoID == objPagamento.TipoPagamentoID && objTipoPagamento.CalcularRetorno) {
                // The payment type must match and have CalcularRetorno set. With no match the
                // return stays 0. The km are the actual or the estimated ones, whichever
                // calcularValor received.
                objPagamento.ValorRetornoPagamento = objServicoItem.ValorFixoRetornoPagamento + km * objServicoItem.PrecoKMRetornoPagamento;
            }
        }
        // The dynamic factor multiplies the subtotal only, not the payment return: subtotal 20,
        // factor 1.5 and return 3 give 33.
        valor = objPagamento.ValorSubtotal * fator(objPagamento.FatorTabelaDinamica) + objPagamento.ValorRetornoPagamento;

        double desconto = 0;
        for (DbPromocao objPromocao : parametros.getPromocoes()) {
            // Percentages apply to the value after the factor and the return, and several
            // promotions add up. For example, 10% and 5.00 off 33.00 give a discount of 8.30.
            desconto += objPromocao.TipoDesconto == 1 ? valor * objPromocao.Desconto / 100 : objPromocao.Desconto;
        }
        // Capped at the value, so the total never goes below zero.
        objPagamento.ValorDesconto = Math.min(desconto, valor);
        // Rounded to cents: 24.706 gives 2470.6, then 2471, then 24.71.
        objPagamento.Valor = Math.round((valor - objPagamento.ValorDesconto) * 100) / 100.0;
    }

    private static double fator(double fator) {
        // fator(0) and fator(-2) give 1, and fator(1.2) gives 1.2.
        return fator <= 0 ? 1.0 : fator;
    }

    /** Em metros; 0 quando falta uma das posições. */
    private static double distancia(String lat1, String lng1, String lat2, String lng2) {
        if (isEmpty(lat1) || isEmpty(lng1) || isEmpty(lat2) || isEmpty(lng2)) {
            return 0;
        }
        float[] resultado = new float[1];
        // Geodesic distance in metres from Location.distanceBetween, returned as a float and
        // widened here. Non-numeric text throws NumberFormatException.
        Location.distanceBetween(Double.parseDouble(lat1), Double.parseDouble(lng1), Double.parseDouble(lat2), Double.parseDouble(lng2), resultado);
        return resultado[0];
    }

    private static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /** A posição planejada fica em LatOriginal/LonOriginal; Lat/Lon passam a ser onde o prestador chegou. */
    private static void marcarChegou(DbDestino objDestino, String lat, String lng, Date dataHora, long diferencaFuso) {
        // Without both coordinates, only the arrival flag and time change, and the stop keeps its
        // planned position.
        if (!isEmpty(lat) && !isEmpty(lng)) {
            // Saved only once, so a second arrival at the same stop keeps the planned position
            // instead of the earlier arrival point.
            if (objDestino.LatOriginal == null) {
                objDestino.LatOriginal = objDestino.Lat;
                objDestino.LonOriginal = objDestino.Lon;
            }
            objDestino.Lat = lat;
            objDestino.Lon = lng;
        }
        objDestino.Chegou = true;
        objDestino.DataHoraChegada = dataHora;
        objDestino.DiferencaFusoServerApp = diferencaFuso;
        objDestino.Flag = 1;
        objDestino.VersaoFinalizarOffLine = AppUtil.getVersaoFinalizarOffLine();
    }

    private static long diferencaFuso(Context context) {
        return AppUtil.getDiferencaFusoServerApp(SharedPreferencesUtil.getAppSharedPreferences(context));
    }

    private static BoHelper.ParametrosSolicitacao lerParametros(AppRoomDatabase db, long solicitacaoID) {
        DbSolicitacao objSolicitacao = db.solicitacaoDao().getBySolicitacaoID(solicitacaoID);
        // Null is returned only when the request row is missing. The other reads are passed on
        // without checks.
        if (objSolicitacao == null) {
            return null;
        }
        return new BoHelper.ParametrosSolicitacao(objSolicitacao,
                db.servicoItemDao().getBySolicitacaoID(solicitacaoID),
                db.pagamentoDao().getBySolicitacaoID(solicitacaoID),
                db.clienteDao().getBySolicitacaoID(solicitacaoID),
                db.destinoDao().getBySolicitacaoID(solicitacaoID),
                db.tipoPagamentoDao().getBySolicitacaoID(solicitacaoID),
                db.faixaPrecoDao().getBySolicitacaoID(solicitacaoID),
                db.promocaoDao().getBySolicitacaoID(solicitacaoID),
                db.solicitacaoEsperaDao().getBySolicitacaoID(solicitacaoID));
    }

    /** Substitui tudo o que estava guardado da solicitação; as listas ausentes na resposta ficam vazias. */
    private static void gravarParametros(final AppRoomDatabase db, final long solicitacaoID, final BoHelper.ParametrosSolicitacao parametros) {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Deleting first makes the write a full replacement, so stops or waits from an
                // earlier copy cannot remain. apagar's own transaction nests inside this one, so
                // the delete and the inserts commit together.
                apagar(db, solicitacaoID);
                // The id from the call is stamped on every row, whatever the response carried.
                parametros.getSolicitacao().SolicitacaoID = solicitacaoID;
                // pendente de envio fica só o que finalizarViagemOfflineRunnable marca
                parametros.getSolicitacao().VersaoFinalizarOffLine = null;
                parametros.getServicoItem().SolicitacaoID = solicitacaoID;
                parametros.getPagamento().SolicitacaoID = solicitacaoID;
                parametros.getCliente().SolicitacaoID = solicitacaoID;
                db.solicitacaoDao().insert(parametros.getSolicitacao());
                db.servicoItemDao().insert(parametros.getServicoItem());
                db.pagamentoDao().insert(parametros.getPagamento());
                db.clienteDao().insert(parametros.getCliente());
                if (parametros.getDestinos() != null) {
                    for (DbDestino obj : parametros.getDestinos()) obj.SolicitacaoID = solicitacaoID;
                    db.destinoDao().insertAll(parametros.getDestinos());
                }
                if (parametros.getTipoPagamentos() != null) {
                    for (DbTipoPagamento obj : parametros.getTipoPagamentos()) obj.SolicitacaoID = solicitacaoID;
                    db.tipoPagamentoDao().insertAll(parametros.getTipoPagamentos());
                }
                if (parametros.getFaixaPrecos() != null) {
                    for (DbFaixaPreco obj : parametros.getFaixaPrecos()) obj.SolicitacaoID = solicitacaoID;
                    db.faixaPrecoDao().insertAll(parametros.getFaixaPrecos());
                }
                if (parametros.getFaixaPrecoCidades() != null) {
                    for (DbFaixaPrecoCidade obj : parametros.getFaixaPrecoCidades()) obj.SolicitacaoID = solicitacaoID;
                    db.faixaPrecoCidadeDao().insertAll(parametros.getFaixaPrecoCidades());
                }
                if (parametros.getPromocoes() != null) {
                    for (DbPromocao obj : parametros.getPromocoes()) obj.SolicitacaoID = solicitacaoID;
                    db.promocaoDao().insertAll(parametros.getPromocoes());
                }
                if (parametros.getSolicitacaoEsperas() != null) {
                    for (DbSolicitacaoEspera obj : parametros.getSolicitacaoEsperas()) obj.SolicitacaoID = solicitacaoID;
                    db.solicitacaoEsperaDao().insertAll(parametros.getSolicitacaoEsperas());
                }
            }
        });
    }

    private static void apagar(final AppRoomDatabase db, final long solicitacaoID) {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // Every table keyed by request is cleared, including the city price bands and the
                // waits, so nothing of the trip stays behind.
                db.solicitacaoDao().deleteBySolicitacaoID(solicitacaoID);
                db.servicoItemDao().deleteBySolicitacaoID(solicitacaoID);
                db.pagamentoDao().deleteBySolicitacaoID(solicitacaoID);
                db.clienteDao().deleteBySolicitacaoID(solicitacaoID);
                db.destinoDao().deleteBySolicitacaoID(solicitacaoID);
                db.tipoPagamentoDao().deleteBySolicitacaoID(solicitacaoID);
                db.faixaPrecoDao().deleteBySolicitacaoID(solicitacaoID);
                db.faixaPrecoCidadeDao().deleteBySolicitacaoID(solicitacaoID);
                db.promocaoDao().deleteBySolicitacaoID(solicitacaoID);
                db.solicitacaoEsperaDao().deleteBySolicitacaoID(solicitacaoID);
            }
        });
    }

    // ********** Execução

    /** Devolve o resultado, ou null quando continua depois da resposta de uma requisição. */
    private interface Tarefa {
        BoHelper.RetornoBLL run() throws Exception;
    }

    private interface Resposta {
        /**
         * Handles a successful response on the executor. As with Tarefa, null means a later step
         * will deliver the result.
         */
        BoHelper.RetornoBLL run(JSONObject result) throws Exception;
    }

    private static BoHelper.RetornoBLL retorno(boolean ok, Object objeto) {
        // The message and status are left as null and 0. Only the error path in requisicao fills
        // them.
        return new BoHelper.RetornoBLL(ok, objeto, null, 0);
    }

    /** Roda a tarefa no executor e, com o resultado, chama o callback na main thread. */
    private void executar(final Runnable callback, final Tarefa tarefa) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BoHelper.RetornoBLL retorno;
                try {
                    retorno = tarefa.run();
                } catch (Exception e) {
                    LogUtil.e(TAG, String.valueOf(e));
                    retorno = retorno(false, null);
                }
                // Null means a request is in flight. resultadoBLL is left untouched, and the
                // callback waits for the response task or onError.
                if (retorno != null) {
                    resultadoBLL = retorno;
                    if (callback != null) {
                        handler.post(callback);
                    }
                }
            }
        });
    }

    /**
     * A resposta é tratada de novo no executor. No erro, o objeto é o ErrorMessage; sem resposta
     * do web API (código 0), o status é STATUS_FINALIZAR_OFFLINE.
     */
    private void requisicao(Context context, int method, String url, Map<String, String> params, final String requestTag,
                            final Runnable callback, final Resposta resposta) {
        VolleyController.getInstance(context).makeRequest(method, url, params, new VolleyCallback() {
            @Override
            public void onSuccess(final JSONObject result) {
                // The response goes back to the executor so that database writes in the handler
                // stay off the main thread and in order with other tasks.
                executar(callback, new Tarefa() {
                    @Override
                    public BoHelper.RetornoBLL run() throws Exception {
                        return resposta.run(result);
                    }
                });
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                LogUtil.d(TAG, requestTag + ": " + errorMessage);
                // The error sets the result directly, not through executar. Code 0 becomes 999 so
                // callers can offer to finish offline, and any other code is passed on as the
                // status.
                resultadoBLL = new BoHelper.RetornoBLL(false, errorMessage, errorMessage.getMessageOrDefault(""),
                        errorMessage.getCode() == 0 ? STATUS_FINALIZAR_OFFLINE : errorMessage.getCode());
                if (callback != null) {
                    // Runs on the thread that VolleyController calls onError on, not posted
                    // through handler as in executar.
                    callback.run();
                }
            }
        }, TAG, requestTag);
    }
}
