/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.CameraUpdate): the host has no Play
 * services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera change, made with CameraUpdateFactory and applied by GoogleMap.moveCamera or
 * animateCamera.
 */
public final class CameraUpdate {

    interface Change {
        CameraPosition apply(GoogleMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
