/*
 * Checks the in-app map for the executing order. A GPS fix is simulated so the routes have a start
 * point. Each route toggle sends `requestOrderRoute` with its route type and draws a polyline, and
 * switching routes hides the previous one. The client toggle first sends `requestClientLocation`
 * and is left unchecked; once the location has arrived, a second tap draws the route to the
 * client. Closing the map brings the order block back.
 */
package com.fenrolix.android.driverapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CompoundButton;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.OrderRoute.RouteType;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: the driver map of the executing order asks for the routes and the client location and draws them. */
@RunWith(RobolectricTestRunner.class)
public class DriverMapJobTest {
    /**
     * The rule gives the test its own server, through which `OrderJobs` reads the requests.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void togglesAskForRoutesAndTheClientLocationAndDrawThem() {
        OrderJobs app = new OrderJobs(standIn);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.447);
        fix.setLongitude(30.516);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated before the order is taken, so a current location is there when
        // routes are asked for.
        shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        app.take(1001); // placed in the client app, so the route to the client is offered
        app.click(R.id.bt_navigation);
        // Picks the in-app map in the navigation selector, which hides the order block.
        app.tap(app.dialog("NavigationSelectorDialog").getWindow().getDecorView(), "Map in this app");
        assertTrue(app.host.runUntil(() -> app.shows(R.id.driver_map_block), 5000));
        assertFalse(app.shows(R.id.driver_executing_order_block));

        app.click(R.id.btToDestination);
        // The route from the order is asked for with the route type "fromOrder".
        assertEquals("fromOrder", app.request("requestOrderRoute").path("params").path("routeType").asText());
        assertTrue(app.host.runUntil(() -> drawn(RouteType.fromOrder), 5000));
        app.click(R.id.btToPickup);
        assertTrue(app.host.runUntil(() -> drawn(RouteType.toPickup), 5000));
        // The first waypoint is the simulated fix, 50.447 / 30.516.
        assertEquals("[{\"lat\":50.447,\"lng\":30.516},{\"lat\":50.448,\"lng\":30.522}]",
                app.last("requestOrderRoute").path("params").path("waypoints").toString());
        // Turning on the pickup route hid the polyline drawn for "fromOrder".
        assertFalse(Model.getInstance().getExecutingOrder().getOrderPolylineMap().get(RouteType.fromOrder).isVisible());

        app.click(R.id.btToClient);
        // The first tap asks for the client location and shows a toast instead of drawing.
        app.request("requestClientLocation");
        assertEquals("Requesting the client location", ShadowToast.getTextOfLatestToast());
        assertTrue(app.host.runUntil(() -> Model.getInstance().getClientLocation() != null, 5000));
        // After the location arrives, the toggle is left unchecked, so a second tap is needed to
        // draw.
        assertFalse(((CompoundButton) app.activity.findViewById(R.id.btToClient)).isChecked());
        app.click(R.id.btToClient);
        assertTrue(app.host.runUntil(() -> drawn(RouteType.toClient), 5000));

        app.click(R.id.closeMap);
        // Closing the map shows the executing order block again.
        assertTrue(app.shows(R.id.driver_executing_order_block));
    }

    private static boolean drawn(RouteType type) {
        Polyline line = Model.getInstance().getExecutingOrder().getOrderPolylineMap().get(type);
        // Counts as drawn only if the polyline exists, is visible and has at least two points.
        return line != null && line.isVisible() && line.getPoints().size() >= 2;
    }
}
