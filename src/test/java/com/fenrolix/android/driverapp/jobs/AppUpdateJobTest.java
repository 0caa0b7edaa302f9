/*
 * Drives an online driver through the update features. The check-for-update menu item starts an
 * ACTION_VIEW intent for the server's update URL, and shows the error toast when no activity can
 * handle it. Two pushed server messages each open a dialog whose positive button starts the same
 * intent.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job: check for update opens the server's update URL; the update notices open the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void checkForUpdateAndTheUpdateNotices() {
        DriverSteps d = new DriverSteps().online(standIn);
        String url = "https://dispatch.example/app"; // the stand-in's update URL (startupInfo "auu")
        shadowOf(d.activity).getNextStartedActivity(); // drop what was started so far
        d.menu(R.id.menu_check_update);
        // Peeking leaves the intent in the queue, so the next line can take it and read its data.
        assertEquals(Intent.ACTION_VIEW, shadowOf(d.activity).peekNextStartedActivity().getAction());
        assertEquals(url, shadowOf(d.activity).getNextStartedActivity().getDataString());

        shadowOf(d.activity.getApplication()).checkActivities(true); // nothing on the device can open it
        d.menu(R.id.menu_check_update);
        assertEquals(d.activity.getString(R.string.error_google_play_error), ShadowToast.getTextOfLatestToast());
        // Switched back so the update button in the loop below can start its intent again.
        shadowOf(d.activity.getApplication()).checkActivities(false);

        // Each pair is a message type and the text the dialog's message must start with.
        String[][] notices = {{"7", "A new version is out."}, {"6", "This version is no longer supported."}};
        for (String[] notice : notices) {
            standIn.server.push("{\"mg\":{\"ty\":" + notice[0] + ",\"te\":\"" + notice[1] + "\"}}");
            // Waits up to 10 s for a dialog with a message view whose text starts with this
            // notice.
            assertTrue(d.host.runUntil(() -> d.dialog() != null && d.dialog().findViewById(android.R.id.message) != null
                    && message(d).startsWith(notice[1]), 10000));
            assertTrue(message(d).contains(d.activity.getString(R.string.app_update_dialog_available_version)));
            d.button(DialogInterface.BUTTON_POSITIVE); // update
            assertEquals(url, shadowOf(d.activity).getNextStartedActivity().getDataString());
        }
    }

    /**
     * Reads the current dialog's message text; it is called only after the wait above has found
     * both the dialog and its message view.
     */
    private static String message(DriverSteps d) {
        return ((TextView) d.dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
