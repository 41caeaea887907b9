/*
 * Shows the settings screen for a logged-in provider. The activity puts a preference fragment into
 * its content view, and the fragment connects each preference to a local broadcast, a web view or
 * a server call. Three static fields carry state between the activity, the fragment and the async
 * callbacks: the user id, the last requested insurance toggle value and the hosting activity. The
 * insurance toggle is loaded from the server with a GET and saved with a PUT, and a failed PUT
 * flips it back. Deleting the account logs out, opens a web view for a result, and the result
 * handler broadcasts ACTION_LOGOUT.
 */
package br.com.wellaren.cluberlibrary.prestador.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;

import br.com.wellaren.cluberlibrary.prestador.AppCompatPreferenceActivity;
import br.com.wellaren.cluberlibrary.prestador.AppConfig;
import br.com.wellaren.cluberlibrary.prestador.R;
import br.com.wellaren.cluberlibrary.prestador.classe.Prestador;
import br.com.wellaren.cluberlibrary.prestador.network.ErrorMessage;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyCallback;
import br.com.wellaren.cluberlibrary.prestador.network.VolleyController;
import br.com.wellaren.cluberlibrary.prestador.util.AppUtil;
import br.com.wellaren.cluberlibrary.prestador.util.CryptoSecurity;
import br.com.wellaren.cluberlibrary.prestador.util.LogUtil;
import br.com.wellaren.cluberlibrary.prestador.util.SharedPreferencesUtil;
import br.com.wellaren.cluberlibrary.prestador.util.XiaomiUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the preference fragment, reads the user id it needs, handles up navigation and reacts when
 * the account-deletion web view returns.
 */
public class ConfigActivity extends AppCompatPreferenceActivity {

    /**
     * Used both as the log tag and as the request tag passed to VolleyController.
     */
    private static final String TAG = ConfigActivity.class.getSimpleName();

    private SharedPreferences sharedPreferences;

    /**
     * Passed to openWebViewForResult and matched in onActivityResult; any result code for it
     * triggers the logout broadcast.
     */
    private static final int REQUEST_EXCLUIR_CADASTRO = 1001;

    /**
     * Read from preferences in the activity's onCreate, or 0 when no user is stored, and sent as
     * the id query parameter in both fragment requests.
     */
    private static long usuarioId;
    /**
     * Set by configuracoesUpdate before the PUT, so the error callback can flip it back; it stays
     * null until the first toggle.
     */
    private static Boolean isDesativaSeguroViagem;
    /**
     * Set in the fragment's onCreate and again on the delete click; used as the context for
     * Volley, the error toast and the logout broadcast.
     */
    private static Activity activity;

    /**
     * Inflates the preference XML, then adds listeners, hides or adds entries based on stored
     * flags and device features, and runs the insurance GET and PUT requests.
     */
    public static class ConfigPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before any findPreference call below, or those lookups have nothing to
            // find.
            addPreferencesFromResource(R.xml.preferences);

            activity = getActivity();

