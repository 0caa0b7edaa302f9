/*
 * A settings screen that builds its preference tree from the settings XML resource and walks that
 * tree to fill in summaries and attach edit-field behaviour per key. It also normalises text
 * values and enables the personal info section according to login state. It registers itself as a
 * SharedPreferences listener, so every stored change refreshes the matching preference's summary
 * and can show restart or warning toasts. It also writes a default ringtone URI when a custom
 * ringtone is switched on. Nested preference screens open as new instances of this fragment
 * through the replace-fragment navigation strategy, and each root key is recorded in the host
 * activity's list of modal tags.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.preferenceitems.FinancialPhoneDialogPreference;
import com.fenrolix.android.driverapp.geo.LocationService;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ThemeHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;

import net.xpece.android.support.preference.EditTextPreference;
import net.xpece.android.support.preference.ListPreference;
import net.xpece.android.support.preference.PreferenceCategory;
import net.xpece.android.support.preference.PreferenceDividerDecoration;
import net.xpece.android.support.preference.PreferenceScreenNavigationStrategy;
import net.xpece.android.support.preference.RingtonePreference;

/**
 * Класс фрагмента для настроек.
 */

public class SettingsFragment extends PreferenceModalFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback, PreferenceScreenNavigationStrategy.ReplaceFragment.Callbacks {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = SettingsFragment.class.getSimpleName();
    /**
     * Used by setSummary to mask the password summary, with one symbol per stored character.
     */
    private static final String PASSWORD_SUBSTITUTE_SYMBOL = "*";

    /**
     * Created in onCreate and used by onPreferenceStartScreen, which relies on
     * onBuildPreferenceFragment to supply the fragment for the nested screen.
     */
    private PreferenceScreenNavigationStrategy.ReplaceFragment mReplaceFragmentStrategy;

    /**
     * Per-key rules for a text preference: trim and lower-case the saved value, and allow only
     * printable ASCII while typing.
     */
    private static class PreferenceProcessingAction {
        final String keyId;
        final boolean trim;
        final boolean lowerCase;
        final boolean limitOnlyAscii;

        PreferenceProcessingAction(String keyId, boolean trim, boolean lowerCase, boolean limitOnlyAscii) {
            this.keyId = keyId;
            this.trim = trim;
            this.lowerCase = lowerCase;
            this.limitOnlyAscii = limitOnlyAscii;
        }
    }

    /**
     * Every key here must name an EditTextPreference in the settings XML, because setInputFilters
     * casts each lookup without a check. Port and password are only trimmed, so they get neither
     * lower-casing nor the ASCII filter.
     */
    private static final PreferenceProcessingAction[] processingPrefs =
        {new PreferenceProcessingAction("SETTINGS_CONN_DEPLOYMENT", true, true, true),
         new PreferenceProcessingAction("SETTINGS_CONN_SERVER_PORT", true, false, false),
         new PreferenceProcessingAction("SETTINGS_CONN_DS_NAME", true, true, true),
         new PreferenceProcessingAction("SETTINGS_CONN_LOGIN", true, true, true),
         new PreferenceProcessingAction("SETTINGS_CONN_PASSWORD", true, false, false),
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in place when the superclass
        // builds its views. It is skipped when the model is not yet initialised.
        if (Model.isInitialized()) {
            Model model = Model.getInstance();
            ThemeHelper.setTheme(getActivity(), model.getCurrentThemeType(), model.getCurrentFontSize());
        }

        super.onCreate(savedInstanceState);
        mReplaceFragmentStrategy = new PreferenceScreenNavigationStrategy.ReplaceFragment(this);
    }

    @Override
    public void onCreatePreferences2(Bundle savedInstanceState, String rootKey) {
        // The order matters: initPreferences sets summaries and per-key edit listeners, then
        // setInputFilters adds the ASCII filter and the normalising change listeners. Port and
        // password are not ASCII-limited, so the two steps never set the edit-created listener on
        // the same preference.
        addPreferencesFromResource(R.xml.settings);

        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();
        initPreferences(getPreferenceScreen(), sp);
        setInputFilters(getPreferenceScreen());
        hidePreferences(getPreferenceScreen());
        // Paired with the unregister call in onDestroy; until then every stored change is routed
        // to onSharedPreferenceChanged.
        sp.registerOnSharedPreferenceChangeListener(this);
        PreferenceScreenNavigationStrategy.ReplaceFragment.onCreatePreferences(this, rootKey);

    }

