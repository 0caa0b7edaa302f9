/*
 * Logs in, then pushes balance packets that place the balance just below and then exactly at the
 * minimum, and watches the go-online button follow. It then clicks the button and checks the
 * result in four places: the server's request list, the title, the status icon in the action bar
 * and the drawer items.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Go online from the driver tab; below the minimal permitted balance the button stays disabled. */
@RunWith(RobolectricTestRunner.class)
public class GoOnlineJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void goOnlineTurnsTheDriverFreeOnlyAtOrAboveTheMinimalBalance() {
        DriverScreen screen = new DriverScreen().start();
        screen.loginAndWait(standIn);
        assertTrue(screen.activity.findViewById(R.id.bt_go_online).isEnabled());

        // One cent below the -100.00 minimum disables the button, and exactly -100.00 enables it
        // again, so a balance equal to the minimum is enough.
        standIn.server.push(balance("-100.01"));
        screen.until(() -> !screen.activity.findViewById(R.id.bt_go_online).isEnabled());
        standIn.server.push(balance("-100.00"));
        screen.until(() -> screen.activity.findViewById(R.id.bt_go_online).isEnabled());

        screen.click(R.id.bt_go_online);
        // The title joins the callsign and the status; 101 is the callsign of the demo login.
        screen.until(() -> "101: Free".equals(screen.title()));
        assertTrue(standIn.server.requestNames().contains("toOnline"));
        ImageView icon = screen.activity.getSupportActionBar().getCustomView().findViewById(R.id.iv_status_icon);
        // The shadow drawable reports which resource the icon was loaded from, which lets the test
        // identify the free-status icon.
        assertEquals(R.drawable.ic_driver_status_free, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Going online changes the drawer: the filters item appears and the login item is gone.
        assertTrue(screen.drawer().contains("menu_filters"));
        assertFalse(screen.drawer().contains("menu_login"));
    }

    /** A balance packet as the server pushes it, with the stand-in's minimum of -100.00. */
    private static String balance(String amount) {
        // Only bl varies between calls; the other fields stay fixed, so each packet changes
        // nothing but the balance.
        return "{\"db\":{\"bl\":\"" + amount + "\",\"coc\":\"10\",\"mpb\":\"-100.00\",\"eoc\":\"2\",\"bh\":[]}}";
    }
}
