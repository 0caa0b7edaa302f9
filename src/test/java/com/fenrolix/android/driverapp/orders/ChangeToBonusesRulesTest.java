/*
 * Checks the change-to-bonuses rule at completion for order 1001. `OrderJobs` takes the order and
 * moves it through statuses 7 and 19. The test types client cash, then compares the computed
 * change, the cash field's error and the complete button. After a push that updates order 1001,
 * the cash block disappears, and `completeOrder` is sent without "changeToBonuses".
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client's cash at completion: the change to bonuses and its limit (the order's max cash change). */
@RunWith(RobolectricTestRunner.class)
public class ChangeToBonusesRulesTest {
    /**
     * The rule gives the test its own server, through which `OrderJobs` pushes messages.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void changeToBonusesLimits() {
        OrderJobs app = new OrderJobs(standIn);
        app.take(1001); // cash, price 120, max change 50
        // Status 7, then status 19, each through its button, which brings up the cash fields.
        app.toStatus(R.id.driver_button_executing_order_to_driving_status, 7);
        app.toStatus(R.id.driver_button_executing_order_finish_ride, 19);
        EditText cash = app.activity.findViewById(R.id.et_client_cash);
        // Trace with price 120 and a limit of 50: 170 gives a change of 50.00, at the limit.
        // 170.01 gives 50.01, which is over it, and the error names 170.00, that is 120 + 50. Cash
        // of 100 is below the price and gives a change of 0.
        String[][] cases = { // cash, change, error
            {"100", "0", null}, {"170", "50.00", null}, {"170.01", "50.01", "170.00"}, {"", "", null}, {".", "", null}};
        for (String[] c : cases) {
            cash.setText(c[0]);
            assertEquals(c[0], c[1], app.text(R.id.et_client_change_to_bonuses));
            // An error is present exactly when the case expects one.
            assertEquals(c[0], c[2] == null, cash.getError() == null);
            assertTrue(c[0], c[2] == null || cash.getError().toString().contains(c[2]));
            // The complete button is enabled exactly when the cash has no error.
            assertEquals(c[0], c[2] == null, app.activity.findViewById(R.id.driver_button_executing_order_complete).isEnabled());
        }
        // The last case typed "." and left the field empty.
        assertEquals("", cash.getText().toString()); // a lone "." is cleared

        // 150 is typed before the push, so the field holds a value when the block goes away.
        cash.setText("150");
        // Pushes the driver and order 1001 again, with "op" of "125.00" and an empty "oex" object.
        app.push("{\"dr\": {\"id\": 77, \"drv\": " + System.currentTimeMillis() * 10 + ", \"dcs\": \"101\", \"ds\": 3, \"daft\": \"NONE\"}, "
                + "\"eo\": {\"id\": 1001, \"otp\": 1, \"os\": 19, \"opm\": 1, \"of\": \"Khreshchatyk St, 22\", \"op\": \"125.00\", \"oex\": {}}}");
        assertTrue(app.host.runUntil(() -> !app.shows(R.id.driver_executing_order_cash_payment_block), 5000)); // no max change: no block
        app.click(R.id.driver_button_executing_order_complete);
        // Completes through the status dialog by tapping its "Done" entry.
        app.tap(app.dialog("SelectOrderCompletionStatusDialog").getWindow().getDecorView(), "Done");
        // The completion request carries no "changeToBonuses" field at all.
        assertFalse(app.request("completeOrder").path("params").has("changeToBonuses"));
    }
}
