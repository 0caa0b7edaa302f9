package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;

import dispatchstub.DispatchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

/** Rule: while the app is disconnected (status 0, e.g. new connection settings), the check-alive alarm sends getStatus. */
@RunWith(RobolectricTestRunner.class)
public class CheckAliveAlarmTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theAlarmAsksForTheStatusWhenDisconnected() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Host host = new Host().grantPermissions();
        standIn.saveConnectionSettings(app, "demo101");
        // No activity is started; only the model's logged-in flag, polled for up to 20000 ms,
        // shows that the login went through.
        ActivityCommunicationHelper.doServerRequest(new OutputRequest("postLogin"), app, null, false);
        assertTrue(host.runUntil(() -> Model.getInstance().isLoggedIn(), 20000));

        // the dispatch server moves to another port: new settings disconnect the app, nothing else is sent
        standIn.server.stop();
        // Port 0 replaces the old port, so the settings saved next name a different address from
        // the one the app was using.
        standIn.server = DispatchServer.start(0, 443, Paths.get("stubs/dispatch-server/data.json"),
                Paths.get("target/stub-tls/server.p12"), "changeit");
        standIn.saveConnectionSettings(app, "demo101");
        // Only requests that reach the new server are counted, so this waits until the app has
        // sent two of them.
        assertTrue(host.runUntil(() -> standIn.server.requestNames().size() == 2, 20000));
        // Comparing as sets ignores order; together with the size of 2 it also means the two
        // requests differ.
        assertEquals(new HashSet<>(Arrays.asList("getStatus", "login")), new HashSet<>(standIn.server.requestNames()));
    }
}
