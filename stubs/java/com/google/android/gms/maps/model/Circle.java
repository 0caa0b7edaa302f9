/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.model.Circle): the host has no
 * Play services app, so the map is a plain stand-in.
 */
package com.google.android.gms.maps.model;

/**
 * A circle on a map. The map keeps its shapes in one list; remove() takes it out and redraws.
 */
public final class Circle {

    private final java.util.List<Object> shapes;
    private final Runnable redraw;
    private final LatLng center;
    private final double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;

    public Circle(CircleOptions options, java.util.List<Object> shapes, Runnable redraw) {
        this.shapes = shapes;
        this.redraw = redraw;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.fillColor = options.getFillColor();
    }

    public LatLng getCenter() {
        return center;
    }

    /**
     * Radius in meters.
     */
    public double getRadius() {
        return radius;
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

    public void remove() {
        shapes.remove(this);
        redraw.run();
    }
}
