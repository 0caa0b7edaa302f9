/*
 * With the activity stopped in the background, two server notices and two new orders become system
 * notifications. Tapping the grouped new-order notification brings the activity back on the orders
 * tab, and both notices are then shown as dialogs.
 */
package com.fenrolix.android.driverapp.jobs;

import static com.fenrolix.android.driverapp.jobs.NoticeJobs.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.orders.OrdersHostFragment;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: server notices while the app is in the background become system notifications; a tap brings it back. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNoticesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void noticesAwayArePostedAndShownWhenTheDriverTapsBack() throws Exception {
        Host host = new Host().grantPermissions();
        MainActivity activity = NoticeJobs.onlineDriver(host, standIn);
        Host.toBackground(activity);

        standIn.server.push("{\"mg\":{\"ty\":1,\"te\":\"Road works on Main St\"}}");
        standIn.server.command("neworder Shevchenka Blvd, 5");
        standIn.server.command("neworder Lesi Ukrainky Blvd, 7");
        standIn.server.push("{\"mg\":{\"ty\":2,\"te\":\"The bridge is closed\"}}");
        // Waits for the last notice pushed, then compares the full listing in one assertion.
        assertTrue(host.runUntil(() -> host.systemNotifications().contains("The bridge is closed"), 5000));
        // Each line is id, title and text: the notices take 1000 and 1001, the two orders share id
        // 1 with a count of 2, and 5 is the connection status.
        assertEquals("1000: Information | Road works on Main St\n1001: Warning | The bridge is closed\n"
                + "1: New orders on air | New orders on air: 2\n5: Driver | Connected\n", host.systemNotifications());

        host.tapNotification(1, activity); // the grouped new orders: the app opens on the orders tab
        assertEquals(OrdersHostFragment.class, activity.getSelectedTabClass());
        assertTrue(dialog(activity, "InfoDialog").contains("Road works on Main St")); // must-see notices
        assertTrue(dialog(activity, "WarningDialog").contains("The bridge is closed"));
        // After the tap, only the connection status notification is still posted.
        assertEquals("5: Driver | Connected\n", host.systemNotifications());
    }
}
