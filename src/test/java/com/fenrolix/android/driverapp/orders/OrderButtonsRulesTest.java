/*
 * Checks which buttons the driver tab shows for the executing order as pushed packets change that
 * order. One order is taken once, and then each case pushes a packet with the driver and the
 * order. The visible buttons are written out in BUTTONS order and compared with the case's
 * expected names.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver tab's buttons for the executing order, per order status, type and card payment status (server pushes). */
@RunWith(RobolectricTestRunner.class)
public class OrderButtonsRulesTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own StandIn,
     * which OrderJobs logs in to and pushes packets through.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * BUTTONS and NAMES are parallel arrays: NAMES[i] is the word written for BUTTONS[i]. Both
     * must keep the same length and order, and that order fixes the word order of every expected
     * string.
     */
    private static final int[] BUTTONS = {R.id.driver_button_executing_order_late, R.id.driver_button_executing_order_to_waiting_status,
        R.id.driver_button_executing_order_to_driving_status, R.id.driver_button_executing_order_enter_route_distance,
        R.id.driver_button_executing_order_finish_ride, R.id.driver_button_executing_order_complete, R.id.driver_button_request_card_payment};
    private static final String[] NAMES = {"late", "waiting", "driving", "distance", "finish", "complete", "card"};

    @Test
    public void buttonsPerOrderStatus() {
        OrderJobs app = new OrderJobs(standIn);
        app.take(1001);
        // Each row pairs the keys added to the "eo" object with the button names expected to be
        // visible; a row lists only the keys that differ from the defaults in the push below.
        String[][] cases = {
            {"\"os\": 4", "late waiting driving"},
            {"\"os\": 5", "driving"},
            {"\"os\": 6", "waiting driving"},
            {"\"os\": 7", "finish"},
            {"\"os\": 7, \"otp\": 2", "distance"}, // manually metered, no distance yet
            {"\"os\": 7, \"otp\": 2, \"omd\": \"12.5\"", "finish"},
            {"\"os\": 19", "complete"},
            {"\"os\": 19, \"opm\": 3, \"ocps\": 2", "card"}, // card not paid yet
            {"\"os\": 19, \"opm\": 3, \"ocps\": 3", "complete"}};
        // version++ gives each case a higher "drv" than the case before, starting far above the
        // current time in milliseconds.
        long version = System.currentTimeMillis() * 10;
        for (String[] c : cases) {
            // the case's keys come last and win over the defaults (the stand-in keeps the last of a repeated key)
            app.push("{\"dr\": {\"id\": 77, \"drv\": " + version++ + ", \"dcs\": \"101\", \"ds\": 3, \"daft\": \"NONE\"}, \"eo\": {\"id\": 1001, "
                    + "\"otp\": 1, \"opm\": 1, \"of\": \"Khreshchatyk St, 22\", \"op\": \"120.00\", \"odv\": {\"pr\": true, \"pt\": true}, \"oex\": {}, " + c[0] + "}}");
            // Runs the host for 700 so the packet is handled and the buttons are updated before
            // they are read.
            app.host.run(700);
            StringBuilder shown = new StringBuilder();
            // Each visible button adds a space and its name, so os 4 builds " late waiting
            // driving", which trim turns into the expected "late waiting driving".
            for (int i = 0; i < BUTTONS.length; i++) {
                shown.append(app.shows(BUTTONS[i]) ? " " + NAMES[i] : "");
            }
            // The case's packet keys are the failure message, so a failure names the case that
            // broke.
            assertEquals(c[0], c[1], shown.toString().trim());
        }
    }
}
