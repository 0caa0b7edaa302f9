/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Polyline): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map. The map keeps its shapes in one list; remove() takes it out and redraws.
 */
public final class Polyline {

    private final List<Object> shapes;
    private final Runnable redraw;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final List<PatternItem> pattern;
    private boolean visible = true;

    public Polyline(PolylineOptions options, List<Object> shapes, Runnable redraw) {
        this.shapes = shapes;
        this.redraw = redraw;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.pattern = options.getPattern();
    }

    /**
     * A copy of the line's points.
     */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }

    public void remove() {
        shapes.remove(this);
        redraw.run();
    }
}
