/*
 * Walks the sectors tab through a Driver built on the StandIn rule. It first checks the note shown
 * while offline and the per-sector list after going online, and that a pushed sector change
 * updates one row. It then checks the map's markers, circles and polygon as the centers, radiuses
 * and borders buttons are toggled, including after the pager rebuilds the page. Finally it opens
 * the Center sector's dialog to join it (toSector) and to show its queue (getSectorQueue). The
 * order matters: the list clicks near the end depend on the map having been toggled back to list
 * mode.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job: the sectors tab (offline note, list, map), a sector's details, to sector, its queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SectorsJobTest {

    /**
     * The rule's server answers the requests Driver makes, and the test reads back what was sent
     * to it.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void listMapDetailsToSectorAndQueue() {
        Driver driver = new Driver(standIn);
        // Opened before going online, the tab shows only the "Available when online" note.
        driver.tab(2);
        assertTrue(driver.screen().contains("Available when online"));

        driver.tab(0);
        // The Driver goes online from tab 0, then the sectors tab is opened again, now with its
        // list.
        driver.online().tab(2);
        // (?s) lets . cross lines, so each sector name must be followed by a line ending in its
        // count, in this order: Center 2, Railway Station 1, Airport 0. The screen text is the
        // failure message.
        assertTrue(driver.screen(), driver.screen().matches("(?s).*Center\n.*: 2\n.*Railway Station\n.*: 1\n.*Airport\n.*: 0\n.*"));

        // The pushed record for sector 3 carries "dc":4, and that is the count the Airport row
        // shows next, while Railway Station keeps 1.
        driver.push("{\"chsc\":{\"id\":3,\"nm\":\"Airport\",\"ad\":\"Boryspil Airport\",\"dc\":4,\"ct\":{\"lat\":50.345,\"lng\":30.8947}}}"); // one sector changed
        assertTrue(driver.screen(), driver.screen().matches("(?s).*Railway Station\n.*: 1\n.*Airport\n.*: 4\n.*"));

        driver.activity.findViewById(R.id.toggleMapButton).performClick(); // map mode
        // Gives the map time to be built before its shapes are counted.
        driver.host.run(1000);
        assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.mapView).getVisibility());
        // With every layer on, the map holds 3 markers, 6 circles and 1 polygon.
        assertEquals(3, shapes(driver, Marker.class));
        assertEquals(6, shapes(driver, Circle.class));
        assertEquals(1, shapes(driver, Polygon.class));
        driver.activity.findViewById(R.id.btCenters).performClick();
        driver.activity.findViewById(R.id.btRadiuses).performClick();
        // The centers and radiuses buttons turn off markers and circles, and leave the borders
        // polygon in place.
        assertEquals(0, shapes(driver, Marker.class) + shapes(driver, Circle.class));
        assertEquals(1, shapes(driver, Polygon.class));

        driver.tab(0); // the pager drops the sectors page's view; back on the tab, the map is shown in a new one
        // Waits until the old map view is gone, so that reopening the tab builds a new one.
        Driver.frames(driver.activity, driver.host, () -> driver.activity.findViewById(R.id.mapView) == null);
        driver.tab(2);
        assertEquals(1, shapes(driver, Polygon.class));
        // The centers were switched off before the rebuild, so this click turns them back on (3
        // markers): the layer state outlives the view. Borders then go off (0 polygons).
        driver.activity.findViewById(R.id.btCenters).performClick();
        driver.activity.findViewById(R.id.btBorders).performClick();
        assertEquals(3, shapes(driver, Marker.class));
        assertEquals(0, shapes(driver, Polygon.class));
        driver.activity.findViewById(R.id.toggleMapButton).performClick(); // list again

        ListView list = driver.activity.findViewById(R.id.listView);
        // Child 0 is the Center row, the first in the list order checked above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        driver.host.run(500);
        assertTrue(Driver.texts(Driver.dialog()).contains("Sector: Center"));
        driver.button(DialogInterface.BUTTON_POSITIVE); // join
        // The join sends toSector with sectorId 1 for the Center row.
        assertEquals("1", driver.request("toSector", 1).path("sectorId").asText());
        driver.tab(0);
        // After the join, the driver tab shows Center with queue position 3.
        assertTrue(driver.screen(), driver.screen().matches("(?s).*Center\n.*Position in queue: 3\n.*"));

        driver.tab(2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        driver.host.run(500);
        driver.button(DialogInterface.BUTTON_NEUTRAL); // show queue
        // The queue request names the same sector.
        assertEquals("1", driver.request("getSectorQueue", 1).path("sectorId").asText());
        Dialog queue = Driver.dialog();
        // Rows pair each position with a callsign: 1/102, 2/105, 3/101.
        assertTrue(Driver.texts(queue), Driver.texts(queue).matches("(?s).*1\n.*102\n.*2\n.*105\n.*3\n.*101\n.*"));
        View own = ((ListView) queue.findViewById(R.id.sector_queue_list)).getChildAt(3); // header, 102, 105, 101
        // The driver's own row, position 3 as on the driver tab, shows the large callsign and
        // hides the normal one.
        assertEquals(View.VISIBLE, own.findViewById(R.id.sector_queue_callsign_large).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.sector_queue_callsign).getVisibility());
    }

    /** Markers or shapes of the map shown on the sectors tab. */
    private static int shapes(Driver driver, Class<?> type) {
        // The first child of the map container is the map view now shown; after a rebuild, this is
        // the new one.
        View shown = ((ViewGroup) driver.activity.findViewById(R.id.mapContainer)).getChildAt(0);
        // Reads the view's "map" field by reflection, then that object's "shapes" list.
        List<?> shapes = ReflectionHelpers.getField(ReflectionHelpers.getField(shown, "map"), "shapes");
        // Counts the entries that are instances of the type, so Marker.class counts markers only.
        return (int) shapes.stream().filter(type::isInstance).count();
    }
}
