package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.util.ActionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The drawer follows the driver's status as it changes on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void drawerGroupsFollowTheStatusAndTheSector() {
        DriverScreen screen = new DriverScreen().start();
        screen.loginAndWait(standIn);
        List<String> items = screen.drawer();
        assertTrue(items.contains("menu_login"));
        assertFalse(items.contains("menu_filters"));

        // Going online brings in the filter items, but without a sector the sector items stay
        // hidden.
        screen.click(R.id.bt_go_online);
        screen.until(() -> screen.drawer().contains("menu_filter_home"));
        assertFalse(screen.drawer().contains("menu_leave_sector"));
        assertFalse(screen.drawer().contains("menu_down_in_queue"));

        // The JSON goes to the app as it is written; its csn value is the name the test waits for
        // in the dialog.
        standIn.server.push("{\"cnf\":{\"ty\":1,\"csn\":\"Center\",\"csi\":1}}"); // the server offers a sector
        screen.until(() -> screen.topDialog() != null && screen.dialogs().toString().contains("Center"));
        // android.R.id.button1 is the positive button of an AlertDialog, so this accepts the
        // offered sector.
        screen.topDialog().findViewById(android.R.id.button1).performClick();
        screen.until(() -> screen.drawer().contains("menu_leave_sector"));
        assertTrue(screen.drawer().contains("menu_down_in_queue"));

        // Pausing through ActionHelper skips the title dialog. While paused, the sector items and
        // filters stay and the home filter goes.
        ActionHelper.pause(screen.activity, screen.activity.getSupportFragmentManager());
        screen.until(() -> "101: Paused".equals(screen.title()));
        items = screen.drawer();
        assertTrue(items.contains("menu_leave_sector") && items.contains("menu_filters"));
        assertFalse(items.contains("menu_filter_home"));

        ActionHelper.unpause(screen.activity, screen.activity.getSupportFragmentManager());
        screen.until(() -> "101: Free".equals(screen.title()));
        standIn.server.command("propose 1002 1");
        // The proposal dialog is recognised by the address it shows.
        screen.until(() -> screen.dialogs().toString().contains("Lesi Ukrainky Blvd, 5"));
        // This dialog has its own positive_button id, not android.R.id.button1.
        screen.topDialog().findViewById(R.id.positive_button).performClick();
        screen.until(() -> "101: Busy".equals(screen.title()));
        items = screen.drawer();
        assertTrue(items.contains("menu_order_details"));
        assertFalse(items.contains("menu_call_to_client")); // the stand-in's order has no client phone
        // While busy on an order, neither the sector items nor the home filter are shown.
        assertFalse(items.contains("menu_leave_sector") || items.contains("menu_filter_home"));
        assertEquals(3, standIn.server.driverStatus());
    }
}
