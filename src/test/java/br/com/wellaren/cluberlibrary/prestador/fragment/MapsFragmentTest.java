/*
 * Exercises MapsFragment inside NavigationActivity against the web API and a Robolectric GPS:
 * abrir logs in, loads the system config, opens the screen, captures the GoogleMap and feeds a
 * first fix. Tests shape the server state before or after abrir (daCorrida, prestador(), sol()),
 * then drive the UI with clicks, swipes, pushes and broadcasts, and check views, preferences,
 * started activities and the server's records. Reads and writes of WebApiStandIn.estado() hold its
 * lock because the server thread uses the same object. Time moves two ways: passar and posicao
 * advance the main looper's clock, while esperar and Thread.sleep wait on real time for network
 * replies.
 */
package br.com.wellaren.cluberlibrary.prestador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import br.com.wellaren.cluberlibrary.prestador.AppApplication;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.TesteApp;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoAndamentoEntrega;
import br.com.wellaren.cluberlibrary.prestador.classe.SolicitacaoPrestador;
import br.com.wellaren.cluberlibrary.prestador.db.bll.BLLSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.db.table.BoHelper;
import br.com.wellaren.cluberlibrary.prestador.db.table.DbSolicitacao;
import br.com.wellaren.cluberlibrary.prestador.service.ConfigSistemaService;
import br.com.wellaren.cluberlibrary.prestador.service.FcmServiceTest;
import br.com.wellaren.cluberlibrary.prestador.ui.CanceladoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.ChatActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.CodigoVerificadorActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.EntregaSolicitacaoAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.IgnorarOtimizacaoActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.MacanetaActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoAndamentoDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoOkActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoOkDetalheActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SolicitacaoRealizarActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.SuspensaoHistoricoActivity;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import webapi.WebApiStandIn;

