package com.fenrolix.android.driverapp.geo;

import android.location.Location;

import com.fenrolix.android.driverapp.util.GeoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes collected along the route of the executing order, in arrival order. Each send takes the
 * fixes collected since the previous one, in the GeoUtil.toHtmlParameter form.
 */
public class RouteData {

    private final List<Location> locations = new ArrayList<>();
    private long dataSentTime = 0;

    public synchronized void add(Location location) {
        if (location != null) {
            locations.add(location);
        }
    }

    public synchronized void add(List<Location> locations) {
        for (Location location : locations) {
            add(location);
        }
    }

    /**
     * Returns the collected fixes encoded and forgets them; empty when nothing was collected.
     */
    public synchronized String getDataForSending() {
        dataSentTime = System.currentTimeMillis();
        String data = GeoUtil.toHtmlParameter(locations);
        locations.clear();
        return data;
    }

    public synchronized long getDataSentTime() {
        return dataSentTime;
    }
}
