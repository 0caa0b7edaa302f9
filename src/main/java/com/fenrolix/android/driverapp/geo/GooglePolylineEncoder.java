package com.fenrolix.android.driverapp.geo;

import com.fenrolix.android.driverapp.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's encoded polyline format: each coordinate is the delta from the previous point, in
 * 1e-5 degrees, zigzag-encoded and written in 5-bit chunks offset by 63.
 */
public final class GooglePolylineEncoder {

    private GooglePolylineEncoder() {
    }

    /**
     * Returns the points in path order. An empty string gives an empty array.
     */
    public static LatLng[] decode(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] result = decodeValue(encoded, index);
            lat += result[0];
            result = decodeValue(encoded, result[1]);
            lng += result[0];
            index = result[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points.toArray(new LatLng[0]);
    }

    /**
     * Reads one signed value starting at index; returns the value and the index after it.
     */
    private static int[] decodeValue(String encoded, int index) {
        int shift = 0;
        int result = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
