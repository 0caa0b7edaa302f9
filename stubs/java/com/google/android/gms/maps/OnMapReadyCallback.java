/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.OnMapReadyCallback): the host has no Play
 * services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
