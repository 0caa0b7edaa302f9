/*
 * Holds an area as two LatLng corners. Jackson builds it through the annotated constructor from a
 * JSON object with "northeast" and "southwest" keys, and both corners stay fixed once set.
 */
package com.fenrolix.android.driverapp.model.geocode;

import com.fenrolix.android.driverapp.model.LatLng;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Immutable area given by its northeast and southwest corners.
 */
public class Rectangle {

    private final LatLng northeast;
    private final LatLng southwest;

    @JsonCreator
    public Rectangle(@JsonProperty("northeast") LatLng northeast, @JsonProperty("southwest") LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }
}
