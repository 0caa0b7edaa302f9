/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.BitmapDescriptor): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image: a bitmap or a drawable resource. The stand-in map draws markers as dots.
 */
public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
