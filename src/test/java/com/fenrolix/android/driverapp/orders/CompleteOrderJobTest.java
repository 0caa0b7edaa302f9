/*
 * Completes order 1001 step by step against `StandIn`. Adding an extra sends `submitOrderExtras`
 * and raises the full price to 150.00. The cash field then starts at that price, and the
 * change-to-bonuses limit sets the largest cash allowed. Tolls go out in a second
 * `submitOrderExtras`. The completion status dialog sends `completeOrder`, after which the driver
 * is free and the order block closes.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the driver completes the order: extras, client cash with change to bonuses, tolls, completion status. */
@RunWith(RobolectricTestRunner.class)
public class CompleteOrderJobTest {
    /**
     * The rule gives the test its own server, through which `OrderJobs` reads the requests.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void completesWithChangeToBonusesAndTolls() {
        OrderJobs app = new OrderJobs(standIn);
        app.take(1001); // cash, at most 50 change to bonuses, "Pet" (+20) already selected
        app.click(R.id.bt_extras);
        // Taps the entry by its shown text inside the extras dialog's window.
        app.tap(app.dialog("ExtrasDialog").getWindow().getDecorView(), "+30 Child seat");
        app.ok("ExtrasDialog");
        // Both extras go out as selected: the one already chosen and the one just tapped.
        assertEquals("[{\"ocei\":1,\"oces\":true},{\"ocei\":2,\"oces\":true}]", app.request("submitOrderExtras").path("params").path("extras").toString());
        // Waits for the full price to show 150.00 with the added extra.
        assertTrue(app.host.runUntil(() -> app.text(R.id.tv_price_full).startsWith("150.00"), 5000));

        app.toStatus(R.id.driver_button_executing_order_to_driving_status, 7);
        app.toStatus(R.id.driver_button_executing_order_finish_ride, 19);
        EditText cash = app.activity.findViewById(R.id.et_client_cash);
        // The cash field starts at the full price.
        assertEquals("150.00", cash.getText().toString());
        cash.setText("210");
        // The change is cash minus price: 210 − 150 = 60.00, which is over the limit of 50. The
        // button is therefore disabled and the error names 200, that is 150 + 50.
        assertEquals("60.00", app.text(R.id.et_client_change_to_bonuses));
        assertFalse(app.activity.findViewById(R.id.driver_button_executing_order_complete).isEnabled());
        assertTrue(cash.getError().toString().contains("200"));
        // At 200 the change is exactly 50.00, so the error clears.
        cash.setText("200");
        assertNull(cash.getError());

        ((EditText) app.activity.findViewById(R.id.et_client_tolls)).setText("15");
        app.click(R.id.bt_submit_tolls);
        // The toll goes out as the typed "15".
        assertEquals("15", app.request("submitOrderExtras").path("params").path("toll").asText());

        app.click(R.id.driver_button_executing_order_complete);
        app.tap(app.dialog("SelectOrderCompletionStatusDialog").getWindow().getDecorView(), "Done");
        JsonNode completed = app.request("completeOrder").path("params");
        // Order id, completion status and change are joined so that one assertion checks all
        // three: 200 − 150 gives "50.00".
        assertEquals("1001 1 50.00", completed.path("orderId").asText() + " " + completed.path("completionStatusId").asText()
                + " " + completed.path("changeToBonuses").asText());
        // Waits up to 10000 for the driver to be free after completion.
        assertTrue(app.host.runUntil(() -> Model.getInstance().getDriver().isFree(), 10000));
        assertNull(Model.getInstance().getExecutingOrder());
        assertFalse(app.shows(R.id.driver_executing_order_block));
    }
}
