/*
 * Drives the menu of a logged-in app that has an executing order. The order-details dialog must
 * show the status text and the pickup address, with its positive button not visible. The
 * order-statistics dialog must request page 0, ask for pageNumber 1 on its positive button, and
 * show page 1 again on its neutral button.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the drawer shows the executing order's details and pages through the order statistics. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsAndStatJobTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void orderDetailsAndOrderStatPages() {
        OrderJobs app = new OrderJobs(standIn);
        app.take(1001);
        shadowOf(app.activity).clickMenuItem(R.id.menu_order_details);
        AlertDialog details = (AlertDialog) app.dialog("OrderDetailsDialog");
        assertTrue(OrderJobs.texts(details).contains("Driving to client"));
        assertTrue(OrderJobs.texts(details).contains("Khreshchatyk St, 22"));
        assertFalse(details.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE); // view only
        details.dismiss();

        shadowOf(app.activity).clickMenuItem(R.id.menu_order_stat);
        // Requests count pages from 0 while the dialog title counts from 1: pageNumber "0" is
        // shown as "Completed orders, page 1".
        assertEquals("0", app.request("getOrderStat").path("params").path("pageNumber").asText());
        Dialog page1 = app.dialog("OrderStatDialog");
        assertTrue(OrderJobs.texts(page1).contains("Completed orders, page 1"));
        assertTrue(OrderJobs.texts(page1).contains("1. From: Khreshchatyk St, 1"));
        // As the assertions below show, the positive button asks for pageNumber 1, which comes
        // back without completed orders.
        app.ok("OrderStatDialog");
        // shownDialog is queried again on each poll, so the content shown under the tag after the
        // new page arrives is what gets checked.
        assertTrue(app.host.runUntil(() -> app.shownDialog("OrderStatDialog") != null
                && OrderJobs.texts(app.shownDialog("OrderStatDialog")).contains("No completed orders on this page."), 10000));
        // Reads the newest getOrderStat request, the one the positive button sent.
        assertEquals("1", app.last("getOrderStat").path("params").path("pageNumber").asText());
        ((AlertDialog) app.dialog("OrderStatDialog")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After the neutral button, the dialog shows the "page 1" text again.
        assertTrue(app.host.runUntil(() -> app.shownDialog("OrderStatDialog") != null
                && OrderJobs.texts(app.shownDialog("OrderStatDialog")).contains("page 1"), 10000));
    }
}
