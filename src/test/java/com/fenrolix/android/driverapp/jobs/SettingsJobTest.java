package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.SoundHelper.SoundEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: the settings screen while online; changed values are stored where the code that uses them reads them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void settingsAreKeptAndReadBackWhileOnline() {
        DriverSteps d = new DriverSteps().online(standIn);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(d.activity);
        d.menu(R.id.menu_settings);
        assertTrue(d.pref("SETTINGS_PREFS_HOME_LOCATION").isEnabled()); // personal info: only when logged in
        assertEquals("*******", d.pref("SETTINGS_CONN_PASSWORD").getSummary().toString());

        // connection: the DS name is stored trimmed and in lower case
        d.clickPref("SETTINGS_CONN_DS_NAME");
        d.type(android.R.id.edit, " DemoDS ");
        d.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("demods", prefs.getString("SETTINGS_CONN_DS_NAME", null));
        assertEquals("demods", d.pref("SETTINGS_CONN_DS_NAME").getSummary().toString());

        // the GPS taximeter switched while online goes to the server
        boolean taximeter = prefs.getBoolean("SETTINGS_PREFS_USE_GPS_TAXIMETER", false);
        d.clickPref("SETTINGS_PREFS_USE_GPS_TAXIMETER");
        assertTrue(d.host.runUntil(() -> standIn.server.state().path("prefs").path("useGpsTaximeter").asText()
                .equals(String.valueOf(!taximeter)), 10000));

        // interface: the theme is kept and applied after a restart, as the toast says
        d.clickPref("SETTINGS_INTERFACE_THEME_TYPE");
        d.item(1);
        assertEquals(d.activity.getString(R.string.notif_app_theme_changed_after_restart), ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", Model.getInstance().getCurrentThemeType());

        // notifications: one event's screen, its ringtone switch, picker and duration
        d.clickPref(d.activity.getString(R.string.settings_notifications));
        d.clickPref("SETTINGS_NOTIFICATION_DRIVER_LATE");
        d.clickPref("SETTINGS_NOTIFICATION_DRIVER_LATE_USE_CUSTOM_RINGTONE");
        d.clickPref("SETTINGS_NOTIFICATION_DRIVER_LATE_CUSTOM_RINGTONE_URI");
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        d.answer(Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        d.clickPref("SETTINGS_NOTIFICATION_DRIVER_LATE_DURATION");
        d.item(2);
        SoundEvent event = SoundEvent.DRIVER_LATE;
        assertTrue(prefs.getBoolean(event.useCustomRingtonePreferenceKey, false));
        assertEquals(picked.toString(), prefs.getString(event.customRingtoneUriPreferenceKey, null));
        assertEquals("10", prefs.getString(event.durationPreferenceKey, null));
        assertEquals("10 s", d.pref(event.durationPreferenceKey).getSummary().toString());
    }
}
