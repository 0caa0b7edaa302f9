/*
 * Logs in and goes online, then uses Exit twice. With the driver status set to busy, Exit must
 * only show a toast, keep the app open and send no logout. With status 2, Exit must send logout,
 * finish the activity and leave the model uninitialised.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Exit sends logout and closes the app; a busy driver only gets the busy toast. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void exitLogsOutAndClosesButNotWhileBusy() {
        DriverScreen screen = new DriverScreen().start();
        screen.loginAndWait(standIn);
        screen.click(R.id.bt_go_online);
        // Going online first makes the later status changes start from a free driver.
        screen.until(() -> "101: Free".equals(screen.title()));

        Model.getInstance().getDriver().setStatus(3); // busy, as with an order assigned
        screen.menu(R.id.menu_exit);
        // The refusal happens inside the app: no logout request is sent and the activity stays
        // open.
        assertEquals("A busy driver cannot log out", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.isFinishing());
        assertFalse(standIn.server.requestNames().contains("logout"));

        // Setting status 2 lifts the block, so the second Exit goes ahead.
        Model.getInstance().getDriver().setStatus(2);
        screen.menu(R.id.menu_exit);
        screen.until(() -> screen.activity.isFinishing());
        assertTrue(standIn.server.requestNames().contains("logout"));
        // The server's record of the driver's status is checked after the logout.
        assertEquals(1, standIn.server.driverStatus());
        // After exit the model must be uninitialised, not just logged out.
        assertFalse(Model.isInitialized());
    }
}
