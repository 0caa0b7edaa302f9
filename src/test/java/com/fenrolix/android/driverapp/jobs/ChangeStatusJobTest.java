package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The change-status dialog from the action bar title offers what the status allows and sends it. */
@RunWith(RobolectricTestRunner.class)
public class ChangeStatusJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void titleDialogGoesOnlinePausesResumesAndGoesOffline() {
        DriverScreen screen = new DriverScreen().start();
        screen.loginAndWait(standIn);
        choose(screen, "[Go online]", 0, "101: Free");
        choose(screen, "[Pause, Go offline]", 0, "101: Paused");
        choose(screen, "[Resume work, Go offline]", 0, "101: Free");
        choose(screen, "[Pause, Go offline]", 1, "101: Offline");
        assertEquals(1, standIn.server.driverStatus());
    }

    /** Taps the title, checks the offered items, taps one and waits for the title the server's answer gives. */
    private static void choose(DriverScreen screen, String offered, int item, String title) {
        screen.click(R.id.tv_title);
        ListView list = ((AlertDialog) screen.topDialog()).getListView();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) items.append(i == 0 ? "" : ", ").append(list.getItemAtPosition(i));
        assertEquals(offered, "[" + items + "]");
        list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
        screen.until(() -> title.equals(screen.title()));
    }
}
