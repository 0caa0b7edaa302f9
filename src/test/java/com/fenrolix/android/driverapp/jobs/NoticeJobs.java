package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.Ringtone;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.host.Host;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.SoundHelper;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Steps shared by the tests of the notice, location, check-alive and push jobs. */
final class NoticeJobs {

    private NoticeJobs() {
    }

    /** The driver logs in to the stand-in from the login screen. */
    static MainActivity loggedInDriver(Host host, StandIn standIn) {
        standIn.saveConnectionSettings(ApplicationProvider.getApplicationContext(), "demo101");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.run(2500);
        activity.findViewById(R.id.bt_login).performClick();
        assertTrue(host.runUntil(() -> Model.getInstance().isLoggedIn(), 20000));
        host.run(500);
        return activity;
    }

    /** The driver logs in to the stand-in from the login screen and goes online. */
    static MainActivity onlineDriver(Host host, StandIn standIn) {
        MainActivity activity = loggedInDriver(host, standIn);
        activity.findViewById(R.id.bt_go_online).performClick();
        assertTrue(host.runUntil(() -> Model.getInstance().isOnline(), 10000));
        return activity;
    }

    /** A notice as the connection hands it on (ServiceCommunicationHelper): an ordered broadcast in the app. */
    static void broadcast(Notification notification) {
        Application app = ApplicationProvider.getApplicationContext();
        app.sendOrderedBroadcast(new Intent("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION")
                .setPackage(app.getPackageName()).putExtra("notification", notification), null);
    }

    /** The texts of the dialog fragment shown under this tag, or null when none is shown. */
    static String dialog(MainActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null
                : Host.visibleTexts(fragment.getDialog().getWindow().getDecorView());
    }

    /** Closes the dialog fragment shown under this tag. */
    static void close(MainActivity activity, String tag, Host host) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        host.step(100);
    }

    /** The raw sound (its resource name) the app played last, or null. */
    static String lastSound() {
        Application app = ApplicationProvider.getApplicationContext();
        Ringtone ringtone = ReflectionHelpers.getField(SoundHelper.getInstance(app), "ringtone");
        return ringtone == null ? null
                : app.getResources().getResourceEntryName(Integer.parseInt(ringtone.getUri().getLastPathSegment()));
    }

    /** How often the stand-in got this request. */
    static int requests(StandIn standIn, String name) {
        return Collections.frequency(standIn.server.requestNames(), name);
    }
}