    @Override
    public void onDestroy() {
        // Stops change callbacks from reaching this fragment once it is destroyed. While the
        // fragment is detached, the isAdded check in onSharedPreferenceChanged ignores any
        // callbacks that still arrive.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView lv = getListView();

        lv.addItemDecoration(new PreferenceDividerDecoration(getContext())
                .drawBottom(true)
                .drawBetweenCategories(false));

        setDivider(null);// avoid default divider drawing
        lv.setFocusable(false);// we have focus on parent
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    @Override
    public String getTitle() {
        CharSequence title = getPreferenceScreen().getTitle();
        return (title != null)
                ? title.toString()
                : null;
    }

    @Override
    public boolean onPreferenceStartScreen(final PreferenceFragmentCompat preferenceFragmentCompat, final PreferenceScreen preferenceScreen) {
        mReplaceFragmentStrategy.onPreferenceStartScreen(getFragmentManager(), preferenceFragmentCompat, preferenceScreen);
        return true;
    }

    /**
     * The key is stored under the standard root-preference argument so that the new instance
     * receives it as rootKey in onCreatePreferences2 and shows only that subscreen.
     */
    private static SettingsFragment newInstance(String rootKey) {
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey);

        SettingsFragment f = new SettingsFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public PreferenceFragmentCompat onBuildPreferenceFragment(final String rootKey) {
        MainActivity activity = (MainActivity) getActivity();
        activity.activeModalFragmentTags.add(rootKey);

        return newInstance(rootKey);
    }

    @Override
    public boolean onPreferenceDisplayDialog(final PreferenceFragmentCompat preferenceFragmentCompat, final Preference preference) {
        boolean result = false;

        if (preference instanceof FinancialPhoneDialogPreference) {
            ((FragmentHolder) getActivity()).showModalFragment(FinancialPhoneFragment.class);
            result = true;
        }

        return result;
    }

    private void hidePreferences(final PreferenceGroup pg) {
        // The personal info category is enabled only while the model reports a logged-in user.
        // This runs once per screen build, so a later login change is not reflected until the
        // screen is rebuilt.
        PreferenceCategory personalInfo = (PreferenceCategory) pg.findPreference("SETTINGS_PERSONAL_INFO");

        if (!Model.getInstance().isLoggedIn()) {
            personalInfo.setEnabled(false);
        } else {
            personalInfo.setEnabled(true);
        }
    }

    private void setInputFilters(final PreferenceGroup pg) {
        // Looks up each key in processingPrefs and attaches its rules to the matching preference.
        for (final PreferenceProcessingAction action: processingPrefs) {
            final EditTextPreference preference = (EditTextPreference) pg.findPreference(action.keyId);

            if (action.limitOnlyAscii) {
                preference.setOnEditTextCreatedListener(new EditTextPreference.OnEditTextCreatedListener() {
                    @Override
                    public void onEditTextCreated(EditText edit) {
                        // Replaces any existing filters on the dialog's edit field with the
                        // ASCII-only filter.
                        edit.setFilters(new InputFilter[]{new OnlyAsciiInputFilter()});
                    }
                });
            }

            if (action.lowerCase || action.trim) {
                final PreferenceProcessingAction actionProxy = action;

                preference.setOnPreferenceChangeListener(
                        new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                boolean result;

                                String oldText = newValue.toString();
                                String newText = oldText;
                                if (actionProxy.trim) {
                                    newText = newText.trim();
                                }
                                if (actionProxy.lowerCase) {
                                    // Locale.US keeps the case mapping independent of the device
                                    // language, for example the Turkish dotless i.
                                    newText = newText.toLowerCase(Locale.US);
                                }

                                if (!newText.equals(oldText)) {
                                    ((EditTextPreference) preference).setText(newText);
                                    result = false;
                                } else {
                                    result = true;
                                }

                                return result;
                            }
                        }
                );
            }
        }
    }

    private void initPreferences(final PreferenceGroup pg, SharedPreferences sp) {
        // Walks the tree recursively: groups are descended into, leaves get their summary, and
        // processPreferenceValue runs for every node, groups included.
        for (int i = 0; i < pg.getPreferenceCount(); ++i) {
            Preference p = pg.getPreference(i);
            if (p instanceof PreferenceGroup) {
                initPreferences((PreferenceGroup) p, sp);    // recursive call
            } else {
                setSummary(p, sp);
            }

            processPreferenceValue(p, sp);
        }
    }

    private void setSummary(Preference preference, SharedPreferences sp) {
        if (preference instanceof EditTextPreference) {
            EditTextPreference textPref = (EditTextPreference) preference;
            // An empty or unset text shows an empty summary.
            if (TextUtils.isEmpty(textPref.getText())) {
                preference.setSummary("");
            } else {
                // The password summary shows only its length, so a 5-character password reads
                // "*****".
                if ((textPref.getKey()).equals("SETTINGS_CONN_PASSWORD")) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0, passwordLength = textPref.getText().length(); i < passwordLength; ++i)
                        sb.append(PASSWORD_SUBSTITUTE_SYMBOL);
                    preference.setSummary(sb.toString());
                } else {
                    preference.setSummary(textPref.getText());
                }
            }
        } else if (preference instanceof ListPreference) {
            ListPreference listPref = (ListPreference) preference;
            // Shows the label of the selected entry rather than its stored value.
            preference.setSummary(listPref.getEntry());
        } else if (preference instanceof RingtonePreference) {
            String value = sp.getString(preference.getKey(), "");

            // An empty stored value, or a missing key, is shown as the silent-ringtone label.
            if ("".equals(value)) {
                preference.setSummary(R.string.settings_notifications_ringtone_silent);

            } else {
                Uri ringtoneUri = Uri.parse(value);
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity().getApplicationContext(), ringtoneUri);

                // When the URI no longer resolves to a ringtone, the summary is left empty.
                if (ringtone != null) {
                    String name = ringtone.getTitle(getActivity().getApplicationContext());
                    preference.setSummary(name);
                } else {
                    preference.setSummary("");
                }
            }

        } else if (preference instanceof FinancialPhoneDialogPreference) {
            FinancialPhoneDialogPreference phonePref = (FinancialPhoneDialogPreference)
                    preference;

            Model model = Model.getInstance();
            Spannable financialPhoneSummary;
            // A validated phone shows the number, or "--" when the model holds none. Otherwise the
            // not-confirmed tooltip is shown, with red text spanning its whole length.
            if (model.isFinancialPhoneValidated()) {
                financialPhoneSummary = new SpannableString(
                        (model.getFinancialPhone() != null) ? model.getFinancialPhone() : "--"
                );
            } else {
                financialPhoneSummary =
                        new SpannableString(
                                getString(R.string.settings_personal_info_financial_phone_not_confirmed_tooltip)
                        );
                financialPhoneSummary.setSpan(
                        new ForegroundColorSpan(Color.RED), 0, financialPhoneSummary.length(), 0
                );
            }


            preference.setSummary(financialPhoneSummary);
        }
    }

    private void processPreferenceValue(Preference preference, SharedPreferences sp) {
        String key = preference.getKey();
        if (key != null) {
            // Derives the paired URI key from the switch key by cutting the 22-character prefix
            // and the 20-character suffix. For example,
            // "SETTINGS_NOTIFICATION_X_USE_CUSTOM_RINGTONE" (length 43) gives substring(22, 23) =
            // "X", which yields "SETTINGS_NOTIFICATION_X_CUSTOM_RINGTONE_URI".
            if (key.startsWith("SETTINGS_NOTIFICATION_") && key.endsWith("_USE_CUSTOM_RINGTONE")) {
                final String notificationName = key.substring(
                        "SETTINGS_NOTIFICATION_".length(),
                        key.length() - "_USE_CUSTOM_RINGTONE".length()
                );
                final String customRingtoneUriPrefKey = "SETTINGS_NOTIFICATION_" + notificationName + "_CUSTOM_RINGTONE_URI";

                boolean useCustomRingtone = sp.getBoolean(key, false);

                // Assumes a matching URI preference exists on the screen. Its picker is usable
                // only while the custom-ringtone switch is on.
                getPreferenceScreen().findPreference(customRingtoneUriPrefKey).setEnabled(useCustomRingtone);

                // When the switch is on, a default URI is stored if none has been saved yet.
                if (sp.getBoolean(key, false)) {
                    setDefaultValueForCustomRingtoneUri(sp, customRingtoneUriPrefKey);
                }
            }

            // For settings port ot be edited in the numeric button mode
            if (key.equals("SETTINGS_CONN_SERVER_PORT")) {
                EditTextPreference textPref = (EditTextPreference) preference;
                textPref.setOnEditTextCreatedListener(new EditTextPreference.OnEditTextCreatedListener() {
                    @Override
                    public void onEditTextCreated(EditText edit) {
                        // The port field opens with the cursor after the existing text and a
                        // numeric keyboard.
                        edit.setSelection(edit.length());
                        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                });
            }

            // Password is edited with hidden text input
            if (key.equals("SETTINGS_CONN_PASSWORD")) {
                EditTextPreference textPref = (EditTextPreference) preference;
                textPref.setOnEditTextCreatedListener(new EditTextPreference.OnEditTextCreatedListener() {
                    @Override
                    public void onEditTextCreated(EditText edit) {
                        // The password field opens with the cursor at the end and masked text
                        // input.
                        edit.setSelection(edit.length());
                        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                });
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Callbacks can arrive while the fragment is detached, and getActivity and getString need
        // an attached fragment.
        if ((isAdded())) {
            if ("SETTINGS_INTERFACE_FONT_SIZE".equals(key)) {
                ToastHelper.showToast(getActivity(), getString(R.string.notif_font_size_changed_after_restart), Toast.LENGTH_LONG, true);
            } else if ("SETTINGS_INTERFACE_THEME_TYPE".equals(key)) {
                ToastHelper.showToast(getActivity(), getString(R.string.notif_app_theme_changed_after_restart), Toast.LENGTH_LONG, true);
            } else if (key.startsWith("SETTINGS_NOTIFICATION_") && key.endsWith("_USE_CUSTOM_RINGTONE")) {
                // Для обычных нотификаций (не тревожных вызовов) может оказаться, что значения параметра
                // SETTINGS_NOTIFICATION_<тип>_CUSTOM_RINGTONE_URI не были явно записаны.
                // Поэтому принудительно их записываем (в таком случае "если ничего не написали, оно так и осталось дефолтное значение").
                if (sp.getBoolean(key, false)) {
                    final String notificationName = key.substring(
                            "SETTINGS_NOTIFICATION_".length(),
                            key.length() - "_USE_CUSTOM_RINGTONE".length()
                    );
                    final String customRingtoneUriPrefKey = "SETTINGS_NOTIFICATION_" + notificationName + "_CUSTOM_RINGTONE_URI";

                    setDefaultValueForCustomRingtoneUri(sp, customRingtoneUriPrefKey);
                }
            } else if (key.startsWith("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN")) {
                // A change to a token key is redirected to the financial phone preference's key,
                // so that the phone summary and its confirmed state are redrawn.
                key = "SETTINGS_PREFS_FINANCIAL_PHONE";
            }

            // Keys with no preference on this screen return null and are ignored after any toast
            // above.
            Preference pref = findPreference(key);

            if (pref != null) {
                // Warnings come first, and then the summary and the per-key edit behaviour are
                // rebuilt from the stored value.
                checkValueSet(sp, key);
                setSummary(pref, sp);
                processPreferenceValue(pref, sp);
            }
        }
    }

    private void setDefaultValueForCustomRingtoneUri(SharedPreferences sp, String customRingtoneUriPrefKey) {
        // Acts only when the key has never been written. A stored empty string, which means
        // silent, is left as it is.
        String customRingtoneUri = sp.getString(customRingtoneUriPrefKey, null);
        if (customRingtoneUri == null) {
            customRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(customRingtoneUriPrefKey, customRingtoneUri);
            // commit writes synchronously, so the value is already present when the change
            // listener runs for this key.
            editor.commit();
        }
    }

    private void checkValueSet(SharedPreferences sp, String key) {
        if ("SETTINGS_PREFS_USE_GPS_TAXIMETER".equals(key)) {
            // Warns only when the GPS taximeter is turned on and the device reports no location
            // services. The setting is still saved.
            if (sp.getBoolean(key, false) == true && !LocationService.isLocationServicesPresent(getActivity().getApplicationContext())) {
                ToastHelper.showToast(getActivity(), getString(R.string.notif_gps_taximeter_turned_on_but_location_services_not_found), Toast.LENGTH_LONG, true);
            }
        }
        else if ("SETTINGS_CONN_PASSWORD".equals(key)) {
            String pass = sp.getString(key, "");
            // Matches any character outside 0x20 to 0x7F, which covers Unicode letters typed
            // before the filter applied. The toast only warns and does not change the stored
            // value.
            if (pass.matches(".*[^\\x20-\\x7F].*")) {
                ToastHelper.showToast(getActivity(), getString(R.string.warning_password_contains_nonascii_symbols), Toast.LENGTH_LONG, true);
            }
        }
        else if ("SETTINGS_TROUBLESHOOTING_DISABLE_MAP".equals(key)) {
                // Shown on every change of this key, whether it is turned on or off.
                ToastHelper.showToast(getActivity(), getString(R.string.notif_changes_applied_after_restart), Toast.LENGTH_LONG, true);
        }
    }

    /**
     * Accepts an inserted chunk as it stands (by returning null) only when every character lies in
     * 32 to 127 inclusive. Otherwise it drops the whole chunk (by returning ""), so pasting "abü"
     * inserts nothing, including the valid "ab".
     */
    private static class OnlyAsciiInputFilter implements InputFilter {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence result = null;

            for (int i = start; i < end; ++i) {
                char ch = source.charAt(i);
                if ((ch < 32 /* space */) || (ch > 127 /* DEL */)) {
                    result = "";
                    break;
                }
            }

            return result;
        }
    }
}
