package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: in a sector queue, the server's queue updates, down in queue, leave (driver tab and drawer). */
@RunWith(RobolectricTestRunner.class)
public class SectorQueueJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void queueUpdatesDownInQueueAndLeave() {
        Driver driver = new Driver(standIn).online();
        // A queue push names the sector id, then callsigns in queue order. The driver, 101, is
        // first of three in sector 1.
        driver.push("queue 1 101 102 105"); // the server places the driver first in Center
        assertEquals("You joined the sector Center", last(driver));
        // 101 moves to second place: a position toast and the queue_change sound.
        driver.push("queue 1 102 101 105");
        assertEquals("Position in queue: 2", last(driver));
        assertEquals(Driver.raw(R.raw.queue_change), driver.sound());
        // 102 is gone, so 101 is first again, with its own toast and the queue_first sound.
        driver.push("queue 1 101 105");
        assertEquals("You are first in the queue", last(driver));
        assertEquals(Driver.raw(R.raw.queue_first), driver.sound());

        driver.drawer(R.id.menu_down_in_queue);
        driver.request("downInQueue", 1);
        // The position after going down comes from the server's answer: 2.
        assertEquals(2, Model.getInstance().getDriver().getSectorPosition());
        assertTrue(driver.screen().contains("Position in queue: 2"));
        // Second of two is already last, so the server refuses.
        driver.drawer(R.id.menu_down_in_queue); // already last: the server refuses
        driver.request("downInQueue", 2);
        assertTrue(Driver.texts(Driver.dialog()).contains("The driver is already last in the queue"));
        driver.button(DialogInterface.BUTTON_POSITIVE);
        // The refused request leaves the position as it was.
        assertEquals(2, Model.getInstance().getDriver().getSectorPosition());

        driver.activity.findViewById(R.id.driver_button_sector_leave).performClick();
        driver.host.run(500);
        assertTrue(Driver.texts(Driver.dialog()).contains("Leave the sector queue?"));
        driver.button(DialogInterface.BUTTON_POSITIVE);
        driver.request("leaveSector", 1);
        assertNull(Model.getInstance().getDriver().getSector());

        // A new push puts the driver in sector 2 again, so the drawer has a sector to leave.
        driver.push("queue 2 103 101");
        driver.drawer(R.id.menu_leave_sector);
        assertTrue(Driver.texts(Driver.dialog()).contains("Leave the sector?"));
        driver.button(DialogInterface.BUTTON_POSITIVE);
        driver.request("leaveSector", 2);
        assertNull(Model.getInstance().getDriver().getSector());
    }

    /**
     * The latest toast is the one the most recent push caused.
     */
    private static String last(Driver driver) {
        return driver.toasts().get(driver.toasts().size() - 1);
    }
}
