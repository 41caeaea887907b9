/*
 * Holds the provider's account as decoded from the server and copies it into the app preferences,
 * which the rest of the app reads. login stores the data, sets the alarm for the end of the
 * prepaid period and opens the main screen; logout removes the same keys and cancels that alarm.
 * The suspension state is worked out from the server's dates and also written to preferences. The
 * terms-of-use check sends the acceptance to the web API. The alarm's receiver is nested here, so
 * setting and cancelling build the same PendingIntent.
 */
package br.com.wellaren.cluberlibrary.prestador.classe;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.ui.LoginActivity;
import br.com.wellaren.cluberlibrary.prestador.ui.NavigationActivity;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;

import com.android.volley.Request;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * The provider's account. Its data are kept in the app preferences while logged in; USUARIO_ID
 * (above 0) is what tells the rest of the app that a provider is logged in.
 */
public class Prestador implements Serializable {

    public static final String EXTRA_KEY = Prestador.class.getName();

    /** Every preference of the logged-in provider, cleared on logout. */
    private static final String[] PREFERENCIAS_USUARIO = {"USUARIO_ID", "NOME", "EMAIL", "TELEFONE", "FOTO",
            "GENERO", "NOTA_MEDIA", "NIVEL_ID", "SALDO", "PRESTADOR_PONTOS", "APROVADO", "PRESTADOR_ATIVO",
            "FILTRO_FEMININO", "STATUS_PRESTADOR_ID", "STATUS_COMPENSACAO_ID", "ABAIXO_LIMITE_NEGATIVO",
            "PRESTADOR_PERIODICIDADE_EXPIRADO", "PRESTADOR_PERIODICIDADE_DATAHORAFIM", "PRESTADOR_CRIAR_CORRIDA",
            "PRESTADOR_CAMPANHA_PREMIACAO", "PERMITE_INFORMAR_DESTINO_DEPOIS_REGIAO",
            "PRESTADOR_SUSPENSAO_PUNICAO", "PRESTADOR_SUSPENSAO_DATAHORAFIM"};

    /**
     * A missing key leaves 0. login would then store USUARIO_ID as 0, which does not count as
     * logged in.
     */
    private long PrestadorID;
    private String PrestadorNome;
    private String Email;
    /** Empty for an account made by Facebook or Google sign-in that has no password yet. */
    private String Senha;
    private String Telefone;
    private String Foto;
    /** 2 is female (women-only service filter). */
    private long GeneroID;
    private double NotaMedia;
    /** 1 bronze, 2 silver, 3 gold, 4 diamond. */
    private long TipoNivelID;
    private double Saldo;
    private int Pontos;
    private boolean Aprovado;
    /** Online (taking requests). */
    private boolean Ativo;
    private boolean FiltroFeminino;
    /** 4 is a temporary punitive suspension. */
    private long StatusPrestadorID;
    /** 3 is an overdue post-paid settlement. */
    private long StatusCompensacaoID;
    private boolean AbaixoLimiteNegativo;
    private boolean PeriodicidadeExpirado;
    /** End of the prepaid access period (server clock). */
    private Date DataHoraExpiracaoPeriodicidade;
    private boolean CriarCorrida;
    private boolean CampanhaPremiacao;
    private boolean PermiteInformarDestinoDepoisRegiao;
    /**
     * Not copied to preferences; it is read only through its getter on this object.
     */
    private boolean DesativaSeguroViagem;
    /** Terms of use changed since the provider last accepted them. */
    private boolean NovosTermos;
    /** Push token of the device the account last logged in on. */
    private String FcmID;
    /**
     * Null when the account has no suspension; isSuspensaoPunicao then stores false and an end of
     * 0.
     */
    private SuspensaoHist Suspensao;
    /**
     * The only account field with a setter. It is not copied to preferences.
     */
    private Endereco Endereco;

    public long getPrestadorID() {
        return PrestadorID;
    }

