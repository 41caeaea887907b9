/*
 * Unit tests for the AppUtil helpers the screens use, one behaviour per test, run under
 * Robolectric with a plain Activity as the host. Several tests tell the shadow package manager
 * which apps resolve an intent and then read what AppUtil started, because its choices depend on
 * what is installed. Preferences from SharedPreferencesUtil feed the map app choice, the admin
 * site URL and the server clock offset. The one test that changes the default time zone restores
 * it in finally, so later tests are not affected.
 */
package br.com.wellaren.cluberlibrary.prestador.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.WebViewActivity;

/** Os auxiliares do AppUtil que as telas usam, uma regra por tarefa. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /**
     * The preferences belong to the test application, which Robolectric recreates for each test,
     * so values written in one test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = SharedPreferencesUtil.getAppSharedPreferences(app);

    private static Activity tela() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds the smallest resolve entry, just a package and a main activity name, which is enough
     * for the shadow package manager to report that an app handles an intent.
     */
    private static ResolveInfo app(String pacote) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pacote;
        info.activityInfo.name = pacote + ".Main";
        return info;
    }

    @Test
    public void navigationOffersTheInstalledMapsAppsOrTheChosenOneOrSaysThereIsNone() {
        Activity tela = tela();
        // With nothing able to resolve a map intent, nothing is started and the unavailable-map
        // toast is shown.
        AppUtil.openMapsNavigation(tela, "-23.5", "-46.6");
        assertNull(shadowOf(tela).getNextStartedActivity());
        assertEquals(app.getString(R.string.msg_app_mapa_indisponivel), ShadowToast.getTextOfLatestToast());

        // Padrão: escolher entre os apps de mapa conhecidos que abrem o ponto
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:-23.5,-46.6?q=-23.5,-46.6"));
        // Both map apps resolve the geo intent, and the chooser action is registered as resolvable
        // as well.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(geo, Arrays.asList(app("com.waze"), app("com.google.android.apps.maps")));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), app("android"));
        AppUtil.openMapsNavigation(tela, "-23.5", "-46.6");
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(app.getString(R.string.map_chooser), escolha.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser's main intent is one app's navigation URI, and the other app is offered
        // through EXTRA_INITIAL_INTENTS; each uses its own URI form with the same coordinates.
        Intent google = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=-23.5,-46.6&mode=d", google.getDataString());
        assertEquals("waze://?ll=-23.5,-46.6&navigate=yes", ((Intent) escolha.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getDataString());

        // Waze fixo nas configurações
        prefs.edit().putBoolean("APP_MAPA_SELECIONAR", false).putString("APP_MAPA", "3").commit();
        // APP_MAPA_SELECIONAR false with APP_MAPA "3" skips the chooser and targets one app by
        // package, so that package-bound intent is the one registered to resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?ll=-23.5,-46.6&navigate=yes"))
                .setPackage("com.waze"), app("com.waze"));
        AppUtil.openMapsNavigation(tela, "-23.5", "-46.6");
        Intent waze = shadowOf(tela).getNextStartedActivity();
        assertEquals("com.waze", waze.getPackage());
        assertEquals("waze://?ll=-23.5,-46.6&navigate=yes", waze.getDataString());
    }

    @Test
    public void theBatteryHelpOpensTheAdminSitePageInTheWebView() {
        // The page URL is ADM_URL followed directly by a string resource, so the stored base ends
        // with a slash.
        prefs.edit().putString("ADM_URL", "http://127.0.0.1:1/adm/").commit();
        Activity tela = tela();
        AppUtil.openWebView(tela, 1);

        // Feeding the started intent to a real WebViewActivity checks the URL the screen actually
        // loads, not just the extra.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        assertEquals("http://127.0.0.1:1/adm/" + app.getString(R.string.url_ajuda_otimizacao_bateria),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void bringingTheAppToTheFrontOpensTheMainScreenAsTheLauncherDoes() {
        // openApplication is called with the application rather than an activity, so the started
        // intent is read from the application's shadow.
        AppUtil.openApplication(app);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void gpsCountsAsOnWithOneProviderUnlessBothAreRequired() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Only the network provider is on: that is enough when the second argument is false, and
        // not enough when it is true, since both are then required.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        assertTrue(AppUtil.isGpsOn(app, false));
        assertFalse(AppUtil.isGpsOn(app, true));
    }

    @Test
    public void serverTimesAreShiftedByTheClockOffsetAndTheTimeZoneGap() {
        TimeZone fuso = TimeZone.getDefault();
        // With GMT as the device zone, the zone gap is exactly the server's -3 hours, so the
        // expected shift is a fixed number.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            // Servidor em UTC-3 com o relógio 30 s adiantado (gravado pelo ConfigSistema.saveConfig)
            prefs.edit().putLong("SEGUNDOS_DIFERENCA_SERVIDOR", 30).putInt("FUSO_HORARIO_SERVIDOR", -3).commit();
            Date servidor = new Date(1700000000000L);

            // Worked trace: device time = server time + 3 h - 30 s = +10,800,000 - 30,000 =
            // +10,770,000 ms, and dateServer with these flags converts it back exactly.
            Date aparelho = AppUtil.dateServerWeb(prefs, servidor);
            assertEquals(servidor.getTime() + 3 * 3600000 - 30000, aparelho.getTime());
            assertEquals(servidor, AppUtil.dateServer(prefs, aparelho, false, true));
        } finally {
            // Restoring in finally means a failed assertion cannot leave GMT as the default zone.
            TimeZone.setDefault(fuso);
        }
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void numbersDatesDistancesAndDurationsInTheFormatsTheScreensShow() {
        // The pt-rBR locale uses dots to group thousands and a comma for decimals; formatDecimal
        // prints two decimals even for 1234.5.
        assertEquals("1.234,50", AppUtil.formatDecimal(1234.5));
        assertEquals(1234.5, AppUtil.parseDecimal("1.234,5"), 0);
        // The double 2.675 is stored slightly below 2.675, yet the expected value is 2.68, so the
        // half must round up.
        assertEquals(2.68, AppUtil.round(2.675), 0);
        // Grouping dots are dropped and the comma becomes a point, giving text that a plain number
        // parser accepts.
        assertEquals("1234.56", AppUtil.replaceDecimalPoints("1.234,56"));
        // The /Date(n)/ form carries epoch milliseconds.
        assertEquals(new Date(1500000000000L), AppUtil.convertJsonToDateTime("/Date(1500000000000)/"));

        // A leap day checks the day survives parsing; the web form is year-month-day, and the
        // screen form is day/month/year.
        Date data = AppUtil.parseDateTimeWeb("2024-02-29 13:05:00");
        assertEquals("29/02/2024", AppUtil.formatDate(data));
        assertEquals("2024-02-29", AppUtil.formatDateWeb(data));
        // For this value, formatting and parsing date-time must be exact inverses.
        assertEquals(data, AppUtil.parseDateTime(AppUtil.formatDateTime(data)));

        Resources res = app.getResources();
        // 250 m is shown in kilometres with one decimal, while 80 m stays in metres.
        assertEquals("0,3 km", AppUtil.getDistanceText(res, 250));
        assertEquals("80 m", AppUtil.getDistanceText(res, 80));
        // 3725 s is 1 h 2 min 5 s, and the seconds are dropped; 30 s shows as one minute rather
        // than zero.
        assertEquals("1 h 2 minutos", AppUtil.getDurationText(res, 3725));
        assertEquals("1 minuto", AppUtil.getDurationText(res, 30));
        // 125 minutes is 2 h 5 min, printed zero-padded as hours:minutes.
        assertEquals("02:05", AppUtil.minutesToStringTimeFormat(res, 125));
    }

    @Test
    public void theDateTimePickerWritesTheDateAndThenTheChosenTime() {
        Activity tela = tela();
        EditText campo = new EditText(tela);
        // The time dialog appears only after the date is confirmed, so each dialog is fetched
        // after idling the previous click.
        AppUtil.showDateTimePicker(tela, campo);

        DatePickerDialog data = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Calendar months are zero-based, as updateDate expects.
        data.updateDate(2024, Calendar.MARCH, 15);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog hora = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        hora.updateTime(9, 30);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The field ends up holding the date and time together in formatDateTime's format, and the
        // expected value is built from the same local fields.
        assertEquals(AppUtil.formatDateTime(new GregorianCalendar(2024, Calendar.MARCH, 15, 9, 30).getTime()), campo.getText().toString());
    }

    @Test
    public void theRouteIsDecodedAndThePositionSnapsOntoItWithin25Metres() throws Exception {
        List<LatLng> rota = Arrays.asList(new LatLng(-23.5, -46.6), new LatLng(-23.5, -46.61));
        // An encoded polyline keeps five decimal places, hence the 1e-5 tolerance; the comma-pair
        // array form parses exactly.
        assertEquals(-46.61, AppUtil.decodePoly(PolyUtil.encode(rota)).get(1).longitude, 1e-5);
        assertEquals(-46.61, AppUtil.decodePolyHere(new JSONArray("[\"-23.5,-46.6\",\"-23.5,-46.61\"]")).get(1).longitude, 0);

        // 10 m ao lado da rota: vai para cima dela; 110 m: fica onde está
        LatLng perto = AppUtil.closestPointToLine(new LatLng(-23.50009, -46.605), rota);
        // The segment runs along latitude -23.5, so the projected point keeps its longitude; for
        // the far point the very same instance comes back, not a copy.
        assertEquals(-23.5, perto.latitude, 1e-9);
        assertEquals(-46.605, perto.longitude, 1e-9);
        LatLng longe = new LatLng(-23.501, -46.605);
        assertSame(longe, AppUtil.closestPointToLine(longe, rota));

        // From (0,0) to (1,1) the bearing is 45 degrees; identical points have no direction and
        // give -1.
        assertEquals(45, AppUtil.bearingBetweenLocations(new LatLng(0, 0), new LatLng(1, 1)), 1e-3);
        assertEquals(-1, AppUtil.bearingBetweenLocations(new LatLng(0, 0), new LatLng(0, 0)), 0);
    }

    @Test
    public void aFullFieldMovesOnToTheNextOneAndEmptyTextsHide() {
        Activity tela = tela();
        LinearLayout layout = new LinearLayout(tela);
        EditText atual = new EditText(tela), proximo = new EditText(tela);
        layout.addView(atual);
        layout.addView(proximo);
        tela.setContentView(layout);
        final List<EditText> terminados = new ArrayList<>();
        // A length of 4 counts as full; the callback collects each field that fills up.
        atual.addTextChangedListener(AppUtil.nextField(proximo, 4, atual, terminados::add));

        atual.requestFocus();
        atual.setText("123");
        // Three of four characters leave focus in place; the fourth moves focus to the next field
        // and reports the current field exactly once.
        assertTrue(atual.hasFocus());
        atual.setText("1234");
        assertTrue(proximo.hasFocus());
        assertEquals(Arrays.asList(atual), terminados);

        TextView texto = new TextView(tela);
        // Empty text hides the view with GONE, and once it has text the same call shows it again.
        AppUtil.setVisibleTextView(texto);
        assertEquals(View.GONE, texto.getVisibility());
        texto.setText("Observação");
        AppUtil.setVisibleTextView(texto);
        assertEquals(View.VISIBLE, texto.getVisibility());
    }

    @Test
    public void deviceNameSentToTheWebApi() {
        // A lower-case manufacturer is capitalised and put before the model; when the model
        // already starts with the manufacturer, ignoring case, the model is used alone with its
        // first letter capitalised.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-A515F");
        assertEquals("Samsung SM-A515F", AppUtil.getDeviceName());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("google Pixel 7");
        assertEquals("Google Pixel 7", AppUtil.getDeviceName());
    }

    @Test
    public void sharingOffersAChooserAndDialingNeedsADialer() {
        Activity tela = tela();
        // Sharing starts a chooser that wraps the send intent carrying the text.
        AppUtil.shareText(tela, "Compartilhar", "Meu código: ABC");
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        assertEquals("Meu código: ABC", ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        AppUtil.dialPhoneNumber(tela, "11999990000");
        // With no dialer installed nothing is started; once one resolves the dial intent, the tel:
        // URI is started.
        assertNull(shadowOf(tela).getNextStartedActivity());
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:11999990000")), app("com.android.dialer"));
        AppUtil.dialPhoneNumber(tela, "11999990000");
        assertEquals("tel:11999990000", shadowOf(tela).getNextStartedActivity().getDataString());
    }

    @Test
    public void addressesCompareWithoutAccentsAndTheCountryPicksTheLocale() {
        // Accents and case are ignored, but different base letters still differ.
        assertTrue(AppUtil.equalsIgnoreCaseAndSpecial("São Paulo", "sao paulo"));
        assertFalse(AppUtil.equalsIgnoreCaseAndSpecial("Sé", "Sá"));
        // An empty country counts as Brazil, and so does bra regardless of case.
        assertTrue(AppUtil.isBrasil("") && AppUtil.isBrasil("bra"));
        assertFalse(AppUtil.isBrasil("AR"));
        // Other country codes give a locale for that country, while Brasil gives
        // AppConfig.Defaults.LOCALE.
        assertEquals("AR", AppUtil.getLocale("AR").getCountry());
        assertEquals(AppConfig.Defaults.LOCALE, AppUtil.getLocale("Brasil"));
        // Sem projeto do Facebook nos recursos, o login não oferece o Facebook
        assertFalse(AppUtil.hasFacebookProject(app.getResources()));
    }

    @Test
    public void aPayloadKeepsItsDataEncryptedAndGivesItBack() {
        // Both the plain and the compressed path must keep the card digits out of the serialised
        // form and give back the exact input.
        String dados = "{\"NumeroCartao\":\"4111111111111111\"}";
        for (boolean comprimido : new boolean[]{false, true}) {
            AppUtil.Payload payload = new AppUtil.Payload(dados, comprimido);
            assertFalse(payload.getSerializedData().contains("4111"));
            assertEquals(dados, payload.getDecryptedData());
        }
    }
}
