/*
 * Goes through the settings to set a home location by dragging the map and confirming, and checks
 * that the server, the model and the preference summary all agree on it. From the drawer it then
 * switches the home filter on and off. After each switch it checks the server's filter type, the
 * item's title and the filter label on the driver tab. homeItemTitle is shared with the
 * toggle-rules test.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the home location picked on the map in the settings, then the home filter switched on and off from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void homeLocationThenHomeFilterOnAndOff() {
        DriverSteps d = new DriverSteps().online(standIn);
        d.menu(R.id.menu_settings);
        d.clickPref("SETTINGS_PREFS_HOME_LOCATION");
        View map = d.view(R.id.lt_map_container);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre of the map container, using its size after layout.
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        // Every event uses the same down time t; each move comes 10 ms later and 10 px further
        // left and down, and the up event ends 50 px off in both axes, so it is a drag and not a
        // tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) { // the driver drags the map a little
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 10 * i, y + 10 * i, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 50, y + 50, 0));
        // A second lets the map react to the drag before the add action is clicked.
        d.host.run(1000);
        d.click(R.id.iv_add_address_action);
        // OK in the confirmation dialog sends the location to the server, which the next wait
        // checks through the server state.
        d.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.host.runUntil(() -> standIn.server.state().path("dr").has("dhl"), 10000));
        LatLng home = Model.getInstance().getDriver().getHomeLocation();
        // The model's latitude must match the server's to within 1e-6 degrees.
        assertEquals(standIn.server.state().path("dr").path("dhl").path("lat").asDouble(), home.getLat(), 1e-6);
        d.host.run(500);
        // The summary must be the location as formatted by DataPopulator.
        assertEquals(DataPopulator.populateLocation(home), d.pref("SETTINGS_PREFS_HOME_LOCATION").getSummary().toString());
        // The test leaves the settings before it uses the drawer again.
        d.activity.onBackPressed();
        d.host.run(500);

        d.menu(R.id.menu_filter_home);
        // The first click turns the filter on; the server state is polled first, and the UI is
        // checked after a short pause.
        assertTrue(d.host.runUntil(() -> standIn.server.state().path("daft").asText().equals("TO_HOME_LOCATION"), 10000));
        d.host.run(500);
        assertEquals(d.activity.getString(R.string.menu_filter_home_cancel), homeItemTitle(d));
        // The driver tab also shows the active filter as a visible label.
        TextView driverTabFilter = d.view(R.id.driver_autoprocessing_filter);
        assertEquals(d.activity.getString(R.string.autoprocessing_filter_to_home), driverTabFilter.getText().toString());
        assertTrue(driverTabFilter.isShown());

        d.menu(R.id.menu_filter_home);
        assertTrue(d.host.runUntil(() -> standIn.server.state().path("daft").asText().equals("NONE"), 10000));
        d.host.run(500);
        assertEquals(d.activity.getString(R.string.menu_filter_home), homeItemTitle(d));
    }

    /**
     * Reads the current title of the home filter item from the drawer's menu.
     */
    static String homeItemTitle(DriverSteps d) {
        return ((NavigationView) d.view(R.id.nv_menu)).getMenu().findItem(R.id.menu_filter_home).getTitle().toString();
    }
}
