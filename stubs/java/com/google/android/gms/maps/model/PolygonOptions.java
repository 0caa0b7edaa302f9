/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.PolygonOptions): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained builder for a polygon's points, stroke and fill; its defaults match Google Maps: black
 * 10-pixel stroke, transparent fill.
 */
public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();
    private int strokeColor = 0xFF000000;
    private float strokeWidth = 10f;
    private int fillColor = 0x00000000;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }
}