/**
 * O mapa do prestador (MapsFragment), aberto pela NavigationActivity depois da entrada, com a posição
 * vinda do GPS (GpsServiceBind via LocationManager) e a web API no stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {

    /**
     * Serves both as the first GPS fix and as the expected camera target and Macaneta extras.
     */
    private static final double LAT = -23.5610, LNG = -46.6560; // perto da origem da corrida 101

    /**
     * These fields are set by abrir; tela is torn down in tearDown when a test got as far as
     * building it.
     */
    private ActivityController<NavigationActivity> tela;
    private NavigationActivity activity;
    private MapsFragment maps;
    private GoogleMap mapa;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission and enabled providers must be in place before the screen opens, or
        // the map never gets a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(true);
        TesteApp.iniciarWebApi();
        // The same preference store the app writes, so tests can read PRESTADOR_ATIVO,
        // ATIVO_SOLICITACAO_ID and the rest.
        prefs = SharedPreferencesUtil.getAppSharedPreferences(app);
    }

    private static void gps(boolean ligado) {
        // Network is toggled with GPS so gps(false) leaves the app no provider to fall back on.
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, ligado);
    }

    @After
    public void tearDown() {
        // fecha a tela como o Android: as telas cancelam as requisições pendentes
        if (tela != null)
            tela.pause().stop().destroy();
        WebApiStandIn.stop();
    }

    /** Entra, abre a tela principal (o mapa) e dá a primeira posição ao GPS. */
    private void abrir() throws Exception {
        // entrar returns the intent of the screen the login leads to, reused below to open it.
        Intent principal = TesteApp.entrar();
        // a configuração do sistema, que o app busca ao abrir (ManutencaoStatusService -> ConfigSistemaService)
        Robolectric.buildIntentService(ConfigSistemaService.class, new Intent()).create().startCommand(0, 1);
        // The config service is done once it has stored UTILIZA_FINALIZAR_OFFLINE, so the screen
        // opens with the offline-finish setting already known.
        TesteApp.esperar(() -> prefs.contains("UTILIZA_FINALIZAR_OFFLINE"));
        // visible() attaches the window so views get laid out; deslizar depends on the button's
        // width.
        tela = Robolectric.buildActivity(NavigationActivity.class, principal).setup().visible();
        activity = tela.get();
        TesteApp.esperar(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapsFragment);
        maps = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> mapa = m);
        posicao(LAT, LNG);
        // A zoom above 2 means the camera has left its default and moved to the driver's fix.
        TesteApp.esperar(() -> mapa.getCameraPosition().zoom > 2);
        // a consulta inicial do prestador já chegou (a tela manda a versão depois dela): ela não desfaz o que o teste fizer
        TesteApp.esperar(() -> noEstado(() -> prestador().has("Versao")));
    }

    private void posicao(double lat, double lng) {
        TesteApp.posicao(lat, lng);
        // Advancing the looper one second delivers the location and the map updates it triggers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View view(int id) {
        return maps.getView().findViewById(id);
    }

    private String texto(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private BooleanSupplier visivel(int id) {
        return () -> view(id).getVisibility() == View.VISIBLE;
    }

    /** Arrasta o botão deslizante até o fim, como o motorista. */
    private void deslizar(int id) {
        View b = view(id);
        // The swipe presses at x=1, moves to the right edge 10 ms later and releases there 10 ms
        // after that, all at y=5.
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, b.getWidth(), 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, b.getWidth(), 5, 0));
    }

    private static JsonObject sol(long id) {
        // Returns the live server object without locking, so callers hold the lock and any
        // addProperty changes the server's record.
        for (JsonElement e : WebApiStandIn.estado().getAsJsonArray("Solicitacao"))
            if (e.getAsJsonObject().getAsJsonObject("objSolicitacao").get("SolicitacaoID").getAsLong() == id)
                return e.getAsJsonObject().getAsJsonObject("objSolicitacao");
        // An id absent from the fixture fails the test at once instead of returning null.
        throw new AssertionError("Solicitação " + id);
    }

    private static int status(long id) {
        synchronized (WebApiStandIn.estado()) {
            return sol(id).get("StatusSolicitacaoID").getAsInt();
        }
    }

    /** A corrida passa a ser do prestador 1, no status dado (2 aceita, 3 em andamento). */
    private static void daCorrida(long id, int status) {
        synchronized (WebApiStandIn.estado()) {
            sol(id).addProperty("PrestadorID", 1);
            sol(id).addProperty("StatusSolicitacaoID", status);
            // A ride in progress also gets a start time 10 minutes ago in server time, without
            // zone, which is why the offline test expects TempoTotal near 10.
            if (status == 3)
                sol(id).addProperty("DataHoraInicio", LocalDateTime.now(ZoneId.of("America/Sao_Paulo")).minusMinutes(10)
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        }
    }

    /** Deixa o tempo do app correr (os laços de consulta usam o relógio do looper). */
    private static void passar(int segundos) {
        // Only the looper clock moves; replies still in flight on other threads are not awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
    }

    /**
     * Lets esperar lambdas read server state under its lock.
     */
    private static <T> T noEstado(Supplier<T> leitura) {
        synchronized (WebApiStandIn.estado()) {
            return leitura.get();
        }
    }

    /** A próxima tela que o mapa abriu (para resultado ou não). */
    private Intent proximaTela(Class<?> tela) throws InterruptedException {
        Intent intent = TesteApp.esperarProximaTela(activity);
        // Each call consumes one started activity, skipping those with no component or of another
        // class until the wanted one appears.
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(tela.getName()))
            intent = TesteApp.esperarProximaTela(activity);
        return intent;
    }

    /** Espera os parâmetros da viagem chegarem ao banco local (o que a finalização offline usa) e os devolve. */
    private static BoHelper.ParametrosSolicitacao esperarNoBanco(long id) throws InterruptedException {
        // Up to 100 tries with a 50 ms pause between them, since the row is written asynchronously
        // after the screen loads the ride.
        for (int i = 0; i < 100; i++) {
            final BLLSolicitacao bll = new BLLSolicitacao();
            // A one-element array so the callback lambda can flip a flag the test polls.
            final boolean[] pronto = {false};
            bll.buscarParametrosSolicitacaoDBRunnable(RuntimeEnvironment.getApplication(), id, () -> pronto[0] = true);
            TesteApp.esperar(() -> pronto[0]);
            // A null object means the ride is not stored yet, so the loop tries again.
            if (bll.getResultadoBLL().getObjeto() != null)
                return (BoHelper.ParametrosSolicitacao) bll.getResultadoBLL().getObjeto();
            Thread.sleep(50);
        }
        throw new AssertionError("A viagem " + id + " não foi guardada no banco");
    }

    /** Se há viagem finalizada offline a enviar (o que o aviso do mapa mostra). */
    private static boolean finalizacaoPendente() throws InterruptedException {
        final BLLSolicitacao bll = new BLLSolicitacao();
        final boolean[] pronto = {false};
        bll.existeFinalizacaoOfflineRunnable(RuntimeEnvironment.getApplication(), () -> pronto[0] = true);
        TesteApp.esperar(() -> pronto[0]);
        // The BLL result is a Boolean saying whether any offline finish is waiting to be sent.
        return (Boolean) bll.getResultadoBLL().getObjeto();
    }

    /** O valor em reais de um texto da tela ("R$ 1,234.50"). */
    private static double reais(Activity tela, int id) {
        // Strips everything but digits and dots, treating the comma as a thousands separator: "R$
        // 1,234.50" becomes "1234.50", parsed as 1234.5.
        return Double.parseDouble(((TextView) tela.findViewById(id)).getText().toString().replaceAll("[^\\d.]", ""));
    }

    /** Minutos entre a data do stand-in e agora no horário do servidor. */
    private static long minutosDeAgora(JsonObject o, String campo) {
        // The first 19 characters are the yyyy-MM-ddTHH:mm:ss part, dropping fractions or offsets;
        // abs counts drift either way.
        return Math.abs(Duration.between(LocalDateTime.parse(o.get(campo).getAsString().substring(0, 19)), LocalDateTime.now(ZoneId.of("America/Sao_Paulo"))).toMinutes());
    }

    /** Toca "sim" na pergunta do mapa que está aberta com essa mensagem. */
    private void confirmar(int mensagem) throws InterruptedException {
        String texto = activity.getString(mensagem);
        // Waits for the latest AppCompat dialog to be showing with exactly this message, so an
        // older dialog is never the one tapped.
        TesteApp.esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && texto.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JsonObject prestador() {
        // Returns the live record without locking; callers wrap it in synchronized or noEstado.
        return WebApiStandIn.estado().getAsJsonArray("Prestador").get(0).getAsJsonObject();
    }

    @Test
    public void abreNaPosicaoDoMotoristaSemCorrida() throws Exception {
        abrir();
        // Without a ride the camera sits at zoom 15 on the first fix.
        assertEquals(15, mapa.getCameraPosition().zoom, 0.01);
        assertEquals(LAT, mapa.getCameraPosition().target.latitude, 1e-6);
        TesteApp.esperar(() -> view(R.id.maps_progress_header).getVisibility() == View.GONE);
        assertEquals(View.GONE, view(R.id.maps_layout_viagem).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.maps_btn_ativar).getVisibility());
        assertEquals(View.GONE, view(R.id.maps_layout_btn_on_off_text).getVisibility()); // nada de "Você está disponível"
        assertTrue(mapa.getPolylines().isEmpty()); // sem corrida, sem rota
    }

    @Test
    public void ficaDisponivelEDepoisIndisponivel() throws Exception {
        abrir();
        view(R.id.maps_btn_ativar).performClick();
        // The server record flips to Ativo only after the click's request succeeds.
        TesteApp.esperar(() -> prestador().get("Ativo").getAsBoolean());
        assertTrue(prefs.getBoolean("PRESTADOR_ATIVO", false));
        assertEquals(View.VISIBLE, view(R.id.maps_btn_desativar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.maps_layout_btn_on_off_text).getVisibility());

        view(R.id.maps_btn_desativar).performClick();
        TesteApp.esperar(() -> !prestador().get("Ativo").getAsBoolean());
        assertFalse(prefs.getBoolean("PRESTADOR_ATIVO", true));
        assertEquals(View.VISIBLE, view(R.id.maps_btn_ativar).getVisibility());
    }

    @Test
    public void servidorRecusaEOBotaoVoltaAIndisponivel() throws Exception {
        abrir();
        synchronized (WebApiStandIn.estado()) {
            // With the record no longer approved, the server refuses activation and the button
            // must stay on "activate".
            prestador().addProperty("Aprovado", false); // o cadastro voltou para análise
        }
        view(R.id.maps_btn_ativar).performClick();
        TesteApp.esperar(() -> "Cadastro ainda não aprovado".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("PRESTADOR_ATIVO", true));
        assertEquals(View.VISIBLE, view(R.id.maps_btn_ativar).getVisibility());
    }

    @Test
    public void mostraACorridaAceitaComMarcadorERota() throws Exception {
        // Set before abrir so the screen's first query already finds the accepted ride.
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        assertEquals("Beatriz Souza", texto(R.id.maps_text_cliente_nome));
        assertEquals("Av. Paulista, 1578 - Bela Vista, São Paulo - SP", texto(R.id.maps_text_endereco));
        assertEquals(101, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        TesteApp.esperar(() -> !mapa.getPolylines().isEmpty());
        // The first marker sits at the ride's origin, within 1e-4 degrees.
        assertEquals(-23.561414, mapa.getMarkers().get(0).getPosition().latitude, 1e-4);
    }

    @Test
    public void avisaOPassageiroQueChegou() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_btn_swipe_avisar));
        deslizar(R.id.maps_btn_swipe_avisar);
        TesteApp.esperar(visivel(R.id.maps_btn_swipe_acao));
        synchronized (WebApiStandIn.estado()) {
            // The swipe must have reached the server, not only changed the view.
            assertTrue(sol(101).get("PrestadorChegouOrigem").getAsBoolean());
        }
        assertEquals(View.VISIBLE, view(R.id.maps_layout_chegou_timer).getVisibility());
    }

    @Test
    public void iniciaAViagemDepoisDoCodigoVerificador() throws Exception {
        daCorrida(101, 2);
        synchronized (WebApiStandIn.estado()) {
            // Marking the arrival up front makes the screen show the action swipe instead of the
            // "notify" one.
            sol(101).addProperty("PrestadorChegouOrigem", true);
        }
        abrir();
        TesteApp.esperar(visivel(R.id.maps_btn_swipe_acao));
        deslizar(R.id.maps_btn_swipe_acao);
        Intent codigo = proximaTela(CodigoVerificadorActivity.class);
        // The ride's verification code and id must be handed to the code screen.
        assertEquals(4821, codigo.getIntExtra(CodigoVerificadorActivity.EXTRA_CODIGO_VERIFICADOR, 0));
        assertEquals(101, codigo.getLongExtra("EXTRA_SOLICITACAO_ID", 0));

        // A RESULT_OK from the code screen stands for a correct code; the ride then starts on the
        // server and the address switches to the destination.
        shadowOf(activity).receiveResult(codigo, Activity.RESULT_OK, new Intent());
        TesteApp.esperar(() -> status(101) == 3);
        TesteApp.esperar(() -> texto(R.id.maps_text_endereco).startsWith("Parque Ibirapuera"));
    }

    @Test
    public void filtroFemininoVaiAoServidorEVoltaNoErro() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            // With GeneroID 2 the female-only filter switch is expected on the map.
            prestador().addProperty("GeneroID", 2);
        }
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_filtro_feminino));
        Switch filtro = (Switch) view(R.id.maps_switch_filtro_feminino);
        filtro.setChecked(true);
        TesteApp.esperar(() -> noEstado(() -> prestador().get("FiltroFeminino").getAsBoolean()));
        assertTrue(prefs.getBoolean("FILTRO_FEMININO", false));

        // O servidor recusa (só prestadoras): a preferência e a chave voltam ao que eram.
        synchronized (WebApiStandIn.estado()) {
            // From now on the server refuses the filter, as for a non-female provider.
            prestador().addProperty("FiltroFeminino", false);
            prestador().addProperty("GeneroID", 1);
        }
        // Off first, because setChecked(true) on a switch already checked fires no change, and the
        // refused request needs a fresh change to the checked state.
        filtro.setChecked(false);
        filtro.setChecked(true);
        TesteApp.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(prefs.getBoolean("FILTRO_FEMININO", true));
        // After the refusal both the saved preference and the switch are back to off.
        assertFalse(filtro.isChecked());
    }

    @Test
    public void corridaCanceladaPeloClienteSaiDoMapa() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        synchronized (WebApiStandIn.estado()) {
            sol(101).addProperty("StatusSolicitacaoID", 6);
        }
        // Eleven looper seconds pass the next status poll, which sees status 6 and leaves the
        // ride.
        passar(11);
        Intent cancelado = proximaTela(CanceladoActivity.class);
        assertEquals(6, cancelado.getLongExtra("EXTRA_STATUS_SOLICITACAO_ID", 0));
        TesteApp.esperar(() -> view(R.id.maps_layout_viagem).getVisibility() == View.GONE);
        assertEquals(0, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
    }

    @Test
    public void pushDeCancelamentoTiraACorridaJaEAvisaUmaVezSo() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        synchronized (WebApiStandIn.estado()) {
            sol(101).addProperty("StatusSolicitacaoID", 6);
        }
        FcmServiceTest.push("Tipo", "CANCELAR", "StatusSolicitacaoID", "6");
        // The push is handled before FcmServiceTest.push returns, so the view is checked without
        // waiting.
        assertEquals(View.GONE, view(R.id.maps_layout_viagem).getVisibility());
        assertEquals(0, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        proximaTela(CanceladoActivity.class); // o alerta do push; o motorista toca OK

        passar(11); // a hora da próxima consulta de status
        // Real time lets the poll's network reply arrive, then one looper second delivers it; no
        // second cancel screen may follow.
        Thread.sleep(1000);
        passar(1);
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(i.getComponent()).contains("CanceladoActivity"));
    }

    @Test
    public void pushesDeSaldoMostramEEscondemOAvisoDeSaldoNegativo() throws Exception {
        abrir();
        FcmServiceTest.push("Tipo", "SALDO_ULTRAPASSOU_LIMITE");
        assertEquals(activity.getString(R.string.msg_dashboard_pre_negativo), texto(R.id.maps_text_msg_alerta));
        // The visible alert carries the negative-balance message until a SALDO_POSITIVO push hides
        // it.
        assertTrue(visivel(R.id.maps_text_msg_alerta).getAsBoolean());
        FcmServiceTest.push("Tipo", "SALDO_POSITIVO");
        assertEquals(View.GONE, view(R.id.maps_text_msg_alerta).getVisibility());
    }

    @Test
    public void chegaAParadaIntermediaria() throws Exception {
        // Ride 102 in progress has an intermediate stop before its final destination.
        daCorrida(102, 3);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_destinos));
        assertEquals("Praça da Sé - Sé, São Paulo - SP", texto(R.id.maps_text_endereco));
        // The ride must be in the local database before the swipe, since the stop arrival works
        // from that copy.
        esperarNoBanco(102);
        deslizar(R.id.maps_btn_swipe_chegou);
        TesteApp.esperar(() -> texto(R.id.maps_text_endereco).startsWith("Estação da Luz"));
        // The active destination is now the next stop's id.
        assertEquals(1022, prefs.getLong("ATIVO_DESTINO_ID", 0));
        assertEquals(View.VISIBLE, view(R.id.maps_btn_swipe_acao).getVisibility());
    }

    @Test
    public void finalizaAViagem() throws Exception {
        daCorrida(101, 3);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        esperarNoBanco(101);
        deslizar(R.id.maps_btn_swipe_acao);
        Intent ok = proximaTela(SolicitacaoOkActivity.class);
        assertEquals(101, ((SolicitacaoPrestador) ok.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID());
        // The server marked the ride finished (status 4) before the result screen opened.
        assertEquals(4, status(101));
        TesteApp.esperar(() -> view(R.id.maps_layout_viagem).getVisibility() == View.GONE);
        assertEquals(0, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        // a cópia guardada da corrida não fica como finalizada offline
        assertFalse(finalizacaoPendente());
        assertEquals(View.GONE, view(R.id.maps_text_msg_finalizacao_offline).getVisibility());

        // o detalhe do valor: base, distância, tempo e retirada do passageiro somam o total
        Activity detalhe = Robolectric.buildActivity(SolicitacaoOkDetalheActivity.class, new Intent(activity, SolicitacaoOkDetalheActivity.class)
                .putExtra(SolicitacaoPrestador.EXTRA_KEY, ok.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY))).setup().get();
        double soma = 0;
        for (int id : new int[]{R.id.solicitacao_ok_text_valor_preco_base, R.id.solicitacao_ok_text_valor_distancia, R.id.solicitacao_ok_text_valor_tempo,
                R.id.solicitacao_ok_text_valor_parada_adicional, R.id.solicitacao_ok_text_valor_espera, R.id.solicitacao_ok_text_valor_retirada_passageiro})
            soma += reais(detalhe, id);
        assertTrue(reais(detalhe, R.id.solicitacao_ok_text_valor_tempo) > 0 && reais(detalhe, R.id.solicitacao_ok_text_valor_distancia) > 0);
        // The six parts read from the detail screen must add up to its total within 0.001.
        assertEquals(reais(detalhe, R.id.solicitacao_ok_text_valor_total), soma, 0.001);
    }

    @Test
    public void semConexaoFinalizaOfflineESincroniza() throws Exception {
        daCorrida(102, 3);
        synchronized (WebApiStandIn.estado()) {
            // em dinheiro e com uma espera de 7 min: 2 além da tolerância de 5, a R$ 0,50
            WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(1).getAsJsonObject().addProperty("TipoPagamentoID", 1);
            WebApiStandIn.estado().getAsJsonArray("SolicitacaoEspera").add(JsonParser.parseString("{SolicitacaoEsperaID: 1, SolicitacaoID: 102, Retoma: true, TempoEspera: 7}"));
        }
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_destinos));
        esperarNoBanco(102);
        deslizar(R.id.maps_btn_swipe_chegou);
        TesteApp.esperar(() -> texto(R.id.maps_text_endereco).startsWith("Estação da Luz"));
        // Nothing listens on port 9 of the loopback address, so requests fail and the app offers
        // to finish offline.
        AppApplication.get().setServerUrlWebservices("http://127.0.0.1:9/"); // sem rede
        deslizar(R.id.maps_btn_swipe_acao);
        confirmar(R.string.msg_maps_finalizar_viagem_erro_pergunta_finalizar_offline);
        Intent ok = proximaTela(SolicitacaoOkActivity.class);
        assertTrue(ok.getBooleanExtra("EXTRA_FINALIZAR_OFFLINE", false));
        // The server still shows status 3, as nothing was sent.
        assertEquals(3, status(102));

        // 10 min desde o início (não horas); Carro: 5 + 2/km + 0,30/min + 1 parada a 3 + espera 1
        BoHelper.ParametrosSolicitacao guardada = esperarNoBanco(102);
        DbSolicitacao s = guardada.getSolicitacao();
        // Ten minutes since the start time daCorrida set, within half a minute.
        assertEquals(10, s.TempoTotal, 0.5);
        Activity cobrar = Robolectric.buildActivity(SolicitacaoOkActivity.class, ok).setup().get();
        // For 4 km and 10 min this is 5 + 8 + 3 + 3 + 1 = 20, compared within 0.006.
        assertEquals(5 + s.DistanciaTotal * 2 + s.TempoTotal * 0.3 + 3 + 1, reais(cobrar, R.id.solicitacao_ok_text_valor), 0.006);

        // enviada, o stand-in fica com esse valor, o fim e a chegada à parada no seu horário
        AppApplication.get().setServerUrlWebservices(WebApiStandIn.url());
        TesteApp.esperar(visivel(R.id.maps_text_msg_finalizacao_offline));
        view(R.id.maps_text_msg_finalizacao_offline).performClick();
        TesteApp.esperar(() -> status(102) == 4);
        synchronized (WebApiStandIn.estado()) {
            JsonObject corrida = WebApiStandIn.estado().getAsJsonArray("Solicitacao").get(1).getAsJsonObject();
            // The server must keep exactly the value computed offline.
            assertEquals(guardada.getPagamento().Valor, corrida.get("Valor").getAsDouble(), 0);
            assertEquals(s.TempoTotal, sol(102).get("TempoTotal").getAsDouble(), 0.05);
            // End time and stop arrival must carry the times recorded offline, within two minutes
            // of now.
            assertTrue(minutosDeAgora(sol(102), "DataHoraFim") < 2);
            assertTrue(minutosDeAgora(corrida.getAsJsonArray("lstDestino").get(0).getAsJsonObject(), "DataHoraChegada") < 2);
        }
    }

    @Test
    public void pausaERetomaAEspera() throws Exception {
        daCorrida(101, 3);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_btn_viagem_pausa));
        view(R.id.maps_btn_viagem_pausa).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TesteApp.esperar(visivel(R.id.maps_layout_corrida_em_espera));
        assertTrue(noEstado(() -> sol(101).get("Pausado").getAsBoolean()));

        // Swiping the action button while paused resumes the ride on the server.
        deslizar(R.id.maps_btn_swipe_acao);
        TesteApp.esperar(() -> !noEstado(() -> sol(101).get("Pausado").getAsBoolean()));
        TesteApp.esperar(() -> view(R.id.maps_layout_corrida_em_espera).getVisibility() == View.GONE);
    }

    @Test
    public void semGpsPedeParaLigarAntesDeFicarDisponivel() throws Exception {
        abrir();
        // GPS goes off only after abrir, so the screen already has a fix when the click checks
        // providers.
        gps(false);
        view(R.id.maps_btn_ativar).performClick();
        confirmar(R.string.msg_dialog_gps_desligado);
        Intent ajustes = TesteApp.esperarProximaTela(activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ajustes.getAction());
        assertFalse(prefs.getBoolean("PRESTADOR_ATIVO", false));

        gps(true); // o motorista liga o GPS e volta
        // The settings screen returns no data; on coming back the app finds GPS on and activates
        // the provider.
        shadowOf(activity).receiveResult(ajustes, Activity.RESULT_CANCELED, null);
        TesteApp.esperar(() -> noEstado(() -> prestador().get("Ativo").getAsBoolean()));
    }

    @Test
    public void abreONavegadorAteOPassageiro() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        // o aparelho tem um app de mapas que abre a navegação
        ComponentName mapas = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        IntentFilter navegacao = new IntentFilter(Intent.ACTION_VIEW);
        navegacao.addCategory(Intent.CATEGORY_DEFAULT);
        navegacao.addDataScheme("geo");
        navegacao.addDataScheme("google.navigation");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mapas);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mapas, navegacao);
        ComponentName escolha = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(escolha);
        IntentFilter escolher = new IntentFilter(Intent.ACTION_CHOOSER);
        escolher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(escolha, escolher);
        view(R.id.maps_btn_abrir_gps).performClick();
        // The chooser intent carries the original navigation intent in EXTRA_INTENT.
        Intent navegador = TesteApp.esperarProximaTela(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        // Navigation targets the ride's origin in driving mode.
        assertEquals("google.navigation:q=-23.561414,-46.655881&mode=d", navegador.getDataString());
    }

    @Test
    public void segueOMotoristaERecentraliza() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(() -> !mapa.getPolylines().isEmpty());
        // A small move once the route is drawn switches to follow mode: zoom 18 and tilt 45.
        posicao(-23.5611, -46.6561);
        assertEquals(18, mapa.getCameraPosition().zoom, 0.01);
        assertEquals(45, mapa.getCameraPosition().tilt, 0.01);
        assertEquals(2, mapa.getMarkers().stream().filter(Marker::isVisible).count()); // o destino e o motorista

        // o motorista arrasta o mapa: a câmera para de seguir até ele tocar em recentralizar
        mapa.getOnCameraMoveStartedListener().onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-23.60, -46.70), 12));
        posicao(-23.5612, -46.6562);
        // The new fix left the camera alone, so the zoom the test set stays.
        assertEquals(12, mapa.getCameraPosition().zoom, 0.01);
        view(R.id.maps_btn_recentralizar_prestador).performClick();
        // One looper second lets the recenter camera update run.
        passar(1);
        assertEquals(18, mapa.getCameraPosition().zoom, 0.01);
        assertEquals(View.GONE, view(R.id.maps_btn_recentralizar_prestador).getVisibility());

        // um salto impossível (mais de 50 m/s) é descartado
        posicao(-23.70, -46.80);
        assertEquals(View.VISIBLE, view(R.id.maps_text_gps_impreciso).getVisibility());
    }

    @Test
    public void detalheDaCorridaCanceladaLimpaOMapa() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        view(R.id.maps_btn_info).performClick();
        Intent detalhe = proximaTela(SolicitacaoAndamentoDetalheActivity.class);
        assertEquals(101, ((SolicitacaoPrestador) detalhe.getSerializableExtra(SolicitacaoPrestador.EXTRA_KEY)).getObjSolicitacao().getSolicitacaoID());
        // A detail screen result with EXTRA_CANCELADO true must clear the ride from the map and
        // the preferences.
        shadowOf(activity).receiveResult(detalhe, Activity.RESULT_OK, new Intent().putExtra(MapsFragment.EXTRA_CANCELADO, true));
        TesteApp.esperar(() -> view(R.id.maps_layout_viagem).getVisibility() == View.GONE);
        assertEquals(0, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
    }

    @Test
    public void proximaCorridaEntraQuandoAAtualTermina() throws Exception {
        daCorrida(101, 3);
        daCorrida(102, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_btn_prox_viagem));
        // The queued ride is kept in its own preference while the current one runs.
        assertEquals(102, prefs.getLong("ATIVO_PROXIMA_SOLICITACAO_ID ", 0));
        view(R.id.maps_btn_prox_viagem).performClick();
        assertNotNull(proximaTela(SolicitacaoAndamentoDetalheActivity.class));

        deslizar(R.id.maps_btn_swipe_acao);
        proximaTela(SolicitacaoOkActivity.class);
        // Finishing the current ride promotes the queued one, whose origin now shows.
        TesteApp.esperar(() -> texto(R.id.maps_text_endereco).startsWith("Rua Augusta"));
        assertEquals(102, prefs.getLong("ATIVO_SOLICITACAO_ID", 0));
        assertEquals(View.GONE, view(R.id.maps_btn_prox_viagem).getVisibility());
    }

    @Test
    public void abreOChatComOCliente() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_btn_chat));
        view(R.id.maps_btn_chat).performClick();
        Intent chat = proximaTela(ChatActivity.class);
        assertEquals(101, chat.getLongExtra("EXTRA_SOLICITACAO_ID", 0));
        assertEquals(0, chat.getIntExtra("EXTRA_TIPO_SOLICITACAO", -1));
    }

    @Test
    public void coletaEmAndamentoMostraAEntrega() throws Exception {
        // Ride 107 in progress makes the screen show the delivery layout instead of the trip one.
        daCorrida(107, 3);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_entrega));
        assertEquals("Rua 25 de Março, 800 - Centro, São Paulo - SP", texto(R.id.maps_text_entrega_endereco));
        view(R.id.maps_btn_entrega_chegou).performClick();
        Intent realizar = proximaTela(SolicitacaoRealizarActivity.class);
        assertEquals(107, ((SolicitacaoAndamentoEntrega) realizar.getSerializableExtra(SolicitacaoAndamentoEntrega.EXTRA_KEY)).getSolicitacaoID());
        view(R.id.maps_btn_entrega_info).performClick();
        assertNotNull(proximaTela(EntregaSolicitacaoAndamentoDetalheActivity.class));
    }

    @Test
    public void sincronizaAFinalizacaoOfflinePendente() throws Exception {
        daCorrida(101, 3);
        // Builds a pending offline finish straight through BLLSolicitacao before the screen opens;
        // passos counts callbacks so each step waits for its own.
        final BLLSolicitacao bll = new BLLSolicitacao();
        final int[] passos = {0};
        bll.buscarParametrosSolicitacaoRunnable(RuntimeEnvironment.getApplication(), 101, true, () -> passos[0]++);
        TesteApp.esperar(() -> passos[0] == 1);
        // Finishes ride 101 offline at destination 1011 with the given coordinates, leaving it
        // pending for sync.
        bll.finalizarViagemOfflineRunnable(RuntimeEnvironment.getApplication(), 101, 1011, "-23.587416", "-46.657634", () -> passos[0]++);
        TesteApp.esperar(() -> passos[0] == 2);

        abrir();
        TesteApp.esperar(visivel(R.id.maps_text_msg_finalizacao_offline));
        view(R.id.maps_text_msg_finalizacao_offline).performClick();
        // Tapping the notice sends the finish; the server moves to status 4 and the notice hides.
        TesteApp.esperar(() -> status(101) == 4);
        TesteApp.esperar(() -> view(R.id.maps_text_msg_finalizacao_offline).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.msg_maps_finalizar_offline_sincronizado_sucesso), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void criaCorridaNaRua() throws Exception {
        abrir();
        TesteApp.esperar(visivel(R.id.maps_btn_macaneta));
        view(R.id.maps_btn_macaneta).performClick();
        Intent macaneta = proximaTela(MacanetaActivity.class);
        assertEquals(LAT, macaneta.getDoubleExtra("EXTRA_LATITUDE", 0), 1e-6);
        assertEquals(LNG, macaneta.getDoubleExtra("EXTRA_LONGITUDE", 0), 1e-6);
    }

    @Test
    public void mostraATarifaDinamicaOndeOMapaOlha() throws Exception {
        abrir();
        // Two dynamic-fare circles show around the São Paulo start; after moving the camera to
        // Rio, the button reloads for the viewed area.
        TesteApp.esperar(() -> mapa.getCircles().size() == 2); // as duas áreas de São Paulo
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.9068, -43.1729), 13));
        view(R.id.maps_btn_tarifa_dinamica).performClick();
        TesteApp.esperar(() -> mapa.getCircles().size() == 1); // a do Rio
    }

    @Test
    public void botaoDeSegurancaAbreOAlerta() throws Exception {
        daCorrida(101, 2);
        abrir();
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        view(R.id.maps_btn_seguranca).performClick();
        // Idling commits the dialog fragment so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SegurancaDialogFragment") instanceof SegurancaDialogFragment);
        // The broadcast reports the alert as sent, after which the icon turns gray.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_EMERGENCIA_OK")); // o alerta foi enviado
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_security_gray_24dp, shadowOf(((ImageView) view(R.id.maps_btn_seguranca)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alertasDeSaldoESuspensaoLevamAoPainelEAoHistorico() throws Exception {
        synchronized (WebApiStandIn.estado()) {
            prestador().addProperty("Saldo", -30.0); // abaixo do limite negativo de 20
            prestador().addProperty("StatusPrestadorID", 4);
        }
        abrir();
        assertEquals(activity.getString(R.string.msg_navigation_usuario_suspenso_punicao), texto(R.id.maps_text_msg_alerta_suspensao));
        view(R.id.maps_text_msg_alerta_suspensao).performClick();
        assertNotNull(proximaTela(SuspensaoHistoricoActivity.class));
        assertEquals(activity.getString(R.string.msg_dashboard_pre_negativo), texto(R.id.maps_text_msg_alerta));
        // The battery-optimization notice opens its screen, then the balance alert switches
        // content to the dashboard.
        view(R.id.maps_text_ignoring_battery_optimizations).performClick(); // o app ainda sob otimização de bateria
        assertNotNull(proximaTela(IgnorarOtimizacaoActivity.class));
        view(R.id.maps_text_msg_alerta).performClick();
        TesteApp.esperar(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
    }

    @Test
    public void estiloDoMapaSegueAPreferencia() throws Exception {
        // commit() writes synchronously, so the style is stored before the map reads it in abrir.
        prefs.edit().putString("MAPS_STYLE", "3").commit();
        abrir();
        assertEquals(MapStyleOptions.loadRawResourceStyle(activity, R.raw.maps_style_noite).getJson(), mapa.getMapStyle().getJson());
        prefs.edit().putString("MAPS_STYLE", "2").commit();
        // Changing the preference alone does nothing; the broadcast makes the fragment reapply the
        // style.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_MAPS_STYLE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MapStyleOptions.loadRawResourceStyle(activity, R.raw.maps_style_dia).getJson(), mapa.getMapStyle().getJson());
    }

    @Test
    public void corridaIniciadaEmOutraTelaApareceNoMapa() throws Exception {
        abrir();
        TesteApp.esperar(() -> view(R.id.maps_progress_header).getVisibility() == View.GONE);
        // The ride is assigned after the first load finished, so only the preference plus the
        // broadcast can bring it in.
        daCorrida(101, 2);
        prefs.edit().putLong("ATIVO_SOLICITACAO_ID", 101).commit();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ACTION_INICIAR_EMBARQUE"));
        TesteApp.esperar(visivel(R.id.maps_layout_viagem));
        assertEquals("Beatriz Souza", texto(R.id.maps_text_cliente_nome));
    }

    @Test
    public void abrirMapaVoltaDoPainelParaOMapa() throws Exception {
        TesteApp.entrar();
        Intent painel = new Intent(RuntimeEnvironment.getApplication(), NavigationActivity.class).putExtra(NavigationActivity.EXTRA_NAV_ITEM_ID, R.id.nav_dashboard);
        // setup() without visible is enough here, as no swipe needs a laid-out view.
        tela = Robolectric.buildActivity(NavigationActivity.class, painel).setup();
        activity = tela.get();
        TesteApp.esperar(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DashboardFragment);
        // The static abrirMapa swaps the content frame from the dashboard back to the map.
        MapsFragment.abrirMapa(activity);
        TesteApp.esperar(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MapsFragment);
    }
}
