package com.fenrolix.android.driverapp.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's path from a request to the stand-in dispatch server and back into the Model. */
@RunWith(RobolectricTestRunner.class)
public class DispatchConnectionTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void postLoginConnectsLogsInAndOrdersOnAirFillTheModel() {
        Application app = ApplicationProvider.getApplicationContext();
        Host host = new Host().grantPermissions();
        standIn.saveConnectionSettings(app, "demo101");
        Model model = Model.getInstance();

        ActivityCommunicationHelper.doServerRequest(new OutputRequest("postLogin"), app, null, false);

        // Gives up after 20 s, and the assertion then fails.
        assertTrue(host.runUntil(model::isLoggedIn, 20000));
        assertEquals(1, model.getDriver().getStatus()); // offline, as the stand-in's data has it
        assertEquals("Demo Taxi", model.getDsAlias());
        assertEquals(2, model.getCompletionStatuses().size());
        // The server must have received the login request itself, not only a reply.
        assertTrue(standIn.server.requestNames().contains("login"));

        ActionHelper.requestOrders(app, null);

        // The null check is needed because the orders on air may not be set yet while the loop
        // waits.
        assertTrue(host.runUntil(() -> model.getOrdersOnAir() != null && model.getOrdersOnAir().size() == 2, 10000));
        List<Long> ids = new ArrayList<>();
        for (Order order : model.getOrdersOnAir()) {
            ids.add(order.getId());
        }
        assertTrue(ids.contains(1001L) && ids.contains(1002L));
    }
}
