/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map. The map keeps its shapes in one list; remove() takes it out and redraws.
 */
public final class Marker {

    private final List<Object> shapes;
    private final Runnable redraw;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Object> shapes, Runnable redraw) {
        this.shapes = shapes;
        this.redraw = redraw;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * The map draws the title and snippet above the marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        shapes.remove(this);
        redraw.run();
    }
}
