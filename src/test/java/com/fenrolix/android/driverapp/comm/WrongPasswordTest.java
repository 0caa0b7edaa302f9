/*
 * Runs a full login against the StandIn server with a wrong password. The Host steps the app until
 * it broadcasts an ErrorNotification, then the test checks that the Model still shows the driver
 * logged out.
 */
package com.fenrolix.android.driverapp.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.comm.notifications.ErrorNotification;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A login the stand-in refuses: the server's error reaches the app, and the driver stays logged out. */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void wrongPasswordEndsInTheErrorNotification() {
        Application app = ApplicationProvider.getApplicationContext();
        Host host = new Host().grantPermissions();
        // Points the app at the server's TCP port with a password the server refuses.
        standIn.saveConnectionSettings(app, "not-the-password");

        ActivityCommunicationHelper.doServerRequest(new OutputRequest("postLogin"), app, null, false);

        // Checks once per 100 ms step for up to 20 seconds; runUntil returns false if no error
        // broadcast arrived in time.
        assertTrue(host.runUntil(() -> errorNotification(app) != null, 20000));
        assertEquals(Notification.TYPE_ERROR, errorNotification(app).getType());
        // Another half second of stepping, so a login state set after the error would still be
        // caught below.
        host.run(500);
        assertFalse(Model.getInstance().isLoggedIn());
    }

    /**
     * Scans every broadcast the app has sent so far and returns the first whose "notification"
     * extra is an ErrorNotification, or null if there is none.
     */
    private static Notification errorNotification(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            Notification notification = intent.getParcelableExtra("notification");
            if (notification instanceof ErrorNotification) {
                return notification;
            }
        }
        return null;
    }
}
