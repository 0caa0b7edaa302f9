/*
 * Tries three logins that must fail and checks the message each one gives. The first two fail
 * inside the app and never reach the server. The third, with a wrong password, gets the server's
 * error. Afterwards the app must still show the login screen, must not be logged in, and must have
 * sent exactly one login request.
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

/** What login refuses: an empty setting or a port that is not a number, before connecting; a wrong password, by the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusalsTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void emptySettingOrNonNumericPortStopBeforeConnectingWrongPasswordGetsTheServersError() {
        DriverScreen screen = new DriverScreen().start();
        // Only the deployment is filled, so the message names the four settings that are still
        // empty.
        screen.type(R.id.et_connection_deployment, "demo");
        screen.click(R.id.bt_login);
        screen.until(() -> screen.topDialog() != null);
        assertTrue(screen.dialogs().toString().contains("Settings cannot be empty: Dispatch service, Callsign, Password, Server port"));
        // Each error dialog is dismissed so the next wait finds the new one.
        screen.topDialog().dismiss();

        screen.login("77x7", "demo101");
        screen.until(() -> screen.topDialog() != null);
        assertTrue(screen.dialogs().toString().contains("Server port is not a number: 77x7"));
        screen.topDialog().dismiss();
        // Neither refusal reached the server: its request list is still empty.
        assertTrue(standIn.server.requestNames().isEmpty());

        screen.login(String.valueOf(standIn.server.tcpPort()), "wrong");
        screen.until(() -> screen.dialogs().toString().contains("Wrong callsign or password"));
        // The extra second lets the server's remaining answers arrive before the wait dialog is
        // checked.
        screen.host.run(1000);
        assertFalse(screen.dialogs().toString().contains("Please wait")); // the postLogin is answered too
        // A refused login must leave the app on the login screen.
        assertTrue(screen.loginScreen());
        assertFalse(Model.getInstance().isLoggedIn());
        // Only the wrong-password attempt produced a login request, so the count is 1.
        assertEquals(1, standIn.server.requestNames().stream().filter("login"::equals).count());
    }
}