    public String getPrestadorNome() {
        return PrestadorNome;
    }

    public String getEmail() {
        return Email;
    }

    public String getSenha() {
        return Senha;
    }

    public String getFoto() {
        return Foto;
    }

    public Endereco getEndereco() {
        return Endereco;
    }

    public void setEndereco(Endereco endereco) {
        Endereco = endereco;
    }

    public boolean isAprovado() {
        return Aprovado;
    }

    public long getStatusPrestadorID() {
        return StatusPrestadorID;
    }

    public long getStatusCompensacaoID() {
        return StatusCompensacaoID;
    }

    public boolean isAbaixoLimiteNegativo() {
        return AbaixoLimiteNegativo;
    }

    public boolean isPeriodicidadeExpirado() {
        return PeriodicidadeExpirado;
    }

    public Date getDataHoraExpiracaoPeriodicidade() {
        return DataHoraExpiracaoPeriodicidade;
    }

    public boolean isDesativaSeguroViagem() {
        return DesativaSeguroViagem;
    }

    /**
     * False when the account has since logged in on another device (another push token). An
     * account with no token recorded is taken as valid.
     */
    public boolean isSessaoValida(Context context) {
        // Example: FcmID "A" with "A" stored as FCM_ID on this device is valid. With "B" stored,
        // or nothing stored (read as ""), it is not.
        return TextUtils.isEmpty(FcmID) || FcmID.equals(SharedPreferencesUtil.getAppSharedPreferences(context).getString("FCM_ID", ""));
    }

    public boolean isSuspensaoPunicao(Context context) {
        // Checks the suspension decoded with this account and, as a side effect, rewrites the two
        // suspension preferences.
        return isSuspensaoPunicao(context, Suspensao);
    }

    /**
     * Whether the suspension is in force now (started, and with no end or an end still ahead),
     * stored as PRESTADOR_SUSPENSAO_PUNICAO with its end in PRESTADOR_SUSPENSAO_DATAHORAFIM (0 when
     * none). A null suspension clears both.
     */
    public static boolean isSuspensaoPunicao(Context context, SuspensaoHist suspensao) {
        boolean suspenso = false;
        long dataHoraFim = 0;

        if (suspensao != null) {
            // The dates are in the server's clock and zone; they are brought to the device's
            // before comparing with now.
            Date agora = new Date();
            // A null start counts as started. A start equal to now also counts, since only a start
            // still after now fails.
            boolean iniciou = suspensao.getDataHoraInicio() == null || !AppUtil.dateServerWeb(context, suspensao.getDataHoraInicio()).after(agora);
            // A null end never ends, and an end equal to now counts as ended. Example: start
            // 10:00, end 12:00 and now 11:00 give iniciou true and terminou false, so the provider
            // is suspended.
            boolean terminou = suspensao.getDataHoraFim() != null && !AppUtil.dateServerWeb(context, suspensao.getDataHoraFim()).after(agora);
            suspenso = iniciou && !terminou;
            // The end is stored as received, in the server's clock, not as converted above. It
            // stays 0 for a suspension with no end or one not in force.
            if (suspenso && suspensao.getDataHoraFim() != null)
                dataHoraFim = suspensao.getDataHoraFim().getTime();
        }

        // commit writes synchronously, so a screen that reads right after sees the new state.
        SharedPreferencesUtil.getAppSharedPreferences(context).edit()
                .putBoolean("PRESTADOR_SUSPENSAO_PUNICAO", suspenso)
                .putLong("PRESTADOR_SUSPENSAO_DATAHORAFIM", dataHoraFim)
                .commit();

        return suspenso;
    }

