/*
 * Covers both call menu items of an online driver. Calling the operator shows a toast until a
 * phone is saved in settings, then starts ACTION_CALL to that number. Calling the client of an
 * accepted order requests CALL_PHONE while it is denied, and places the call once it is granted.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: call the operator (phone from settings), call the client of the order (asking for the call permission). */
@RunWith(RobolectricTestRunner.class)
public class CallJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void callOperatorThenClient() {
        Driver driver = new Driver(standIn).online();
        driver.drawer(R.id.menu_call_to_operator);
        assertTrue(driver.toasts().contains("The operator phone is not set"));
        // With no phone set, no activity is started at all.
        assertNull(shadowOf(driver.activity).getNextStartedActivity());

        driver.drawer(R.id.menu_settings);
        // Clicks the operator phone preference in whichever settings fragment is showing; the run
        // below lets its edit dialog appear.
        for (Fragment f : driver.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                ((PreferenceFragmentCompat) f).findPreference("SETTINGS_PREFS_OPERATOR_PHONE").performClick();
            }
        }
        driver.host.run(500);
        ((EditText) Driver.dialog().findViewById(android.R.id.edit)).setText("+380441234567");
        driver.button(DialogInterface.BUTTON_POSITIVE);
        // Back leaves the settings screen before the drawer is used again.
        driver.activity.onBackPressed();
        driver.host.run(500);
        driver.drawer(R.id.menu_call_to_operator);
        assertCall(driver, "tel:+380441234567");

        driver.push("neworder");
        long newOrder = 0; // the stand-in's new order has the highest id on air
        for (Order order : Model.getInstance().getOrdersOnAir()) {
            newOrder = Math.max(newOrder, order.getId());
        }
        // The server proposes that order to the driver, and the dialog's positive button accepts
        // it.
        driver.push("propose " + newOrder + " 1");
        Driver.dialog().findViewById(R.id.positive_button).performClick(); // accept
        // Acceptance happens asynchronously, so the test waits up to 10 s for the Model's
        // executing order.
        assertTrue(driver.host.runUntil(() -> Model.getInstance().getExecutingOrder() != null, 10000));
        shadowOf(driver.app).denyPermissions(Manifest.permission.CALL_PHONE);
        driver.drawer(R.id.menu_call_to_client);
        assertTrue(driver.toasts().contains("Permission requested: android.permission.CALL_PHONE"));
        // While CALL_PHONE is denied, the app requests it with code 125, and the started activity
        // is the permission request rather than a call.
        assertEquals(125, shadowOf(driver.activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(driver.activity).getNextStartedActivity().getAction());
        shadowOf(driver.app).grantPermissions(Manifest.permission.CALL_PHONE);
        driver.drawer(R.id.menu_call_to_client);
        // Once the permission is granted, the same menu item calls the client's number straight
        // away.
        assertCall(driver, "tel:+380501112233");
    }

    /**
     * Takes the next started activity off the queue and checks that it is a call to the given tel:
     * URI.
     */
    private static void assertCall(Driver driver, String uri) {
        Intent call = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getDataString());
    }
}
