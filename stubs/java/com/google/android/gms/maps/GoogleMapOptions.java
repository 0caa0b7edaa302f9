/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMapOptions): the host has no Play
 * services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

    private CameraPosition camera;

    /**
     * Initial camera position of the map.
     */
    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