    /**
     * Stores the account's data where the screens read them (header, map buttons, alerts).
     */
    public void atualizarDadosSharedPreferences(Context context, SharedPreferences sharedPreferences) {
        // Writes to the preferences passed in, while the call at the end writes the suspension
        // keys to the app preferences from SharedPreferencesUtil; login passes that same file.
        // Senha, FcmID, NovosTermos, DesativaSeguroViagem and Endereco are not stored. Doubles
        // become floats of about seven significant digits, so a Saldo of 12345678.91 is stored as
        // 12345679. A null period end is stored as 0.
        sharedPreferences.edit()
                .putLong("USUARIO_ID", PrestadorID)
                .putString("NOME", PrestadorNome)
                .putString("EMAIL", Email)
                .putString("TELEFONE", Telefone)
                .putString("FOTO", Foto)
                .putLong("GENERO", GeneroID)
                .putFloat("NOTA_MEDIA", (float) NotaMedia)
                .putLong("NIVEL_ID", TipoNivelID)
                .putFloat("SALDO", (float) Saldo)
                .putInt("PRESTADOR_PONTOS", Pontos)
                .putBoolean("APROVADO", Aprovado)
                .putBoolean("PRESTADOR_ATIVO", Ativo)
                .putBoolean("FILTRO_FEMININO", FiltroFeminino)
                .putLong("STATUS_PRESTADOR_ID", StatusPrestadorID)
                .putLong("STATUS_COMPENSACAO_ID", StatusCompensacaoID)
                .putBoolean("ABAIXO_LIMITE_NEGATIVO", AbaixoLimiteNegativo)
                .putBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", PeriodicidadeExpirado)
                .putLong("PRESTADOR_PERIODICIDADE_DATAHORAFIM", DataHoraExpiracaoPeriodicidade == null ? 0 : DataHoraExpiracaoPeriodicidade.getTime())
                .putBoolean("PRESTADOR_CRIAR_CORRIDA", CriarCorrida)
                .putBoolean("PRESTADOR_CAMPANHA_PREMIACAO", CampanhaPremiacao)
                .putBoolean("PERMITE_INFORMAR_DESTINO_DEPOIS_REGIAO", PermiteInformarDestinoDepoisRegiao)
                .commit();

        // Runs last, so the suspension keys are refreshed together with the rest; its result is
        // not needed here.
        isSuspensaoPunicao(context);
    }

    /**
     * While the prepaid period (as stored by atualizarDadosSharedPreferences) still runs, an alarm
     * at its end marks it expired and tells the screens (ACTION_PRESTADOR_SUSPENSAO_OU_STATUS);
     * otherwise any earlier alarm is cancelled.
     */
    public void alarmDataHoraExpiracaoPeriodicidade(Context context, SharedPreferences sharedPreferences) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and an explicit Intent for the receiver make this the same PendingIntent
        // that logout cancels. Setting an alarm with a matching PendingIntent replaces an earlier
        // one instead of adding a second. Recent Android requires a mutability flag such as
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, PeriodicidadeExpiradaReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Reads the stored end, so atualizarDadosSharedPreferences must have run first; 0 means no
        // period.
        long dataHoraFim = sharedPreferences.getLong("PRESTADOR_PERIODICIDADE_DATAHORAFIM", 0);
        // The stored server-clock end as AppUtil.dateServer returns it. This is the time compared
        // with the device clock below and given to the alarm.
        long dataHoraFimApp = AppUtil.dateServer(sharedPreferences, new Date(dataHoraFim), true, true).getTime();

        // Example: a period not flagged expired, with an end stored and still ahead, sets the
        // alarm. A period already flagged expired, one with no end, or one whose end has passed
        // cancels it instead. RTC_WAKEUP wakes the device, but set is inexact from API 19 and may
        // fire a little late.
        if (!sharedPreferences.getBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", false) && dataHoraFim > 0 && dataHoraFimApp > System.currentTimeMillis())
            alarmManager.set(AlarmManager.RTC_WAKEUP, dataHoraFimApp, pendingIntent);
        else
            alarmManager.cancel(pendingIntent);
    }

