/*
 * Clicks the drawer's home filter item repeatedly against the server and checks three things after
 * each answer: the server's filter type, the model's filter type and the item's title. The first
 * click comes before any home location exists. The server refuses it, and the app's state must not
 * move. After a home location is set, three clicks check that the filter switches on, off and on
 * again.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.OrderAutoprocessingFilterType;
import com.fenrolix.android.driverapp.util.ActionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home filter toggle: NONE and TO_HOME_LOCATION swap; what the server refuses changes neither the model nor the title. */
@RunWith(RobolectricTestRunner.class)
public class HomeFilterToggleRulesTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void toggleSwapsTypesAndARefusalChangesNothing() {
        DriverSteps d = new DriverSteps().online(standIn);
        // The item's two titles: on is shown while the filter is off, and off while it is on.
        String on = d.activity.getString(R.string.menu_filter_home), off = d.activity.getString(R.string.menu_filter_home_cancel);

        d.menu(R.id.menu_filter_home); // no home location yet: refused
        // This first waits for the request to reach the server; the extra second lets the refusal
        // come back and the toast and model react.
        assertTrue(d.host.runUntil(() -> DriverSteps.lastRequest(standIn, "changeFilter") != null, 10000));
        d.host.run(1000);
        // The app asked for TO_HOME_LOCATION, yet the model stays NONE and the title is unchanged,
        // so the app's state follows only the server's answer.
        assertEquals("TO_HOME_LOCATION", DriverSteps.lastRequest(standIn, "changeFilter").path("autoprocessingFilterType").asText());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Set the home location first"));
        assertEquals(OrderAutoprocessingFilterType.NONE, Model.getInstance().getDriver().getAutoprocessingFilterType());
        assertEquals(on, HomeJobTest.homeItemTitle(d));

        // Unlike the other ActionHelper calls in these tests, this one returns something that must
        // be subscribed to before the request runs.
        ActionHelper.requestChangeHomeLocation(new LatLng(50.45, 30.52), d.activity, null).subscribe();
        assertTrue(d.host.runUntil(() -> standIn.server.state().path("dr").has("dhl"), 10000));
        // Each row gives the server's filter type expected after a click and the title expected
        // after it; three rows check that the switch works in both directions and can repeat.
        String[][] steps = {{"TO_HOME_LOCATION", off}, {"NONE", on}, {"TO_HOME_LOCATION", off}};
        for (String[] step : steps) {
            d.menu(R.id.menu_filter_home);
            assertTrue(d.host.runUntil(() -> standIn.server.state().path("daft").asText().equals(step[0]), 10000));
            // The server state can change before the app has handled the answer, so the test
            // pauses before it checks the model and the title.
            d.host.run(500);
            assertEquals(step[0], Model.getInstance().getDriver().getAutoprocessingFilterType().name());
            assertEquals(step[1], HomeJobTest.homeItemTitle(d));
        }
    }
}
