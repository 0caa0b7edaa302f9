/*
 * Builds a per-notification settings screen in code with three entries: a switch for using a
 * custom ringtone, an entry that opens the system ringtone picker, and a duration list. Each
 * entry's key is "SETTINGS_NOTIFICATION_" plus the notification name plus a suffix. The name and
 * screen title come from the fragment arguments, and without a name the keys use "UNDEF" and
 * picked ringtones are not saved. Turning the switch on enables the ringtone entry and, if no URI
 * is stored yet, stores the system default notification sound. The picker result returns through
 * an activity-result launcher, which stores the URI and refreshes the entry's summary.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.fenrolix.android.driverapp.R;

public class ConcreteNotificationSettingsFragment extends PreferenceModalFragment {

    public static final String ARG_NOTIF_NAME = "ARG_NOTIF_NAME";
    public static final String ARG_NOTIF_TITLE = "ARG_NOTIF_TITLE";

    private static final String UNDEF_NOTIF = "UNDEF";

    private String notifName = UNDEF_NOTIF;

    private String title;

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is created. Only RESULT_OK saves anything, so cancelling the picker
     * leaves the stored value unchanged; a null picked URI means "silent" and is saved as an empty
     * string.
     */
    private final ActivityResultLauncher<Intent> startForCustomRingtoneUriResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    saveCustomRingtoneUriPref(uri);
                }
            });

    private Preference customRingtoneUriPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Missing arguments or a missing name fall back to "UNDEF", which later stops
        // saveCustomRingtoneUriPref from writing.
        notifName = getArguments() == null ? UNDEF_NOTIF
                : getArguments().getString(ARG_NOTIF_NAME, UNDEF_NOTIF);
        title = getArguments() == null ? null
                : getArguments().getString(ARG_NOTIF_TITLE);

        Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen =
                getPreferenceManager().createPreferenceScreen(context);

        // The listener below reads and writes through this store, which is the same one the
        // preference keys are persisted in.
        SharedPreferences prefs = preferenceScreen.getSharedPreferences();

        // USE CUSTOM RINGTONE
        SwitchPreferenceCompat useCustomRingtonePref = new SwitchPreferenceCompat(context);
        // With a notification name of "X", this key becomes
        // "SETTINGS_NOTIFICATION_X_USE_CUSTOM_RINGTONE".
        useCustomRingtonePref.setKey(createPreferenceKey(notifName, "_USE_CUSTOM_RINGTONE"));
        useCustomRingtonePref.setTitle(R.string.settings_notifications_use_custom_ringtone);
        preferenceScreen.addPreference(useCustomRingtonePref);

        // CUSTOM RINGTONE URI
        this.customRingtoneUriPreference = new Preference(context);
        customRingtoneUriPreference.setKey(createPreferenceKey(notifName, "_CUSTOM_RINGTONE_URI"));
        customRingtoneUriPreference.setTitle(R.string.settings_notifications_custom_ringtone);
        customRingtoneUriPreference.setOnPreferenceClickListener(this::processCustomRingtoneUriPreferenceClick);
        // The enabled state is read once from the stored switch value; after that, the switch's
        // change listener keeps it in step.
        boolean needEnabledCustomRingtoneUriPreference = prefs.getBoolean(useCustomRingtonePref.getKey(), false);
        customRingtoneUriPreference.setEnabled(needEnabledCustomRingtoneUriPreference);
        preferenceScreen.addPreference(customRingtoneUriPreference);

        // NOTIFICATION DURATION
        ListPreference durationPref = new ListPreference(context);
        durationPref.setKey(createPreferenceKey(notifName, "_DURATION"));
        durationPref.setEntries(R.array.settings_notifications_duration_titles);
        durationPref.setEntryValues(R.array.settings_notifications_duration_values);
        // "0" is the stored string used when no duration has been saved for this key.
        durationPref.setDefaultValue("0");
        durationPref.setTitle(R.string.settings_notifications_duration);
        durationPref.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        preferenceScreen.addPreference(durationPref);

        setPreferenceScreen(preferenceScreen);

        // The listener runs before the new switch value is persisted, and returning true lets it
        // be saved. When the switch is turned on and no URI is stored yet, the default
        // notification URI is written so that the summary names a real sound rather than "silent".
        useCustomRingtonePref.setOnPreferenceChangeListener((preference, newValue) -> {
            if (newValue instanceof Boolean) {
                boolean b = (boolean)newValue;
                if (b) {
                    String prefKey = createPreferenceKey(notifName, "_CUSTOM_RINGTONE_URI");
                    String ringtoneUri = preference.getSharedPreferences().getString(prefKey, null);
                    if (ringtoneUri == null) {
                        setDefaultValueForCustomRingtoneUri(prefs, prefKey);
                    }
                }
                customRingtoneUriPreference.setEnabled(b);
            }
            return true;
        });

        // Sets the initial summary from whatever URI is already stored; an absent value reads as
        // "" and shows the silent text.
        updateSummaryForCustomRingtoneUri();
    }

    /**
     * Opens the system notification-sound picker with "default" and "silent" offered, and
     * preselects the current choice: an empty stored value preselects silent (null), any other
     * stored value is parsed as a URI, and only a null read falls back to the system default.
     */
    private boolean processCustomRingtoneUriPreferenceClick(Preference preference) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                Settings.System.DEFAULT_NOTIFICATION_URI);
        intent.putExtra(ARG_NOTIF_NAME, "testKey");
        String currentUriValue = getCustomRingtoneUriValue(preference);
        if (currentUriValue != null) {
            if (currentUriValue.length() == 0) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri)null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(currentUriValue));
            }
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        // The picked URI comes back in the launcher callback declared above, not as a return value
        // here.
        startForCustomRingtoneUriResult.launch(intent);
        return true;
    }

    private void updateSummaryForCustomRingtoneUri() {
        if (customRingtoneUriPreference != null) {
            customRingtoneUriPreference.setSummary(getSummaryForCustomRingtoneUri(customRingtoneUriPreference));
        }
    }

    /**
     * An empty value yields the "silent" string; otherwise the title is looked up through
     * RingtoneManager, and an empty summary is shown if that lookup returns no ringtone.
     */
    private CharSequence getSummaryForCustomRingtoneUri(Preference preference) {
        String uriValue = getCustomRingtoneUriValue(preference);
        Context context = preference.getContext();
        if ("".equals(uriValue)) {
            return context.getString(R.string.settings_notifications_ringtone_silent);
        }
        Uri ringtoneUri = Uri.parse(uriValue);
        Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
        return ringtone != null ? ringtone.getTitle(context) : "";
    }

    /**
     * Returns '' or null if silent ringtone, and uri otherwise.
     */
    private String getCustomRingtoneUriValue(Preference preference) {
        return preference.getSharedPreferences().getString(preference.getKey(), "");
    }

    private String createPreferenceKey(String notifName, String prefKeySuffix) {
        // For example, ("X", "_DURATION") gives "SETTINGS_NOTIFICATION_X_DURATION";
        // NotificationSettingsFragment strips the same prefix to recover the name.
        return "SETTINGS_NOTIFICATION_" + notifName + prefKeySuffix;
    }

    private void saveCustomRingtoneUriPref(Uri uri) {
        // Writes happen only when a real notification name was passed in, so the "UNDEF" keys are
        // never written from the picker.
        if (!UNDEF_NOTIF.equals(notifName)) {
            // Silent (null) is stored as "", which both the summary and the picker read back as
            // silent.
            String uriString = (uri != null) ? uri.toString() : "";
            SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
            SharedPreferences.Editor e = prefs.edit();
            e.putString(createPreferenceKey(notifName, "_CUSTOM_RINGTONE_URI"), uriString);
            e.apply();
            updateSummaryForCustomRingtoneUri();
        }
    }

    /**
     * Writes the system default notification URI only when the key is still absent, so an existing
     * choice, including silent (""), is kept.
     */
    private void setDefaultValueForCustomRingtoneUri(SharedPreferences prefs, String prefKey) {
        String uri = prefs.getString(prefKey, null);
        if (uri == null) {
            String defaultRingtoneUriString = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
            SharedPreferences.Editor e = prefs.edit();
            e.putString(prefKey, defaultRingtoneUriString);
            e.apply();
            updateSummaryForCustomRingtoneUri();
        }
    }

    /**
     * The title comes from the fragment arguments and is null when none was given.
     */
    @Override
    public String getTitle() {
        return title;
    }

}
