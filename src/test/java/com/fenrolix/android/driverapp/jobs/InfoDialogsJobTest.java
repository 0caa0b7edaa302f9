/*
 * Without logging in, opens the app info dialog and the location statistics dialog from the menu
 * and reads their message text. The first dialog must contain the app version, the device id and
 * the deployment typed on the login screen. Before the second dialog, one GPS fix is fed through
 * the shadow LocationManager, so the statistics show that position and a change count of 1.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.AppInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the app info and location statistics dialogs show the app's and the location service's figures. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogsJobTest {

    @Test
    public void appInfoAndLocationStatistics() {
        DriverSteps d = new DriverSteps();
        // The deployment typed here is what the later "demo" check expects to find in the app
        // info.
        d.type(R.id.et_connection_deployment, "demo");
        d.menu(R.id.menu_app_info);
        String info = message(d);
        // Each assertion passes the whole message as its failure text, so a failure shows what the
        // dialog actually said.
        assertTrue(info, info.contains(AppInfoHelper.getInstance().getAppVersion()));
        assertTrue(info, info.contains(AppInfoHelper.getInstance().getDeviceId()));
        assertTrue(info, info.contains("demo"));
        d.button(android.content.DialogInterface.BUTTON_POSITIVE);

        Location fix = new Location(LocationManager.GPS_PROVIDER); // a GPS fix reaches the location service
        fix.setLatitude(50.45);
        fix.setLongitude(30.52);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager delivers the fix to the registered listeners as a provider
        // would.
        shadowOf((LocationManager) d.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A second lets the location service take in the fix before the statistics are opened.
        d.host.run(1000);
        d.menu(R.id.menu_location_stat);
        String stat = message(d);
        assertTrue(stat, stat.contains("lat=50.45 long=30.52"));
        // The count is 1 because exactly one fix was simulated.
        assertTrue(stat, stat.contains(d.activity.getString(R.string.location_stat_change_count) + ": 1"));
    }

    /**
     * Returns the text of the top dialog's standard message view; a dialog without that view
     * causes a NullPointerException here.
     */
    private static String message(DriverSteps d) {
        return ((TextView) d.dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