            final SharedPreferences sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getActivity().getApplicationContext());

            Preference preferenceShare = findPreference(getString(R.string.pref_share_key));
            preferenceShare.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The shared text is the admin URL for app sharing with "/2" appended.
                    String url = AppUtil.urlAdmin(getActivity(), sharedPreferences, R.string.url_compartilhamento_app) + "/2";
                    AppUtil.shareText(getActivity(), getString(R.string.pref_share), url);
                    return true;
                }
            });

            final ListPreference pTipoMapa = (ListPreference) findPreference(getString(R.string.pref_maps_style_key));
            pTipoMapa.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Each change only sends a local broadcast; returning true lets the new list
                    // value be stored.
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent("ACTION_MAPS_STYLE"));
                    return true;
                }
            });

            final ListPreference pAnimationBtnOnline = (ListPreference) findPreference(getString(R.string.pref_animation_btn_online_key));
            pAnimationBtnOnline.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent("ACTION_ANIMATION_BTN_ONLINE"));
                    return true;
                }
            });

            // A user change sends the new value to the server through configuracoesUpdate.
            final CheckBoxPreference pDesativarSeguroViagem = (CheckBoxPreference) findPreference(getString(R.string.pref_desativar_seguro_viagem_key));
            pDesativarSeguroViagem.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Boolean isChecked = (Boolean) newValue;
                    configuracoesUpdate(isChecked);
                    return true;
                }
            });
            // When the stored flag is false, the checkbox is removed and no GET is sent; otherwise
            // listarConfiguracoes loads the server value into it.
            Boolean exibeOpcao = sharedPreferences.getBoolean("EXIBE_DESATIVAR_SEGURO", AppConfig.Defaults.EXIBE_DESATIVAR_SEGURO);
            if (!exibeOpcao) {
                PreferenceCategory pCategoryAceitar = (PreferenceCategory) findPreference(getString(R.string.pref_category_aceitar));
                pCategoryAceitar.removePreference(pDesativarSeguroViagem);
            }
            else {
                listarConfiguracoes();
            }

            final CheckBoxPreference pIconeFlutuante = (CheckBoxPreference) findPreference(getString(R.string.pref_icone_flutuante_key));
            pIconeFlutuante.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Unchecking sends the close action and checking sends the show action.
                    String action = "ACTION_FLOATING_WIDGET_CLOSE";
                    if ((Boolean) newValue) {
                        action = "ACTION_FLOATING_WIDGET_SHOW";
                    }
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(new Intent(action));
                    return true;
                }
            });

            // Reuses exibeOpcao for a second flag; when it is false, the app-map checkbox is
            // removed from the map category.
            exibeOpcao = sharedPreferences.getBoolean("ABRIR_ROTA_AUTOMATICO", AppConfig.Defaults.ABRIR_ROTA_AUTOMATICO);
            if (!exibeOpcao) {
                CheckBoxPreference pAppMapaApp = (CheckBoxPreference) findPreference(getString(R.string.pref_app_mapa_app_key));
                PreferenceCategory pCategoryMapa = (PreferenceCategory) findPreference(getString(R.string.pref_category_mapa_key));
                pCategoryMapa.removePreference(pAppMapaApp);
            }

            final CheckBoxPreference pAppMapaSelecionar = (CheckBoxPreference) findPreference(getString(R.string.pref_app_mapa_selecionar_key));
            pAppMapaSelecionar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isChecked = (Boolean) newValue;
                    appMapaSelecionarChecked(isChecked);
                    return true;
                }
            });
            // Applies the stored checkbox state at startup, so the app-map entry's enabled state
            // is right before any change happens.
            appMapaSelecionarChecked(pAppMapaSelecionar.isChecked());

            // Adicional dinâmicos...
            if (XiaomiUtil.isXiaomi()) {
                // Added only on Xiaomi devices; it opens WebViewActivity with EXTRA_ACTION 2.
                Preference pXiaomi = new Preference(getActivity());
                pXiaomi.setTitle(R.string.pref_xiaomi);
                pXiaomi.setIntent(new Intent(getActivity(), WebViewActivity.class).putExtra("EXTRA_ACTION", 2));
                PreferenceCategory pCategorySuporte = (PreferenceCategory) findPreference(getString(R.string.pref_category_suporte_key));
                pCategorySuporte.addPreference(pXiaomi);
            }
            SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null without a magnetometer, so the calibration entry
            // appears only on devices that have one.
            if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
                Preference pCalibrarGps = new Preference(getActivity());
                pCalibrarGps.setTitle(R.string.pref_calibrar_gps);
                pCalibrarGps.setIntent(new Intent(getActivity(), CalibrarGpsActivity.class));
                PreferenceCategory pCategorySuporte = (PreferenceCategory) findPreference(getString(R.string.pref_category_suporte_key));
                pCategorySuporte.addPreference(pCalibrarGps);
            }

            // Sobre...
            Preference pPoliticaPrivacidade = findPreference(getString(R.string.pref_politica_privacidade_key));
            pPoliticaPrivacidade.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Uses the urlAdmin overload without a SharedPreferences argument, unlike the
                    // share URL.
                    AppUtil.openWebView(getActivity(), AppUtil.urlAdmin(getActivity(), R.string.url_politica_privacidade));
                    return true;
                }
            });

            Preference pTermoUso = findPreference(getString(R.string.pref_termo_uso_key));
            pTermoUso.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppUtil.openWebView(getActivity(), AppUtil.urlAdmin(getActivity(), R.string.url_termo_uso));
                    return true;
                }
            });

            // Licenças das bibliotecas usadas.
            findPreference(getString(R.string.pref_licencas_key)).setIntent(new Intent(getActivity(), LicenseActivity.class));

            // Confirmation dialog; the negative button has an empty handler, so cancelling just
            // closes the dialog.
            Preference pExcluirCadastro = findPreference(getString(R.string.pref_excluir_cadastro_key));
            pExcluirCadastro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.pref_excluir_msg_dialog_desconectar)
                            .setPositiveButton(R.string.pref_excluir_dialog_desconectar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Abre o webview para excluir o cadastro...
                                    activity = getActivity();

                                    // ID do usuário logado e desconecta...
                                    long id = sharedPreferences.getLong("USUARIO_ID", 0L);
                                    // The id is read before Prestador.logout runs, so the deletion
                                    // URL carries the current user's id whatever logout does to
                                    // stored data; it is 0 when absent.
                                    Prestador.logout(activity);

                                    // Abre o WebView...
                                    String url = AppUtil.urlAdmin(activity, R.string.url_excluir_cadastro) + "/2/" + Uri.encode(CryptoSecurity.encrypt(String.valueOf(id)));
                                    // Passes REQUEST_EXCLUIR_CADASTRO so
                                    // ConfigActivity.onActivityResult can recognise the returning
                                    // result.
                                    AppUtil.openWebViewForResult(activity, url, true, null, REQUEST_EXCLUIR_CADASTRO);
                                }
                            }).setNegativeButton(R.string.dialog_cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                    return true;
                }
            });
        }

        /**
         * Disables the app-map choice while "select each time" is checked: isChecked true gives
         * setEnabled(false), false re-enables it.
         */
        private void appMapaSelecionarChecked(boolean isChecked) {
            Preference pAppMapa = findPreference(getString(R.string.pref_app_mapa_key));
            pAppMapa.setEnabled(!isChecked);
        }

        private void listarConfiguracoes() {
            // GET with the static user id, an empty header map and the tag
            // "CONFIGURACOES_CONSULTAR"; the reply goes to configuracoesVolleyCallback.
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/Configuracoes?id=" + usuarioId;

            Map<String, String> headersParams = new HashMap<>();

            VolleyController.getInstance(activity).makeRequest(Request.Method.GET, url, headersParams, configuracoesVolleyCallback, TAG, "CONFIGURACOES_CONSULTAR");
        }

        /**
         * Decodes the "Configuracoes" string in the reply, commits the flag synchronously to
         * preferences and checks the box to match.
         */
        private VolleyCallback configuracoesVolleyCallback = new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                // The response can arrive after the screen is gone or rotated; only a fragment
                // that is still attached updates its preferences.
                if (isAdded()) {
                    // getString throws JSONException when the key is missing, which the callback
                    // signature passes on.
                    Prestador prestador = Prestador.decodeJson(result.getString("Configuracoes"));

                    if (prestador != null) {
                        SharedPreferencesUtil.getAppSharedPreferences(activity.getApplicationContext())
                                .edit().putBoolean("DESATIVA_SEGURO_VIAGEM", prestador.isDesativaSeguroViagem())
                                .commit();

                        CheckBoxPreference pDesativarSeguroViagem = (CheckBoxPreference) findPreference(getString(R.string.pref_desativar_seguro_viagem_key));
                        // setChecked does not call the change listener, so syncing the box here
                        // does not start a PUT.
                        pDesativarSeguroViagem.setChecked(prestador.isDesativaSeguroViagem());
                    }
                }
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                // On failure the value is only logged and the checkbox keeps its locally stored
                // value.
                LogUtil.d(TAG, "configuracoesVolleyCallback: onError: " + errorMessage);
            }
        };

        private void configuracoesUpdate(Boolean desativarSeguro) {
            // Stored before the request so a failure can be reverted from this value.
            isDesativaSeguroViagem = desativarSeguro;
            String url = AppConfig.Defaults.getServerUrlWebservices() + "Prestador/PutConfiguracoes?id=" + usuarioId;

            Map<String, String> params = new HashMap<>();
            // The boolean goes as the text "true" or "false" in the params map of a PUT, tagged
            // "CONFIGURACOES_ATUALIZAR".
            params.put("DesativaSeguroViagem", desativarSeguro ? "true" : "false");

            VolleyController.getInstance(activity).makeRequest(Request.Method.PUT, url, params, configuracoesUpdVolleyCallback, TAG, "CONFIGURACOES_ATUALIZAR");
        }

        /**
         * Success needs no action, because the listener already returned true and the checkbox
         * holds the new value.
         */
        private VolleyCallback configuracoesUpdVolleyCallback = new VolleyCallback() {

            @Override
            public void onSuccess(JSONObject result) throws JSONException {
            }

            @Override
            public void onError(ErrorMessage errorMessage) {
                LogUtil.d(TAG, "configuracoesUpdVolleyCallback: onError: " + errorMessage);
                // Skipped when the fragment is detached, because getActivity and findPreference
                // need an attached fragment.
                if (isAdded()) {
                    // Retorna ao padrão anterior...
                    isDesativaSeguroViagem = !isDesativaSeguroViagem;

                    // Example: checking the box sends true; if that fails, the value flips to
                    // false, is committed and the box is unchecked, and setChecked does not send
                    // another PUT.
                    SharedPreferencesUtil.getAppSharedPreferences(
                            getActivity().getApplicationContext())
                            .edit().putBoolean("DESATIVA_SEGURO_VIAGEM", isDesativaSeguroViagem)
                            .commit();

                    CheckBoxPreference pDesativarSeguroViagem = (CheckBoxPreference) findPreference(getString(R.string.pref_desativar_seguro_viagem_key));
                    pDesativarSeguroViagem.setChecked(isDesativaSeguroViagem);

                    // Notificando o erro...
                    Toast.makeText(activity, R.string.msg_cadastro_upd_erro_default, Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * commit only schedules the transaction, so the fragment's onCreate runs after this method
     * returns and sees usuarioId already set below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ConfigPreferenceFragment())
                .commit();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sharedPreferences = SharedPreferencesUtil.getAppSharedPreferences(getApplicationContext());
        // Falls back to 0 when no user id is stored, and that 0 is then used in the request URLs.
        usuarioId = sharedPreferences.getLong("USUARIO_ID", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to this request code whatever the result code is, telling listeners through a
        // local broadcast that the user was logged out, with a message extra.
        if (requestCode == REQUEST_EXCLUIR_CADASTRO) {
            Intent logoutIntent = new Intent("ACTION_LOGOUT");
            logoutIntent.putExtra("EXTRA_MESSAGE", getString(R.string.msg_notification_usuario_logout_texto));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(logoutIntent);
        }
    }
}
