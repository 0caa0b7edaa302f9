/*
 * Logs in through the StandIn rule's server, has the server issue a logout command, waits until
 * the model shows the driver logged out, then lets 5000 ms more run. It then checks that no second
 * login happened and that the app and the server both still show the driver as logged out.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The dispatcher logs the driver out: the app stays logged out and does not log in again. */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void aForcedLogoutIsNotUndoneByAReconnect() {
        DriverScreen screen = new DriverScreen().start();
        screen.loginAndWait(standIn);
        standIn.server.command("logout");
        screen.until(() -> !Model.getInstance().getDriver().isLoggedIn());
        // The extra time gives any reconnect or automatic login the chance to happen; checked
        // straight away, the login count would prove nothing.
        screen.host.run(5000);
        // Only one login is allowed, the one loginAndWait made.
        assertEquals(1, Collections.frequency(standIn.server.requestNames(), "login"));
        assertFalse(Model.getInstance().getDriver().isLoggedIn());
        // The server's own record of the driver's status is checked as well as the app's model.
        assertEquals(0, standIn.server.driverStatus());
    }
}
