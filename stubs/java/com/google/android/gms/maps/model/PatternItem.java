/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.PatternItem): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

/**
 * One element of a stroke pattern (Dot, Gap).
 */
public class PatternItem {

    PatternItem() {
    }
}
