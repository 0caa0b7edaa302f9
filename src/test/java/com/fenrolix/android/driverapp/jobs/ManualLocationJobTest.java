/*
 * Uses the switch inside the drawer's manual location item to open ManualLocationFragment, taps
 * its map and confirms. The stored manual location is then projected back through the shown
 * GoogleMap, and it must fall within 1 px of the tap. Switching off again must clear the stored
 * location.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.location.ManualLocationFragment;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.GeoUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the drawer's manual location switch: on opens the map, a tap places the marker, confirm keeps it; off clears it. */
@RunWith(RobolectricTestRunner.class)
public class ManualLocationJobTest {

    @Test
    public void tapTheMapConfirmThenSwitchOff() {
        DriverSteps d = new DriverSteps();
        NavigationView drawer = d.view(R.id.nv_menu);
        // The switch sits in the menu item's action view, not in the item itself, so it is found
        // there.
        SwitchCompat manual = drawer.getMenu().findItem(R.id.menu_manual_location).getActionView()
                .findViewById(R.id.sw_manual_location_enabled);
        manual.performClick();
        d.host.run(1000);
        assertTrue(d.modal() instanceof ManualLocationFragment);
        // Confirm stays disabled until a point is tapped on the map.
        assertFalse(d.view(R.id.bt_confirm_location).isEnabled());

        // getMapAsync hands the map to a callback; the one-element array lets the lambda store it,
        // because captured locals must be effectively final.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) d.modal().getChildFragmentManager().findFragmentByTag("MAP")).getMapAsync(m -> shown[0] = m);
        View map = d.view(R.id.mapContainer);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap at (200, 300).
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 300, 0));
        d.host.run(500);
        d.click(R.id.bt_confirm_location);
        // The stored location is converted back to screen pixels through the same map projection,
        // so it can be compared with the tap point.
        Point at = shown[0].getProjection().toScreenLocation(GeoUtil.convert(Model.getInstance().getManualLocation()));
        assertEquals(200, at.x, 1);
        assertEquals(300, at.y, 1);
        // After confirming, the switch stays on and the fragment is closed.
        assertTrue(manual.isChecked());
        assertFalse(d.modal() instanceof ManualLocationFragment);

        manual.performClick();
        d.host.run(1000);
        // Switching off clears the stored manual location to null.
        assertNull(Model.getInstance().getManualLocation());
    }
}
