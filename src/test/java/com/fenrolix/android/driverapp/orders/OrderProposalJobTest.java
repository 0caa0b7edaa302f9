/*
 * Walks three server-pushed flows in one session. A type-1 proposal is declined. A type-2 proposal
 * is accepted with a picked serve time, which makes the driver busy. A pushed "ppo" list of
 * preliminary orders is confirmed, which sends acceptPreliminary with that order's token. Each
 * step asserts both the dialog the app shows and the request the StandIn server received.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: proposals pushed by the server are shown, declined or accepted (with a serve time); a preliminary order is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class OrderProposalJobTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void proposalsAreDeclinedOrAcceptedAndPreliminaryOrdersConfirmed() {
        OrderJobs app = new OrderJobs(standIn);
        app.push("propose 1002 1");
        Dialog hard = app.dialog("OrderProposalDialog");
        // Showing the proposal makes the app report it, naming the order id.
        assertEquals("1002", app.request("informOrderProposalShown").path("params").path("orderId").asText());
        // The accept label ends with a number from 50 to 59 in parentheses, for example "Accept
        // (58)".
        assertTrue(((TextView) hard.findViewById(R.id.positive_button)).getText().toString().matches("Accept \\(5\\d\\)"));
        hard.findViewById(R.id.negative_button).performClick();
        JsonNode rejected = app.request("rejectOrder").path("params");
        // The three params are joined with spaces: the order id, BEST as the type sent for this
        // type-1 proposal, and the token "tok" followed by the id.
        assertEquals("1002 BEST tok1002", rejected.path("orderId").asText() + " " + rejected.path("orderProposalType").asText()
                + " " + rejected.path("acceptToken").asText());

        app.push("propose 1001 2");
        // The type-2 proposal is found under the tag OrderProposalDialog1.
        Dialog soft = app.dialog("OrderProposalDialog1");
        String shown = OrderJobs.texts(soft);
        // Each string only has to appear somewhere in the dialog's visible text, in any order.
        for (String s : new String[] {"120.00", "UAH", "3.1", "Khreshchatyk St, 22", "Vokzalna Sq, 1", "Two suitcases", "Olena", "12", "Child seat", "Pet", "Accept"}) {
            assertTrue(s, shown.contains(s));
        }
        soft.findViewById(R.id.positive_button).performClick();
        // Accepting this type first asks for a serve time, and "15 min" is among the choices
        // offered.
        Dialog serveTime = app.dialog("SelectServeTimeDialog");
        assertTrue(OrderJobs.texts(serveTime).contains("15 min"));
        // tap climbs from the "10 min" text to its list row and clicks it, which sends acceptOrder
        // with time 10 and type PROPOSED as asserted next.
        app.tap(serveTime.getWindow().getDecorView(), "10 min");
        assertEquals("10 PROPOSED", app.request("acceptOrder").path("params").path("time").asText() + " "
                + app.last("acceptOrder").path("params").path("orderProposalType").asText());
        // Acceptance turns the driver busy and makes the screen show the order as driving to the
        // client.
        assertTrue(app.host.runUntil(() -> Model.getInstance().getDriver().isBusy(), 10000));
        assertTrue(app.host.runUntil(() -> app.screen().contains("Driving to client"), 5000));

        // The pushed "ppo" list holds one order whose token is tok3001, and the app answers it
        // with a confirmation dialog.
        app.push("{\"ppo\": [{\"id\": 3001, \"otp\": 2, \"os\": 12, \"oat\": \"tok3001\", \"of\": \"Saksahanskoho St, 40\", \"ost\": \"2030-01-15 18:00\"}]}");
        Dialog confirmation = app.dialog("PreliminaryOrderConfirmationDialog");
        assertTrue(OrderJobs.texts(confirmation).contains("Saksahanskoho St, 40"));
        ((AlertDialog) confirmation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the order's own token, the "oat" value of the pushed order.
        assertEquals("tok3001", app.request("acceptPreliminary").path("params").path("acceptToken").asText());
    }
}
