/*
 * Brings an online driver to the front of MainActivity and has the server push raw JSON packets
 * one at a time. Each packet's visible result is checked before the next is sent: an info dialog
 * with a sound, a toast, a confirmation that joins a sector queue, a progress dialog shown and
 * removed, a forced location send, and a payment change on an accepted order. NoticeJobs helpers
 * find dialogs by fragment tag. Every wait is capped at 5000 ms. All steps share one activity and
 * one server state, so their order matters.
 */
package com.fenrolix.android.driverapp.jobs;

import static com.fenrolix.android.driverapp.jobs.NoticeJobs.close;
import static com.fenrolix.android.driverapp.jobs.NoticeJobs.dialog;
import static com.fenrolix.android.driverapp.jobs.NoticeJobs.lastSound;
import static com.fenrolix.android.driverapp.jobs.NoticeJobs.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.util.ActionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: server notices while the app is in front (MainActivity.processNotification), pushed by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundNoticesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void pushedNoticesShowTheirDialogsToastsAndSounds() {
        Host host = new Host().grantPermissions();
        // onlineDriver returns an activity already logged in and online, so the pushes reach the
        // foreground handler.
        MainActivity activity = NoticeJobs.onlineDriver(host, standIn);

        standIn.server.push("{\"mg\":{\"ty\":1,\"te\":\"Road works on Main St\"}}");
        // dialog returns the shown text of the dialog fragment with that tag, or null while no
        // such fragment is shown.
        assertTrue(host.runUntil(() -> dialog(activity, "InfoDialog") != null, 5000));
        assertTrue(dialog(activity, "InfoDialog").contains("Road works on Main St"));
        assertEquals("beep", lastSound());
        // Closing it matters because the payment change at the end opens another InfoDialog, and a
        // leftover one would end that wait too early.
        close(activity, "InfoDialog", host);

        standIn.server.push("{\"mg\":{\"ty\":11,\"te\":\"Shift ends in one hour\"}}");
        // A packet of this type appears as a toast rather than a dialog, so the wait reads
        // Robolectric's latest toast.
        assertTrue(host.runUntil(() -> "Shift ends in one hour".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // assigning to a sector by GPS: the driver confirms, the app joins the sector's queue
        standIn.server.push("{\"cnf\":{\"ty\":1,\"csn\":\"Center\",\"csi\":1}}");
        assertTrue(host.runUntil(() -> dialog(activity, "ConfirmationDialog") != null, 5000));
        assertTrue(dialog(activity, "ConfirmationDialog").contains("Center"));
        // The fragment is looked up again by tag to reach its AlertDialog and press OK as the
        // driver would.
        DialogFragment confirmation = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        ((AlertDialog) confirmation.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server state records the sector the driver joined; the id it waits for is the same
        // number sent in the confirmation packet.
        assertTrue(host.runUntil(() -> standIn.server.state().path("dr").path("dsc").path("id").asInt() == 1, 5000));

        standIn.server.push("{\"aip\":{\"ty\":1,\"do\":false}}");
        // The two packets differ only in the do flag: false brings up the progress dialog and true
        // removes it, which the null wait proves.
        assertTrue(host.runUntil(() -> dialog(activity, "ActionInProgressDialog") != null, 5000));
        standIn.server.push("{\"aip\":{\"ty\":1,\"do\":true}}");
        assertTrue(host.runUntil(() -> dialog(activity, "ActionInProgressDialog") == null, 5000));

        // The count is taken before the push, so the wait can tell a new send from earlier ones.
        int sent = requests(standIn, "sendCurrentLocation");
        standIn.server.push("{\"rcl\":true}");
        assertTrue(host.runUntil(() -> requests(standIn, "sendCurrentLocation") > sent, 5000));

        // the dispatcher changes the payment type of the driver's order
        ActionHelper.requestOrders(activity, null);
        // The orders on air start empty, so the list is requested and awaited before the first
        // order is accepted.
        assertTrue(host.runUntil(() -> !Model.getInstance().getOrdersOnAir().isEmpty(), 5000));
        ActionHelper.requestAcceptOrder(new OrderProposal(Model.getInstance().getOrdersOnAir().get(0), 1), activity, null);
        assertTrue(host.runUntil(() -> Model.getInstance().getExecutingOrder() != null, 5000));
        standIn.server.command("payment 2");
        // With an order being executed, the server's payment command shows an InfoDialog that
        // names the change.
        assertTrue(host.runUntil(() -> dialog(activity, "InfoDialog") != null, 5000));
        assertTrue(dialog(activity, "InfoDialog").contains("payment type of your order has changed"));
    }
}
