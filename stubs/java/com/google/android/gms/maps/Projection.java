/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.Projection): the host has no Play
 * services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between map coordinates and pixels of the map view, for the camera at the time of the
 * call.
 */
public final class Projection {

    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public Point toScreenLocation(LatLng location) {
        double[] screen = map.toScreen(location);
        return new Point((int) Math.round(screen[0]), (int) Math.round(screen[1]));
    }
}
