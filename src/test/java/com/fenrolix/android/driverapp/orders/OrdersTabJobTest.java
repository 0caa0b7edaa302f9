/*
 * Opens the orders tab of an online driver. It checks the on-air list's texts and the badge
 * counts, and opens an on-air order's details, whose positive button reads "Take". It then books
 * the preliminary order from the on-time list and checks that it appears in the driver's own
 * orders. The addresses, prices and tokens asserted come from the StandIn server's data.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the orders tab lists the stand-in's orders; an order opens its details; a preliminary order is booked. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTabJobTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void listsOrdersAndBooksAPreliminaryOrder() {
        OrderJobs app = new OrderJobs(standIn);
        // Tab index 1 is the orders tab; its list fills after selection, hence the wait for an
        // address.
        app.tab(1);
        assertTrue(app.host.runUntil(() -> app.screen().contains("Lesi Ukrainky Blvd, 5"), 10000));
        String onAir = app.screen();
        // Each string only has to appear somewhere on screen, not in a given row.
        for (String shown : new String[] {"STD", "120.00", "UAH", "3.1", "Khreshchatyk St, 22", "Vokzalna Sq, 1", "CMF", "12:30", "450.00"}) {
            assertTrue(shown, onAir.contains(shown));
        }
        BottomNavigationView nav = app.activity.findViewById(R.id.bottom_nav);
        // For this data the on-air badge must read 2 and the on-time badge 1.
        assertEquals(2, nav.getBadge(R.id.ordersOnAirFragment).getNumber());
        assertEquals(1, nav.getBadge(R.id.ordersOnTimeFragment).getNumber());

        // tap climbs from the matching text to its list row and clicks it through the AdapterView,
        // which opens the order's details.
        app.tap(app.activity.findViewById(R.id.orders_nav_host_container), "Khreshchatyk St, 22");
        Dialog details = app.dialog("OrderDetailsDialog");
        assertTrue(OrderJobs.texts(details).contains("Two suitcases"));
        // Details opened from the on-air list offer "Take" as the positive button, unlike the
        // view-only details from the menu.
        assertEquals("Take", ((AlertDialog) details).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        details.dismiss();

        // Switches lists through the bottom navigation and runs the host so the on-time list is
        // drawn before it is tapped.
        nav.setSelectedItemId(R.id.ordersOnTimeFragment);
        app.host.run(500);
        app.tap(app.activity.findViewById(R.id.orders_nav_host_container), "Vokzalna Sq, 1");
        ((AlertDialog) app.dialog("OrderDetailsDialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Booking sends the preliminary order's token, tok2001.
        assertEquals("tok2001", app.request("bookPreliminary").path("params").path("acceptToken").asText());
        // Once booked, the driver's own orders badge reaches 2.
        assertTrue(app.host.runUntil(() -> nav.getBadge(R.id.myOrdersFragment).getNumber() == 2, 10000));
        assertTrue(app.screen().contains("No orders")); // the preliminary list is empty now

        nav.setSelectedItemId(R.id.myOrdersFragment);
        app.host.run(500);
        // The driver's own orders list shows the booked order's serve time.
        assertTrue(app.screen().contains("2030-01-15 08:00"));
        assertFalse(app.screen().contains("No orders"));
    }
}