    /**
     * Static, so the system can create it without a Prestador instance; it shares no state with
     * the outer class.
     */
    public static class PeriodicidadeExpiradaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is written with commit before the broadcast, so listeners that reread
            // preferences already see the period as expired.
            SharedPreferencesUtil.getAppSharedPreferences(context).edit().putBoolean("PRESTADOR_PERIODICIDADE_EXPIRADO", true).commit();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_PRESTADOR_SUSPENSAO_OU_STATUS"));
        }
    }

    /**
     * When the terms of use changed, asks the provider to accept them (the terms can be read
     * first); the acceptance is sent to the web API. Returns whether the dialog was shown.
     */
    public boolean verificarNovosTermos(final Activity activity) {
        // Returns false at once when the terms did not change, so callers can go on to other
        // checks.
        if (!NovosTermos)
            return false;

        // The dialog cannot be cancelled, and AlertDialog buttons close it when tapped. Reading
        // the terms therefore dismisses it without accepting; NovosTermos stays true, and a later
        // call shows it again.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_dialog_novos_termos)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_novos_termos_aceitar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        aceitarTermos(activity);
                    }
                })
                .setNeutralButton(R.string.dialog_novos_termos_ler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtil.openWebView(activity, AppUtil.urlAdmin(activity, R.string.url_termo_uso));
                    }
                })
                .show();

        // True once the dialog is shown, not once the terms are accepted; the acceptance arrives
        // later and asynchronously.
        return true;
    }

    private void aceitarTermos(Activity activity) {
        // The ID goes in the query string, and the POST body map is empty.
        String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/AceitarTermos?prestadorID=" + PrestadorID;

        VolleyController.getInstance(activity).makeRequest(Request.Method.POST, url, new HashMap<String, String>(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Cleared only on this object, and only after the server confirms; other copies of
                // the account keep their own flag.
                NovosTermos = false;
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                // Not accepted: the terms are asked again on the next check.
            }
        }, Prestador.class.getSimpleName(), "PRESTADOR_ACEITAR_TERMOS");
    }

    /**
     * Stores the account and opens the main screen in place of the login/registration screens.
     */
    public void login(Activity activity) {
        // The application context outlives the activity that is finished at the end.
        Context context = activity.getApplicationContext();
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(context);

        // Order matters: the alarm reads the period end and the expired flag that the line above
        // stores.
        atualizarDadosSharedPreferences(context, sharedPreferences);
        alarmDataHoraExpiracaoPeriodicidade(context, sharedPreferences);

        Intent intent = new Intent(activity, NavigationActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the login and sign-up screens from the back
        // stack, so Back does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Forgets the logged-in provider (its preferences and the period alarm); the screen stays.
     */
    public static void logout(Activity activity) {
        Context context = activity.getApplicationContext();
        SharedPreferences.Editor editor = SharedPreferencesUtil.getAppSharedPreferences(context).edit();
        // Must list every key that atualizarDadosSharedPreferences and isSuspensaoPunicao write,
        // or that key outlives the logout. FCM_ID is not in the list, so the device's push token
        // stays.
        for (String preferencia : PREFERENCIAS_USUARIO)
            editor.remove(preferencia);
        // commit, not apply, so the keys are gone before the caller opens the next screen.
        editor.commit();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Builds the same PendingIntent as alarmDataHoraExpiracaoPeriodicidade (request code 0,
        // same receiver), which cancel needs in order to match the alarm.
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, PeriodicidadeExpiradaReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Logs out and opens the login screen alone, showing the message when there is one.
     */
    public static void logout(Activity activity, String mensagem) {
        logout(activity);

        Intent intent = new Intent(activity, LoginActivity.class);
        // A null mensagem is put into the Intent as is.
        intent.putExtra(LoginActivity.EXTRA_MESSAGE, mensagem);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static Prestador decodeJson(String json) {
        // Dates use the pattern with no zone, so they are read in the device's default time zone.
        // A JSON "null" gives null.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, Prestador.class);
    }
}
