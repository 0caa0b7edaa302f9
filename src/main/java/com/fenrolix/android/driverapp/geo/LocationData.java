package com.fenrolix.android.driverapp.geo;

import android.location.Location;

import com.fenrolix.android.driverapp.util.GeoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The driver's current location and the fixes to send with the next tracking request. The fixes
 * go out in the GeoUtil.toHtmlParameter form (Base64 of binary records), the same form the manual
 * location is sent in.
 */
public class LocationData {

    private final List<Location> locations = new ArrayList<>();
    private Location currentLocation;
    private boolean unsentLocation = false;
    private long dataSentTime = 0;

    public synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * The given fix becomes the current location and the only one to send. Null is ignored.
     */
    public synchronized void set(Location location) {
        if (location != null) {
            set(Collections.singletonList(location));
        }
    }

    /**
     * The fixes become the ones to send, and the best of them the current location. A list
     * without any fix leaves everything as it was.
     */
    public synchronized void set(List<Location> locations) {
        Location bestLocation = GeoUtil.getBestLocation(locations);
        if (bestLocation != null) {
            this.locations.clear();
            this.locations.addAll(locations);
            currentLocation = bestLocation;
            unsentLocation = true;
        }
    }

    /**
     * Marks the fixes as sent and returns them encoded; empty when there is none.
     */
    public synchronized String getDataForSending() {
        dataSentTime = System.currentTimeMillis();
        unsentLocation = false;
        return GeoUtil.toHtmlParameter(locations);
    }

    public synchronized long getDataSentTime() {
        return dataSentTime;
    }

    public synchronized boolean hasUnsentLocation() {
        return unsentLocation;
    }
}
