/*
 * Settings screen built from the settings XML resource, covering connection, interface and
 * personal info preferences. On creation it applies the stored theme and font size when the Model
 * is initialized. It then fills summaries, attaches input filters and normalizing change listeners
 * to the connection text fields, and enables the personal info category only when the driver is
 * logged in. Each shared preference change refreshes the matching preference's summary and may
 * show a toast about a restart or a suspect value. The financial phone and home location
 * preferences open modal fragments instead of dialogs, and their summaries are read from the
 * Model.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.activities.fragments.payment.FinancialPhoneFragment;
import com.fenrolix.android.driverapp.activities.preferenceitems.FinancialPhoneDialogPreference;
import com.fenrolix.android.driverapp.activities.preferenceitems.HomeLocationFragmentDialogPreference;
import com.fenrolix.android.driverapp.geo.LocationService;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ThemeHelper;
import com.fenrolix.android.driverapp.util.ToastHelper;

import java.util.Locale;

public class SettingsFragment extends PreferenceModalFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    private static final String LOG_TAG = "SettingsFragment";
    /**
     * The password summary repeats this once per character, so the length is visible but not the
     * content: "abc1" shows as "****".
     */
    private static final String PASSWORD_SUBSTITUTE_SYMBOL = "*";
    /**
     * Each entry gives key, trim, lowerCase, limitOnlyAscii in that order. Every key must exist as
     * an EditTextPreference in the XML or setInputFilters throws. Deployment, data source name and
     * login get all three treatments; port and password are only trimmed.
     */
    private static final PreferenceProcessingAction[] processingPrefs =
    {
            new PreferenceProcessingAction(
                    "SETTINGS_CONN_DEPLOYMENT",
                    true, true, true),
            new PreferenceProcessingAction(
                    "SETTINGS_CONN_SERVER_PORT",
                    true, false, false),
            new PreferenceProcessingAction(
                    "SETTINGS_CONN_DS_NAME",
                    true, true, true),
            new PreferenceProcessingAction(
                    "SETTINGS_CONN_LOGIN",
                    true, true, true),
            new PreferenceProcessingAction(
                    "SETTINGS_CONN_PASSWORD",
                    true, false, false),
    };

    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the stored theme and font size apply to the
        // views built afterwards; without an initialized Model the activity keeps its current
        // theme.
        if (Model.isInitialized()) {
            Model model = Model.getInstance();
            String themeType = model.getCurrentThemeType();
            String fontSize = model.getCurrentFontSize();
            ThemeHelper.setTheme(getActivity(), themeType, fontSize);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Order matters here. Summaries are filled from the stored values before the change
        // listener is registered; it is unregistered in onPause and registered again in onResume.
        setPreferencesFromResource(R.xml.settings, rootKey);
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        initPreferences(getPreferenceScreen(), sharedPreferences);
        setInputFilters(getPreferenceScreen());
        hidePreferences(getPreferenceScreen());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setFocusable(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again when a screen opened from here (home location, financial phone) closes:
        // summaries that are not preferences, such as the home location, are read anew.
        if (!hidden) {
            initPreferences(getPreferenceScreen(), getPreferenceScreen().getSharedPreferences());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes are only handled while the screen is
        // in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        Context context = getContext();
        // A fragment without a context is detached, and the unregister is skipped then.
        if (context != null)
            PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref) {
        // Returning true tells the library the dialog is handled, so it shows none of its own; any
        // other preference returns false and gets the library's default dialog.
        if (pref instanceof FinancialPhoneDialogPreference) {
            ((FragmentHolder) getActivity()).showModalFragment(FinancialPhoneFragment.class);
        } else if (pref instanceof HomeLocationFragmentDialogPreference) {
            ((FragmentHolder) getActivity()).showModalFragment(HomeLocationFragment.class);
        } else {
            return false;
        }
        return true;
    }

    private void hidePreferences(PreferenceGroup preferenceGroup) {
        // The category stays on screen but is disabled while logged out, and it is enabled again
        // on the next creation once logged in.
        PreferenceCategory prefCategory = preferenceGroup.findPreference(
                "SETTINGS_PERSONAL_INFO");
        if (!Model.getInstance().isLoggedIn())
            prefCategory.setEnabled(false);
        else
            prefCategory.setEnabled(true);
    }

    private void setInputFilters(PreferenceGroup preferenceGroup) {
        for (PreferenceProcessingAction action : processingPrefs) {
            EditTextPreference textPreference = preferenceGroup.findPreference(action.keyId);
            // A missing key fails at screen creation with the key in the message, rather than
            // later at first use.
            if (textPreference == null)
                throw new NullPointerException("Preference is null for key: " + action.keyId);
            if (action.limitOnlyAscii) {
                // The filter is attached each time the dialog binds its EditText, so every edit
                // session is limited to characters from space to DEL.
                textPreference.setOnBindEditTextListener(editText ->
                        editText.setFilters(new InputFilter[]{(new OnlyAsciiInputFilter())}));
            }
            if (action.lowerCase || action.trim) {
                // Example: " Driver " with trim and lowerCase becomes "driver". Because it
                // differs, setText stores the normalized value and false stops the raw input from
                // being saved; input already normalized is accepted as typed.
                textPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    String originalValue = newValue.toString();
                    String str = originalValue;
                    if (action.trim)
                        str = str.trim();
                    if (action.lowerCase)
                        str = str.toLowerCase(Locale.ROOT);
                    if (!str.equals(originalValue)) {
                        ((EditTextPreference) preference).setText(str);
                        return false;
                    }
                    return true;
                });
            }
        }
    }

    private void initPreferences(PreferenceGroup preferenceGroup, SharedPreferences sharedPreferences) {
        // Groups such as categories are walked recursively, so only leaf preferences get summaries
        // and value processing.
        for (int i = 0; i < preferenceGroup.getPreferenceCount(); ++i) {
            Preference pref = preferenceGroup.getPreference(i);
            if (pref instanceof PreferenceGroup) {
                initPreferences((PreferenceGroup) pref, sharedPreferences);
            } else {
                setSummary(pref, sharedPreferences);
                processPreferenceValue(pref, sharedPreferences);
            }
        }
    }

    private void setSummary(Preference pref, SharedPreferences sharedPreferences) {
        if (pref instanceof EditTextPreference) {
            EditTextPreference editPreference = (EditTextPreference) pref;
            // Null or empty text clears the summary, so a removed value does not leave the old one
            // shown.
            if (TextUtils.isEmpty(editPreference.getText())) {
                pref.setSummary("");
            } else {
                if (editPreference.getKey().equals("SETTINGS_CONN_PASSWORD")) {
                    StringBuilder passwordTitleBuilder = new StringBuilder();
                    int length = editPreference.getText().length();
                    for (int i = 0; i < length; ++i) {
                        passwordTitleBuilder.append(PASSWORD_SUBSTITUTE_SYMBOL);
                    }
                    pref.setSummary(passwordTitleBuilder.toString());
                } else {
                    pref.setSummary(editPreference.getText());
                }
            }
        } else if (pref instanceof FinancialPhoneDialogPreference) {
            FinancialPhoneDialogPreference financialPhonePref = (FinancialPhoneDialogPreference) pref;
            Model model = Model.getInstance();
            Spannable summary;
            // A validated phone shows the number, or "--" if none is stored; otherwise the
            // not-confirmed text is shown in red over its whole length.
            if (model.isFinancialPhoneValidated()) {
                String financialPhone = model.getFinancialPhone() != null ? model.getFinancialPhone() : "--";
                summary = new SpannableString(financialPhone);
            } else {
                summary = new SpannableString(getString(R.string.settings_personal_info_financial_phone_not_confirmed_tooltip));
                summary.setSpan(new ForegroundColorSpan(Color.RED), 0, summary.length(), 0);
            }
            pref.setSummary(summary);
        } else if (pref instanceof HomeLocationFragmentDialogPreference) {
            // The location comes from the driver in the Model and not from shared preferences,
            // which is why onHiddenChanged re-runs initPreferences.
            pref.setSummary(DataPopulator.populateLocation(Model.getInstance().getDriver().getHomeLocation()));
        }
    }

    private void processPreferenceValue(Preference pref, SharedPreferences sharedPreferences) {
        String key = pref.getKey();
        if (key == null)
            return;
        if (key.equals("SETTINGS_CONN_SERVER_PORT")) {
            EditTextPreference editPreference = (EditTextPreference) pref;
        }
        if (key.equals("SETTINGS_CONN_PASSWORD")) {
            EditTextPreference textPreference = (EditTextPreference) pref;
            // Each time the password dialog binds, the cursor moves to the end of the text and the
            // input type masks the characters.
            textPreference.setOnBindEditTextListener(t -> {
                t.setSelection(t.length());
                t.setInputType(InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            });
        }
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // if this Fragment is not attached to Activity - do nothing
        if (!isAdded()) {
            return;
        }
        // Font size and theme changes are not applied here; only a toast is shown.
        if ("SETTINGS_INTERFACE_FONT_SIZE".equals(key)) {
            ToastHelper.showToast(getActivity(),
                    getString(R.string.notif_font_size_changed_after_restart), Toast.LENGTH_LONG, true);
        } else if ("SETTINGS_INTERFACE_THEME_TYPE".equals(key)) {
            ToastHelper.showToast(getActivity(),
                    getString(R.string.notif_app_theme_changed_after_restart), Toast.LENGTH_LONG, true);
        }

        // Every key starting with the token prefix is mapped to the financial phone preference, so
        // a token change refreshes the phone's validated summary; for example
        // "SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN_1" becomes "SETTINGS_PREFS_FINANCIAL_PHONE".
        if (key.startsWith("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN"))
            key = "SETTINGS_PREFS_FINANCIAL_PHONE";
        Preference pref = findPreference(key);
        // Keys with no preference on this screen stop here, after any restart toast has already
        // been shown.
        if (pref == null)
            return;
        checkValueSet(sharedPreferences, key);
        setSummary(pref, sharedPreferences);
        processPreferenceValue(pref, sharedPreferences);
    }

    private void checkValueSet(SharedPreferences sharedPreferences, String key) {
        if ("SETTINGS_PREFS_USE_GPS_TAXIMETER".equals(key)) {
            // Turning the GPS taximeter on without location services only warns; the stored value
            // stays on.
            if (sharedPreferences.getBoolean(key, false) && !LocationService.isLocationServicesPresent(getActivity().getApplicationContext())) {
                ToastHelper.showToast(getActivity(),
                        getString(R.string.notif_gps_taximeter_turned_on_but_location_services_not_found),
                        Toast.LENGTH_LONG, true);
            }
        } else if ("SETTINGS_CONN_PASSWORD".equals(key)){
            String password = sharedPreferences.getString(key, "");
            // The password has no ASCII input filter, so non-ASCII text can be saved; the pattern
            // matches any character outside space to DEL, so "pässwort" warns but is kept.
            if (password.matches(".*[^\\x20-\\x7F].*"))
                ToastHelper.showToast(getActivity(),
                        getString(R.string.warning_password_contains_nonascii_symbols),
                        Toast.LENGTH_LONG, true);
        } else if ("SETTINGS_TROUBLESHOOTING_DISABLE_MAP".equals(key)) {
            ToastHelper.showToast(getActivity(),
                    getString(R.string.notif_changes_applied_after_restart), Toast.LENGTH_LONG, true);
        }
    }

    /**
     * One row of processingPrefs: trim strips surrounding whitespace, lowerCase lowercases with
     * Locale.ROOT, and limitOnlyAscii attaches OnlyAsciiInputFilter to the dialog's text field.
     */
    private static class PreferenceProcessingAction {
        final String keyId;
        final boolean trim;
        final boolean lowerCase;
        final boolean limitOnlyAscii;

        PreferenceProcessingAction(
                String keyId, boolean trim, boolean lowerCase, boolean limitOnlyAscii) {
            this.keyId = keyId;
            this.trim = trim;
            this.lowerCase = lowerCase;
            this.limitOnlyAscii = limitOnlyAscii;
        }

    }

    private static class OnlyAsciiInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // reject the input if any char is outside the range SPACE - DEL
            for (int i = start; i < end; ++i) {
                char c = source.charAt(i);
                if (c < 0x20 || c > 0x7F) {
                    // An empty result drops the whole inserted chunk, so pasting "abç" inserts
                    // nothing, not "ab".
                    return "";
                }
            }
            // Null keeps the source text as typed.
            return null;
        }
    }
}
