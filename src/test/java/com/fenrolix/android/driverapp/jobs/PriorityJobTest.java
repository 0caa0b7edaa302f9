package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the priority setting on, the login offers temporary priority at its cost; confirming shows its icon and end time. */
@RunWith(RobolectricTestRunner.class)
public class PriorityJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void confirmedTemporaryPriorityShowsItsIconAndEndTime() {
        DriverScreen screen = new DriverScreen().start();
        // The priority box has to be ticked before login, because the offer is made as part of
        // logging in.
        screen.click(R.id.cb_priority);
        screen.loginAndWait(standIn);
        screen.until(() -> screen.dialogs().toString().contains("Request temporary priority for 20.00?"));
        View bar = screen.activity.getSupportActionBar().getCustomView();
        // The icon keeps its space but stays hidden (INVISIBLE, not GONE) until priority is
        // granted.
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.iv_priority_icon).getVisibility());

        // android.R.id.button1 is the positive button of a platform alert dialog.
        screen.topDialog().findViewById(android.R.id.button1).performClick();
        screen.until(() -> bar.findViewById(R.id.iv_priority_icon).getVisibility() == View.VISIBLE);
        assertTrue(DriverScreen.text(bar.findViewById(R.id.tv_temporal_priority_time)).startsWith("till "));
        assertTrue(standIn.server.requestNames().contains("requestTemporalPriority"));
    }
}
