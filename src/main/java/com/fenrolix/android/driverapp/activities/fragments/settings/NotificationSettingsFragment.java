/*
 * Shows the notification settings list from an XML resource. When an entry opens a sub-screen, the
 * entry's key, with the "SETTINGS_NOTIFICATION_" prefix removed, is passed on as the notification
 * name, and the entry's title as the screen title.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.fenrolix.android.driverapp.R;

public class NotificationSettingsFragment extends PreferenceModalFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.notification_settings, rootKey);
    }

    @Override
    protected Bundle getPreferenceFragmentArgs(Preference pref) {
        Bundle args = new Bundle();
        String prefKey = pref.getKey();
        // For example, the key "SETTINGS_NOTIFICATION_X" gives the name "X"; keys without the
        // prefix pass no name, so the sub-screen falls back to "UNDEF".
        if (prefKey != null && prefKey.startsWith("SETTINGS_NOTIFICATION_")) {
            String notifName = prefKey.substring("SETTINGS_NOTIFICATION_".length());
            args.putString(ConcreteNotificationSettingsFragment.ARG_NOTIF_NAME, notifName);
        }
        args.putCharSequence(ConcreteNotificationSettingsFragment.ARG_NOTIF_TITLE, pref.getTitle());
        return args;
    }

}
