/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Gap): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    /** Length in pixels. */
    public final float length;

    public Gap(float length) {
        this.length = length;
    }
}
