/*
 * Checks which notices, broadcast while the app runs in the background with no activity, become
 * system notifications. CheckAliveService is started first to hold the notice receiver, and
 * notices are sent with NoticeJobs.broadcast. The Host is stepped after each batch so that they
 * are handled, and the test reads host.systemNotifications() and the last sound played. Ungrouped
 * notifications take ids from 1000 in posting order, while each grouped kind keeps a fixed id.
 * Tapping a notification is imitated by sending its content intent, and the activity start that
 * follows is inspected.
 */
package com.fenrolix.android.driverapp.jobs;

import static com.fenrolix.android.driverapp.jobs.NoticeJobs.broadcast;
import static com.fenrolix.android.driverapp.jobs.NoticeJobs.lastSound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.comm.communication.CheckAliveService;
import com.fenrolix.android.driverapp.comm.notifications.ErrorNotification;
import com.fenrolix.android.driverapp.comm.notifications.ExecutingOrderChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.InfoNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewOrderOnAirNotification;
import com.fenrolix.android.driverapp.comm.notifications.NewPreliminaryOrderNotification;
import com.fenrolix.android.driverapp.comm.notifications.OrderProposalNotification;
import com.fenrolix.android.driverapp.comm.notifications.SectorQueuePositionChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.WarningNotification;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.util.ServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the app in the background: which notice posts which system notification, grouped how, opening what. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotificationRulesTest {

    /**
     * The application context is used to start the service, to reach NotificationManager and to
     * read started activities.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The Host grants the app's permissions up front, so that posting notifications is not
     * blocked.
     */
    private final Host host = new Host().grantPermissions();

    @Test
    public void noticesBecomeSystemNotificationsGroupedByKind() throws Exception {
        // connected, without the activity: CheckAliveService holds the notice receiver
        ServiceHelper.startService(app, new Intent(app, CheckAliveService.class)
                .setAction("com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_START"));
        // Lets the service start and register before anything is broadcast.
        host.step(100);
        // Version 20 is what the InfoNotification for version 19 is compared with below; that one
        // posts nothing.
        Model.getInstance().getDriver().setVersion(20);

        // Three orders on air post one grouped notification with id 1 that counts them: "New
        // orders on air: 3".
        for (String from : new String[] {"Shevchenka Blvd, 5", "Lesi Ukrainky Blvd, 7", "Sahaidachnoho St, 10"}) {
            broadcast(new NewOrderOnAirNotification(order(from), 0));
        }
        // Position 2 in Center becomes id 2, "Position in sector Center: 2".
        broadcast(new SectorQueuePositionChangedNotification(new Sector(1, "Center", "", 3, null, null), 2, 0));
        broadcast(new NewPreliminaryOrderNotification(order("Airport"), 0));
        broadcast(new ExecutingOrderChangedNotification(2, 0)); // not a payment type change: none
        // Change type 1 is the payment type change, posted as id 4.
        broadcast(new ExecutingOrderChangedNotification(1, 0));
        host.step(100);
        // After the first batch, the last sound played is the beep.
        assertEquals("beep", lastSound());
        broadcast(new InfoNotification("Old rules", 0, 19L)); // for an older version of the driver: none
        broadcast(new OrderProposalNotification(new OrderProposal(order("Station"), 4), 0)); // a type without one
        broadcast(new WarningNotification("The bridge is closed", 0));
        broadcast(new ErrorNotification("Order 5 cancelled", 0));
        // A proposal of type 1 posts "Assigned order" as id 1002, after the warning (1000) and the
        // error (1001), and plays imperative_order.
        broadcast(new OrderProposalNotification(new OrderProposal(order("Khreshchatyk St, 22"), 1), 0));
        host.step(100);
        assertEquals("imperative_order", lastSound());
        // Expected listing: the ungrouped notifications in posting order, the grouped ids 1 to 4,
        // and id 5 for the service's Connected notification.
        assertEquals("1000: Warning | The bridge is closed\n1001: Error | Order 5 cancelled\n"
                + "1002: Order proposal | Assigned order From: Khreshchatyk St, 22\n1: New orders on air | New orders on air: 3\n"
                + "2: Queue position changed | Position in sector Center: 2\n3: New preliminary order | null\n"
                + "4: Your order has changed | The payment type of your order has changed\n5: Driver | Connected\n",
                host.systemNotifications());

        // each ungrouped notification opens the app with its own notice; the grouped ones on their tab
        assertEquals("The bridge is closed", ((WarningNotification) opened(1000).getParcelableExtra("notification")).getText());
        // An ungrouped notification opens MainActivity carrying its own notice as the
        // "notification" extra.
        assertEquals("Order 5 cancelled", ((ErrorNotification) opened(1001).getParcelableExtra("notification")).getText());
        // The queue group (id 2) opens tab 0 and the on-air group (id 1) opens tab 1.
        assertEquals(0, opened(2).getIntExtra("targetTab", -1));
        assertEquals(1, opened(1).getIntExtra("targetTab", -1));

        // after a tap (or a swipe) the group counts again from one order
        broadcast(new NewOrderOnAirNotification(order("Volodymyrska St, 3"), 0));
        // Lets the new notice be handled after the tap on id 1 above.
        host.step(100);
        // The tap reset the count, so one new order gives the singular title and its own address.
        assertTrue(host.systemNotifications().contains("1: New order on air | From: Volodymyrska St, 3\n"));
    }

    /**
     * Builds a bare order whose id comes from the hash code of its address, with no counter
     * needed.
     */
    private static Order order(String from) {
        Order order = new Order();
        order.setId((long) from.hashCode());
        order.setFromAddress(from);
        return order;
    }

    /** Taps the system notification: the activity start it makes (for a grouped one, through the app's receiver). */
    private Intent opened(int id) throws PendingIntent.CanceledException {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Sends the notification's content intent as a tap would; getNotification returns null for
        // an id that was never posted.
        shadowOf(manager).getNotification(id).contentIntent.send();
        // Lets a grouped notification's broadcast reach the app's receiver before the activity
        // start is read.
        host.step(100);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Every tap must end in MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
