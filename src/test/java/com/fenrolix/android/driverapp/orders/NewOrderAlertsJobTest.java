/*
 * Checks how pushed orders reach the lists and alert the driver. JSON pushes add or change one
 * order and remove another, and the list on tab 1 shows the change. Plain-text "neworder" pushes
 * and the "npo" and "nro" pushes each give a toast, checked through `ShadowToast`. Once the
 * `SETTINGS_PREFS_INSISTENT_AIR` preference is on, a new order opens `OrderDetailsDialog` with the
 * order's address.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: orders pushed by the server (new, changed, removed) reach the lists and alert the driver. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderAlertsJobTest {
    /**
     * The rule gives the test its own server, through which `OrderJobs` pushes messages.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void pushedOrdersUpdateTheListsAndAlert() {
        OrderJobs app = new OrderJobs(standIn);
        app.tab(1);
        // Waits up to 10000 for the tab's list to show the server's order.
        assertTrue(app.host.runUntil(() -> app.screen().contains("Lesi Ukrainky Blvd, 5"), 10000));
        app.push("{\"cooa\": {\"id\": 1001, \"otp\": 1, \"os\": 2, \"of\": \"Khreshchatyk St, 22\", \"op\": \"140.00\", \"odv\": {\"pr\": true, \"pt\": true}}}");
        // A "cooa" push for order 1001 with the price 140.00, then an "oooai" push naming 1002.
        // Afterwards the new price shows and the earlier entry is gone.
        app.push("{\"oooai\": 1002}");
        assertTrue(app.host.runUntil(() -> app.screen().contains("140.00"), 5000));
        assertFalse(app.screen().contains("Lesi Ukrainky Blvd, 5"));

        app.tab(0);
        // A plain-text push rather than JSON: "neworder" followed by an address.
        app.push("neworder Sahaidachnoho St, 77");
        assertTrue(app.host.runUntil(() -> "New order on air".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Besides the toast, the address is listed in the orders tab.
        assertTrue(app.screen().contains("Sahaidachnoho St, 77")); // in the orders tab's list
        app.push("{\"npo\": {\"id\": 2101, \"otp\": 1, \"os\": 1, \"of\": \"Podil\", \"ost\": \"2030-01-16 06:00\"}}");
        assertTrue(app.host.runUntil(() -> "New preliminary order".equals(ShadowToast.getTextOfLatestToast()), 5000));
        app.push("{\"nro\": {\"id\": 3101, \"otp\": 1, \"os\": 12, \"of\": \"Obolon\", \"ost\": \"2030-01-17 09:00\"}}");
        assertTrue(app.host.runUntil(() -> "Order reserved".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // `commit()` writes the preference synchronously, so it is already set when the next push
        // is handled.
        PreferenceManager.getDefaultSharedPreferences(app.activity).edit().putBoolean("SETTINGS_PREFS_INSISTENT_AIR", true).commit();
        app.push("neworder Mezhyhirska St, 3");
        // With the preference on, the order opens a dialog whose title carries the toast's text.
        assertEquals("New order on air", ((android.widget.TextView) app.dialog("OrderDetailsDialog")
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(OrderJobs.texts(app.dialog("OrderDetailsDialog")).contains("Mezhyhirska St, 3"));
    }
}
