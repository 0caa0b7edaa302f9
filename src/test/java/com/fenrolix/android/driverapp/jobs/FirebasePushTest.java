/*
 * Delivers a Firebase message to the running app under Robolectric and checks the result: a system
 * notification with the pushed title and text, whose tap intent opens MainActivity. Host grants
 * permissions and advances time. The activity is set up and time stepped before the push, and
 * every later check reads the shadow notification manager.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: a Firebase message with a notification becomes a system notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class FirebasePushTest {

    @Test
    public void aPushedMessageIsPostedAndOpensTheApp() {
        Application app = ApplicationProvider.getApplicationContext();
        Host host = new Host().grantPermissions();
        Robolectric.buildActivity(MainActivity.class).setup();
        host.step(100);

        host.firebasePush("Dispatch", "New tariffs from Monday");
        // runUntil polls the texts Host collects from posted notifications, giving up after 5000
        // ms; the expected entry is the pushed title and text joined by " | ".
        assertTrue(host.runUntil(() -> host.systemNotifications().contains("Dispatch | New tariffs from Monday"), 5000));
        // The shadow manager returns the notification posted under id 1001; any other id gives
        // null, and the next line then fails.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        // The shadow PendingIntent exposes the Intent it wraps, and isActivity confirms it was
        // built to start an activity rather than to send a broadcast or start a service.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertTrue(shadowOf(posted.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
