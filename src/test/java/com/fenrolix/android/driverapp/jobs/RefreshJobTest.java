package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The refresh item sends the selected tab's request (MainActivity.refresh), offline only the driver tab's. */
@RunWith(RobolectricTestRunner.class)
public class RefreshJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void refreshSendsTheRequestOfTheSelectedTab() {
        DriverScreen screen = new DriverScreen().start();
        screen.loginAndWait(standIn);
        // Logged in but offline: the driver tab (0) asks only for the balance.
        assertEquals("[getBalance {}]", refresh(screen, 0).toString());
        // Offline, the sectors tab (2) sends nothing.
        assertEquals("[]", refresh(screen, 2).toString());

        screen.click(R.id.bt_go_online);
        // The title "101: Free" shows the driver is online.
        screen.until(() -> "101: Free".equals(screen.title()));
        assertEquals("[getStatus {\"additionalDataRequests\":\"reservedOrders\"}]", refresh(screen, 0).toString());
        assertEquals("[getData {\"requestedData\":\"ordersOnAir preliminaryOrders\"}]", refresh(screen, 1).toString());
        assertEquals("[sectors {}]", refresh(screen, 2).toString());
        assertTrue(Host.visibleTexts(screen.activity.findViewById(R.id.main_pager)).contains("Railway Station"));
        assertEquals("[getData {\"requestedData\":\"commonMessages noticeMessages personalMessages requestMessages\"}]",
                refresh(screen, 3).toString());
    }

    /** Selects the tab, taps Refresh and gives the requests it sent (location reports left out). */
    private List<String> refresh(DriverScreen screen, int tab) {
        ((TabLayout) screen.activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Runs after selecting the tab, so requests caused by the switch itself are sent before
        // the count is taken.
        screen.host.run(1500);
        // Requests up to this index are older and not counted.
        int before = standIn.server.requests().size();
        screen.menu(R.id.menu_refresh);
        screen.host.run(1500);
        List<String> sent = new ArrayList<>();
        for (ObjectNode r : standIn.server.requests().subList(before, standIn.server.requests().size())) {
            String name = r.path("request").asText();
            // Each entry is the request name, a space, then the params JSON, e.g. "getBalance {}".
            if (!name.startsWith("send")) sent.add(name + " " + r.path("params"));
        }
        return sent;
    }
}
