/*
 * Checks which drawer items and sector dialog buttons the driver is offered, with no server. The
 * tests set the Model's driver status, sector and executing order directly, then open the drawer
 * or a sector dialog and read what is visible. The drawer() helper closes the drawer and waits for
 * it to settle after each look, so that every check opens it from closed.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.SectorQueue;
import com.fenrolix.android.driverapp.util.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the sector and call jobs: which drawer items and sector dialog buttons the driver is offered. */
@RunWith(RobolectricTestRunner.class)
public class SectorRulesTest {

    /**
     * The sector that every sector details dialog in these tests shows. Its id of 1 matches the
     * sector queue's id below.
     */
    private static final Sector CENTER = new Sector(1, "Center", "Khreshchatyk St, 1", 2, null, null);
    private final Host host = new Host().grantPermissions();
    private MainActivity activity;

    @Before
    public void start() {
        Model.clearInstance(); // a Model of this test's app
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Callsign 101 lets the queue dialog find this driver in a queue list.
        Model.getInstance().getDriver().setCallsign("101");
    }

    @Test
    public void drawerOffersLeaveAndDownOnlyInASectorAndCallToClientOnlyWithAPhone() {
        com.fenrolix.android.driverapp.model.Driver driver = Model.getInstance().getDriver();
        driver.setStatus(2);
        // Status 2 with no sector: neither leave nor down in queue is offered.
        assertFalse(drawer(R.id.menu_leave_sector) || drawer(R.id.menu_down_in_queue));
        driver.setSector(CENTER);
        // With a sector, status 2 is offered both items.
        assertTrue(drawer(R.id.menu_leave_sector) && drawer(R.id.menu_down_in_queue));
        driver.setStatus(6);
        // Status 6 still offers leaving the sector.
        assertTrue(drawer(R.id.menu_leave_sector));
        driver.setSector(null);
        assertFalse(drawer(R.id.menu_leave_sector));

        driver.setStatus(3);
        Order order = new Order();
        Model.getInstance().setExecutingOrder(order);
        // Status 3 with an order that has no client phone: no call-to-client item and no leave
        // item.
        assertFalse(drawer(R.id.menu_call_to_client) || drawer(R.id.menu_leave_sector));
        // The phone is set on the order already in the Model. The drawer shows the call item at
        // its next opening, so it reads the order when it opens.
        order.setClientPhone("+380501112233");
        assertTrue(drawer(R.id.menu_call_to_client));
    }

    @Test
    public void sectorDialogsOfferJoinOrLeaveOnlyToAFreeOrHoldDriver() {
        com.fenrolix.android.driverapp.model.Driver driver = Model.getInstance().getDriver();
        driver.setStatus(2);
        // With no sector, the dialog for CENTER offers to join.
        assertEquals("Join sector", detailsButton());
        driver.setSector(CENTER);
        // The driver's sector is CENTER, so the dialog for CENTER offers to leave.
        assertEquals("Leave sector", detailsButton());
        driver.setSector(new Sector(2, "Railway Station", "Vokzalna Sq, 1", 1, null, null));
        // The driver is in another sector (id 2): the dialog for CENTER offers to join, not leave.
        assertEquals("Join sector", detailsButton());
        driver.setStatus(5);
        // Status 5 is offered the button too.
        assertEquals("Join sector", detailsButton());
        driver.setStatus(3);
        // Statuses 3 and 6 get no join or leave button at all.
        assertEquals(View.GONE, buttonVisibility());
        driver.setStatus(6);
        assertEquals(View.GONE, buttonVisibility());

        // A Center queue (id 1) that holds 101, the driver's callsign, in second place.
        SectorQueue queue = new SectorQueue(1, "Center");
        queue.getDrivers().add("102");
        queue.getDrivers().add("101");
        driver.setStatus(2);
        driver.setSector(CENTER);
        DialogHelper.showSectorQueueDialog(queue, activity.getSupportFragmentManager());
        host.run(300);
        // In CENTER, the queue dialog offers to leave.
        assertEquals("Leave sector", ((AlertDialog) Driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        driver.setSector(null);
        DialogHelper.showSectorQueueDialog(queue, activity.getSupportFragmentManager());
        host.run(300);
        // The same queue with the driver out of any sector offers to join.
        assertEquals("Join sector", ((AlertDialog) Driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Fails unless the button is visible, then returns its label.
     */
    private String detailsButton() {
        assertEquals(View.VISIBLE, buttonVisibility());
        return ((AlertDialog) Driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    private int buttonVisibility() {
        // Shows a new details dialog each time, so it reflects the driver's state as last set.
        DialogHelper.showSectorDetailsDialog(CENTER, activity.getSupportFragmentManager());
        host.run(300);
        return ((AlertDialog) Driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility();
    }

    /**
     * Reports whether the drawer shows the item, then closes the drawer and waits until it is
     * fully closed. Without the wait, the next check could start while the drawer is still open or
     * closing.
     */
    private boolean drawer(int itemId) {
        boolean shown = Driver.drawerShows(activity, host, itemId);
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        layout.closeDrawer(GravityCompat.START);
        Driver.frames(activity, host, () -> !layout.isDrawerOpen(GravityCompat.START)); // closed and settled
        return shown;
    }
}
