/*
 * Runs the app against a server whose first order on air uses the GPS taximeter, and follows
 * location reports through four situations. These are: fixes while the driver is free, a refresh
 * from the menu, a client being driven on order 1001, and location services being switched off.
 * Simulated fixes come from Host.location, time moves on through host.run, and each stage is
 * checked by counting or inspecting the server's recorded requests and state. The stages share one
 * activity and one server, so they run in order.
 */
package com.fenrolix.android.driverapp.jobs;

import static com.fenrolix.android.driverapp.jobs.NoticeJobs.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.util.ActionHelper;

import dispatchstub.DispatchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Job: LocationService reports the device's positions: while free, on refresh, while an order is driven, on provider changes. */
@RunWith(RobolectricTestRunner.class)
public class LocationReportingTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * JUnit creates a new instance for each test, so these fields are fresh for every run.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    private final Host host = new Host().grantPermissions();

    @Test
    public void positionsAreSentTrackedRoutedAndForced() throws Exception {
        // This must come before onlineDriver so the app logs in to the server that has the changed
        // data.
        useOrder1001WithGpsTaximeter();
        MainActivity activity = NoticeJobs.onlineDriver(host, standIn);

        int sent = requests(standIn, "sendCurrentLocation");
        // Up to four fixes are sent, each 0.002 degrees further north and 4000 ms apart; the loop
        // stops as soon as a new sendCurrentLocation is recorded.
        for (int i = 0; i < 4 && requests(standIn, "sendCurrentLocation") == sent; i++) {
            Host.location("gps", 50.4501 + i * 0.002, 30.5234, 10);
            host.run(4000);
        }
        assertTrue(requests(standIn, "sendCurrentLocation") > sent);
        assertEquals(1, requests(standIn, "sendLocationStat"));
        // Every fix in that loop had longitude 30.5234, so the server's stored position must show
        // it.
        assertEquals(30.5234, standIn.server.state().path("location").path("lng").asDouble(), 1e-4);

        int beforeRefresh = requests(standIn, "sendCurrentLocation");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh); // a forced send follows the refresh
        // The count before the refresh lets the wait detect one extra send within 2000 ms.
        assertTrue(host.runUntil(() -> requests(standIn, "sendCurrentLocation") > beforeRefresh, 2000));

        // the driver takes order 1001 (GPS taximeter) and drives the client: the route is sent
        ActionHelper.requestOrders(app, null);
        // The orders are requested and order 1001 is awaited before it can be accepted.
        assertTrue(host.runUntil(() -> order1001() != null, 5000));
        Order order = order1001();
        ActionHelper.requestAcceptOrder(new OrderProposal(order, 1), app, null);
        assertTrue(host.runUntil(() -> Model.getInstance().getExecutingOrder() != null, 5000));
        ActionHelper.toWaitingStatus(order, app, null);
        // A second passes between the waiting and the driving requests so they reach the server in
        // that order.
        host.run(1000);
        ActionHelper.toDrivingStatus(order, app, null);
        // The test waits until the executing order's status becomes 7 before it sends the route
        // fixes.
        assertTrue(host.runUntil(() -> Model.getInstance().getExecutingOrder().getStatus() == 7, 5000));
        for (int i = 0; i < 3; i++) {
            // Three fixes move south-west; the last one, at i = 2, is at 50.4480 - 0.004 = 50.444.
            Host.location("gps", 50.4480 - i * 0.002, 30.5220 - i * 0.004, 10);
            host.run(4000);
        }
        // reduce keeps the last updateRoute request; get throws if none was sent, which fails the
        // test.
        ObjectNode route = standIn.server.requests().stream()
                .filter(r -> r.path("request").asText().equals("updateRoute")).reduce((a, b) -> b).get();
        assertEquals("1001", route.path("params").path("orderId").asText());
        // 50.444 is the latitude of the third and last fix.
        assertEquals(50.444, standIn.server.state().path("location").path("lat").asDouble(), 1e-4);

        // switching location services off is noticed: the providers are checked and a forced send follows
        int beforeOff = requests(standIn, "sendCurrentLocation");
        // Host switches the device's location services off for the whole process.
        Host.locationServices(false);
        assertTrue(host.runUntil(() -> requests(standIn, "sendCurrentLocation") > beforeOff, 2000));
    }

    /**
     * Returns order 1001 from the orders on air, or null while it has not arrived.
     */
    private static Order order1001() {
        return Model.getInstance().getOrdersOnAir().stream().filter(o -> o.getId() == 1001).findFirst().orElse(null);
    }

    /** The stand-in with its data, but order 1001 on air priced by the GPS taximeter (otp 3). */
    private void useOrder1001WithGpsTaximeter() throws Exception {
        ObjectMapper json = new ObjectMapper();
        // The shared data file is only read; the changed copy goes to a separate file under
        // target.
        ObjectNode data = (ObjectNode) json.readTree(Paths.get("stubs/dispatch-server/data.json").toFile());
        ((ObjectNode) data.path("ordersOnAir").get(0)).put("otp", 3);
        Path file = Paths.get("target/location-reporting-data.json");
        json.writeValue(file.toFile(), data);
        standIn.server.stop();
        // The old server is stopped and the new one is stored in the rule's field, so the app and
        // all later checks use the server with the changed data.
        standIn.server = DispatchServer.start(0, 443, file, Paths.get("target/stub-tls/server.p12"), "changeit");
    }
}
