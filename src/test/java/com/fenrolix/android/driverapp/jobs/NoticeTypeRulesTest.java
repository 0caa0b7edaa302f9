/*
 * Checks how the app handles each notification type while it is in front, with no server. A
 * Robolectric MainActivity is started and the driver's version is set to 20. Each notice is
 * broadcast the way the connection hands it on. The test checks which tagged dialog fragment shows
 * the text and which raw sound played, and closes each dialog before the next notice. The last
 * part covers notices that must show no dialog, and the one that shows a toast.
 */
package com.fenrolix.android.driverapp.jobs;

import static com.fenrolix.android.driverapp.jobs.NoticeJobs.broadcast;
import static com.fenrolix.android.driverapp.jobs.NoticeJobs.close;
import static com.fenrolix.android.driverapp.jobs.NoticeJobs.dialog;
import static com.fenrolix.android.driverapp.jobs.NoticeJobs.lastSound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.comm.notifications.DriverLateNotification;
import com.fenrolix.android.driverapp.comm.notifications.ErrorNotification;
import com.fenrolix.android.driverapp.comm.notifications.ExecutingOrderChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.InfoNotification;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.comm.notifications.OrderAssignedByAutoCaptureFilterNotification;
import com.fenrolix.android.driverapp.comm.notifications.ToastNotification;
import com.fenrolix.android.driverapp.comm.notifications.WarningNotification;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules of the app in front: which notice type shows which dialog or toast, with which sound. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTypeRulesTest {

    @Test
    public void eachNoticeTypeHasItsDialogOrToastAndSound() {
        Host host = new Host().grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(2500);
        // Info notices carry a version, and the driver's version of 20 decides which of them are
        // shown: 20 is shown, 19 is not.
        Model.getInstance().getDriver().setVersion(20);

        // Each row holds the notice, the tag of the dialog fragment it should open, a text the
        // dialog must contain, and the resource name of the sound it must play.
        Object[][] shown = {
                {new WarningNotification("Slow down", 0), "WarningDialog", "Slow down", "beep"},
                {new ErrorNotification("Order cancelled", 0), "ErrorDialog", "Order cancelled", "beep"},
                {new OrderAssignedByAutoCaptureFilterNotification("Order 7 is yours", 0), "InfoDialog", "Order 7 is yours", "imperative_order"},
                {new InfoNotification("New rules", 0, 20L), "InfoDialog", "New rules", "beep"}, // for this driver's version
                {new ExecutingOrderChangedNotification(1, 0), "InfoDialog", "payment type of your order has changed", "beep"},
                {new DriverLateNotification(1001L, 0), "DriverLateDialog", "Late for the client", "beep"}};
        for (Object[] notice : shown) {
            broadcast((Notification) notice[0]);
            // step(100) delivers the ordered broadcast and lets the dialog fragment commit.
            host.step(100);
            // dialog() returns null when no fragment with the tag is showing, so a missing dialog
            // fails here with a NullPointerException.
            assertTrue(notice[2].toString(), dialog(activity, (String) notice[1]).contains((String) notice[2]));
            assertEquals(notice[3], lastSound());
            // Three rows share the InfoDialog tag. Closing each dialog means the next row finds
            // the dialog its own notice opened.
            close(activity, (String) notice[1], host);
        }

        // Info notices whose version does not match the driver's are dropped.
        broadcast(new InfoNotification("Old rules", 0, 19L)); // for an older version of the driver: not shown
        // Change code 2 is not a payment-type change, so it shows nothing. Code 1 above does show
        // a dialog.
        broadcast(new ExecutingOrderChangedNotification(2, 0)); // not a payment type change: nothing
        broadcast(new ToastNotification("Shift ends soon", 0));
        host.step(100);
        // The earlier InfoDialogs were closed, so a showing InfoDialog here could only come from
        // the two notices just sent.
        assertNull(dialog(activity, "InfoDialog"));
        assertEquals("Shift ends soon", ShadowToast.getTextOfLatestToast());
    }
}
