package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.comm.communication.CheckAliveService;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ServiceHelper;

import dispatchstub.DispatchServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
/** Job: check-alive: a foreground service while connected; the app is back when the stand-in restarts. */
@RunWith(RobolectricTestRunner.class)
public class CheckAliveTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void connectedInTheForegroundAndBackAfterTheStandInRestarts() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        Host host = new Host().grantPermissions();
        NoticeJobs.loggedInDriver(host, standIn);
        assertTrue(ServiceHelper.isServiceRunningForeground(CheckAliveService.class, app));
        // Robolectric's shadow NotificationManager gives the notification that was posted under id
        // 5.
        Notification ongoing = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
        // The ongoing flag is a bit within flags, so it is masked out rather than compared whole.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Connected", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The port is kept so that the restarted server listens where the saved settings still
        // point, and the app can reconnect without new settings.
        int port = standIn.server.tcpPort();
        standIn.server.stop(); // the connection fails; the app tries again every 30 s
        // The status must turn to 4 within 5000 ms of the stop.
        assertTrue(host.runUntil(() -> Model.getInstance().getCurrentNetworkStatus() == 4, 5000));
        standIn.server = DispatchServer.start(port, 443, Paths.get("stubs/dispatch-server/data.json"),
                Paths.get("target/stub-tls/server.p12"), "changeit");
        // The 40000 ms wait is longer than the 30 s retry stated at the stop, so at least one
        // retry falls inside it.
        assertTrue(host.runUntil(() -> standIn.server.requestNames().contains("login"), 40000));
        // Once login has arrived, the status must return to 1 within 5000 ms.
        assertTrue(host.runUntil(() -> Model.getInstance().getCurrentNetworkStatus() == 1, 5000));
    }
}
