package com.fenrolix.android.driverapp.geo;

import android.location.Location;

import java.util.Map;
import java.util.TreeMap;

/**
 * Statistics of the location service for the location info dialog and the sendLocationStat
 * request: which modes are on, the current location, and how many fixes came from each provider.
 */
public class LocationStat {

    private boolean trackingEnabled;
    private boolean routingEnabled;
    private boolean etaximoTrackingEnabled;
    private Location currentLocation;
    private long locationLastUpdateTime = 0;
    private int locationsReceivedCount = 0;
    private final Map<String, Integer> locationsReceivedByProvider = new TreeMap<>();

    /**
     * Counts one received fix, overall and for its provider.
     */
    public synchronized void addLocation(Location location) {
        locationLastUpdateTime = System.currentTimeMillis();
        locationsReceivedCount++;
        String provider = String.valueOf(location.getProvider());
        Integer count = locationsReceivedByProvider.get(provider);
        locationsReceivedByProvider.put(provider, count == null ? 1 : count + 1);
    }

    public synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    public synchronized void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    /**
     * Time of the last received fix in milliseconds, 0 before the first one.
     */
    public synchronized long getLocationLastUpdateTime() {
        return locationLastUpdateTime;
    }

    public synchronized int getLocationsReceivedCount() {
        return locationsReceivedCount;
    }

    /**
     * Fix counts per provider, for example "gps: 12, network: 3", one provider per line when
     * multiline is set. Empty before the first fix.
     */
    public synchronized String getStatAsString(boolean multiline) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : locationsReceivedByProvider.entrySet()) {
            if (sb.length() > 0) {
                sb.append(multiline ? "\n" : ", ");
            }
            sb.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return sb.toString();
    }

    public synchronized boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public synchronized void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public synchronized boolean isRoutingEnabled() {
        return routingEnabled;
    }

    public synchronized void setRoutingEnabled(boolean routingEnabled) {
        this.routingEnabled = routingEnabled;
    }

    public synchronized boolean isEtaximoTrackingEnabled() {
        return etaximoTrackingEnabled;
    }

    public synchronized void setEtaximoTrackingEnabled(boolean etaximoTrackingEnabled) {
        this.etaximoTrackingEnabled = etaximoTrackingEnabled;
    }
}
