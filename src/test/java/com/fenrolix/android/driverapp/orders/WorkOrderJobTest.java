/*
 * Works two orders from the driver tab against the StandIn server. On order 3001 the driver
 * reports lateness and idle time and opens Google Maps navigation. The driver then moves through
 * waiting and driving, enters the route distance required before finishing, and completes with
 * "Done". Order 1002 is paid by card, so after finishing the complete button appears only once the
 * card payment has been requested. Each step checks the request sent or the buttons and texts the
 * tab shows.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the driver works the executing order from the driver tab, status by status. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderJobTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void lateExtrasNavigationStatusesRouteDistanceAndCardPayment() {
        OrderJobs app = new OrderJobs(standIn);
        app.take(3001); // manually metered (type 2)
        // Right after taking the order, at status 4, the late button is shown, as in
        // OrderButtonsRulesTest.
        assertTrue(app.shows(R.id.driver_button_executing_order_late));
        app.click(R.id.driver_button_executing_order_late);
        // The late dialog takes minutes, and 7 goes out as the time of submitLateTime.
        app.enter("DriverLateDialog", "7");
        assertEquals("7", app.request("submitLateTime").path("params").path("time").asText());
        // The status text changes only after the server's answer is applied, so the test polls for
        // it.
        assertTrue(app.host.runUntil(() -> app.text(R.id.tv_order_execution_status).equals("Driver late"), 5000));

        app.click(R.id.bt_extras);
        // Before anything is entered the idle row reads 0 min; tapping it opens the idle input.
        app.tap(app.dialog("ExtrasDialog").getWindow().getDecorView(), "Idle time: 0 min");
        app.enter("EnterIdleTimeDialog", "5");
        assertEquals("5", app.request("submitIdle").path("params").path("idle").asText());

        app.click(R.id.bt_navigation);
        app.tap(app.dialog("NavigationSelectorDialog").getWindow().getDecorView(), "Google Maps");
        Intent navigation = shadowOf(app.activity).getNextStartedActivity();
        // Only the prefix is fixed: a Google Maps directions URL whose destination latitude starts
        // with 50.437.
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("https://www.google.com/maps/dir/?api=1&destination=50.437"));

        // Waiting is status 5 and driving with the client is status 7, the same codes as in the
        // button rules.
        app.toStatus(R.id.driver_button_executing_order_to_waiting_status, 5);
        app.toStatus(R.id.driver_button_executing_order_to_driving_status, 7);
        // This order is manually metered, so at status 7 the distance button is shown and the
        // finish button is not until a distance is entered.
        assertTrue(app.shows(R.id.driver_button_executing_order_enter_route_distance));
        assertFalse(app.shows(R.id.driver_button_executing_order_finish_ride));
        app.click(R.id.driver_button_executing_order_enter_route_distance);
        app.enter("EnterRouteDistanceDialog", "12.5");
        // The finish button appears only once the entered distance is back in the order.
        assertTrue(app.host.runUntil(() -> app.shows(R.id.driver_button_executing_order_finish_ride), 5000));
        // Finishing moves the order to status 19, where the complete button leads to the
        // completion statuses.
        app.toStatus(R.id.driver_button_executing_order_finish_ride, 19);
        app.click(R.id.driver_button_executing_order_complete);
        app.tap(app.dialog("SelectOrderCompletionStatusDialog").getWindow().getDecorView(), "Done");
        // The driver must be free again before the second order is taken.
        assertTrue(app.host.runUntil(() -> Model.getInstance().getDriver().isFree(), 10000));

        app.take(1002); // paid by card
        // This order skips waiting, since the driving button is already shown at status 4.
        app.toStatus(R.id.driver_button_executing_order_to_driving_status, 7);
        app.toStatus(R.id.driver_button_executing_order_finish_ride, 19);
        // At status 19 with an unpaid card, the card button is shown in place of complete.
        assertTrue(app.shows(R.id.driver_button_request_card_payment));
        assertFalse(app.shows(R.id.driver_button_executing_order_complete));
        assertEquals("Card (not paid)", app.text(R.id.tv_order_payment_type));
        app.click(R.id.driver_button_request_card_payment);
        // Requesting the card payment makes complete available and turns the payment text from not
        // paid to paid.
        assertTrue(app.host.runUntil(() -> app.shows(R.id.driver_button_executing_order_complete), 5000));
        assertEquals("Card (paid)", app.text(R.id.tv_order_payment_type));
    }
}
