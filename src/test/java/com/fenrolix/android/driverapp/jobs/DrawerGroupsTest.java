/*
 * Tests the drawer's groups without a server. It sets the status and sector on the model's driver
 * directly, opens the drawer through DriverScreen and cuts its visible items down to a fixed probe
 * list. Each assertion pairs one status and sector with the probes expected. The last two
 * assertions first set an executing order without a client phone and then add one.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;

import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.Sector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The drawer's groups per driver status (MainActivity.updateNavigationDrawerMenu), read when the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerGroupsTest {

    /**
     * Only these entry names are compared, so other drawer items can appear or disappear without
     * affecting the assertions.
     */
    private static final List<String> PROBES = Arrays.asList("menu_login", "menu_filters", "menu_filter_home",
            "menu_leave_sector", "menu_down_in_queue", "menu_order_details", "menu_call_to_client", "menu_exit");

    @Test
    public void groupsPerStatusSectorItemsOnlyInASectorCallClientOnlyWithAPhone() {
        DriverScreen screen = new DriverScreen().start();
        Driver driver = Model.getInstance().getDriver();
        assertEquals("[menu_login, menu_exit]", probe(screen, driver, 0, null));
        assertEquals("[menu_login, menu_exit]", probe(screen, driver, 1, null));
        assertEquals("[menu_filters, menu_filter_home, menu_exit]", probe(screen, driver, 2, null));
        // A non-null sector is what adds menu_leave_sector and menu_down_in_queue, at statuses 2
        // and 6 below.
        Sector center = new Sector(1, "Center", "", 1, null, null);
        assertEquals("[menu_filters, menu_filter_home, menu_leave_sector, menu_down_in_queue, menu_exit]", probe(screen, driver, 2, center));
        assertEquals("[menu_filters, menu_exit]", probe(screen, driver, 5, null));
        assertEquals("[menu_filters, menu_leave_sector, menu_down_in_queue, menu_exit]", probe(screen, driver, 6, center));

        Order order = new Order();
        // The order stays set on the model for the rest of the test.
        Model.getInstance().setExecutingOrder(order);
        assertEquals("[menu_filters, menu_order_details, menu_exit]", probe(screen, driver, 3, null));
        // This changes the same object that was set as the executing order, so the next probe sees
        // the phone without setting the order again.
        order.setClientPhone("+380501234567");
        assertEquals("[menu_filters, menu_order_details, menu_call_to_client, menu_exit]", probe(screen, driver, 3, null));
    }

    /**
     * Sets status and sector on the shared driver, so a probe does not depend on the earlier ones.
     * retainAll keeps the drawer's own order: a drawer of [menu_login, menu_about, menu_exit]
     * gives "[menu_login, menu_exit]".
     */
    private static String probe(DriverScreen screen, Driver driver, int status, Sector sector) {
        driver.setStatus(status);
        driver.setSector(sector);
        List<String> shown = screen.drawer();
        shown.retainAll(PROBES);
        return shown.toString();
    }
}
