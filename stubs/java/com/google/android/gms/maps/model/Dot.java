/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Dot): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    public Dot() {
    }
}
