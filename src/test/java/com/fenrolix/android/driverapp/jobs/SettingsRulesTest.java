package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.fenrolix.android.driverapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings' rules while logged out: the connection fields' input filters and normalising, the masked password, summaries after a pause. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @Test
    public void connectionInputFiltersPasswordMaskAndPersonalInfoLock() {
        DriverSteps d = new DriverSteps();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(d.activity);
        d.menu(R.id.menu_settings);
        assertFalse(d.pref("SETTINGS_PREFS_HOME_LOCATION").isEnabled());
        d.controller.pause().resume(); // e.g. the screen turned off and on: the summaries still follow the values
        d.host.run(500);

        // deployment, DS name and callsign take ASCII only; the typed value is stored trimmed, in lower case
        String[][] typed = {{"SETTINGS_CONN_DEPLOYMENT", " Kyiv ", "kyiv"}, {"SETTINGS_CONN_DS_NAME", "Taxi1 ", "taxi1"},
                {"SETTINGS_CONN_LOGIN", " A17", "a17"}, {"SETTINGS_CONN_SERVER_PORT", " 7777 ", "7777"}};
        for (String[] field : typed) {
            d.clickPref(field[0]);
            EditText edit = d.view(android.R.id.edit);
            edit.setText(field[1]);
            edit.append("ї");
            assertEquals(field[0], field[1] + (field[0].endsWith("PORT") ? "ї" : ""), edit.getText().toString());
            edit.setText(field[1]);
            d.button(DialogInterface.BUTTON_POSITIVE);
            assertEquals(field[2], prefs.getString(field[0], null));
            assertEquals(field[2], d.pref(field[0]).getSummary().toString());
        }

        // the password: typed masked, trimmed but not lower-cased, shown as asterisks; non-ASCII only warned about
        d.clickPref("SETTINGS_CONN_PASSWORD");
        EditText password = d.view(android.R.id.edit);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        password.setText(" Пароль1 ");
        d.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Пароль1", prefs.getString("SETTINGS_CONN_PASSWORD", null));
        assertEquals("*******", d.pref("SETTINGS_CONN_PASSWORD").getSummary().toString());
        assertEquals(d.activity.getString(R.string.warning_password_contains_nonascii_symbols), ShadowToast.getTextOfLatestToast());
    }
}
