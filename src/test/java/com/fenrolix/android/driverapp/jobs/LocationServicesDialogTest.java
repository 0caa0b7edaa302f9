/*
 * Starts MainActivity with location services off and checks that it offers to turn them on.
 * Pressing OK in that offer must start the device's location settings screen, which the shadow
 * application records as the next started activity.
 */
package com.fenrolix.android.driverapp.jobs;

import static com.fenrolix.android.driverapp.jobs.NoticeJobs.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With location services off at the start the app offers to turn them on; OK opens the device's location settings. */
@RunWith(RobolectricTestRunner.class)
public class LocationServicesDialogTest {

    @Test
    public void locationOffAtTheStartOffersTheSettings() {
        Host host = new Host().grantPermissions();
        // Services are switched off before the activity is built, so the check at start-up already
        // sees them off.
        Host.locationServices(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A 100 ms step lets the dialog fragment be added before it is looked up.
        host.step(100);
        assertTrue(dialog(activity, "TurnOnLocationServicesDialog") != null);

        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TurnOnLocationServicesDialog");
        ((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The step lets the click's work finish before the started intent is read.
        host.step(100);
        // getNextStartedActivity takes the intent that the click started, and its action must be
        // the location source settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity().getAction());
    }
}
