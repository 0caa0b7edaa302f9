/*
 * Map display helpers: stretches camera bounds so very small or single-point areas still show a
 * minimum area, derives camera padding from the map view size, and maps route point indices to
 * marker icons. Meter offsets are turned into degrees with a spherical Earth of radius EARTHRADIUS
 * meters.
 */
package com.fenrolix.android.driverapp.util;

import android.view.View;

import com.fenrolix.android.driverapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapHelper {

    private static final String LOG_TAG = MapHelper.class.getSimpleName();
    private static final double EARTHRADIUS = 6366198;

    /**
     * Adds points 141 m north-east and south-west of the current centre, so each side spans at
     * least about 282 m and the diagonal about 400 m. The passed builder is mutated and keeps the
     * extra points.
     */
    public static LatLngBounds createBoundsWithMinDiagonal(LatLngBounds.Builder boundsBuilder) {
        LatLngBounds tmpBounds = boundsBuilder.build();
        LatLng point1 = move(tmpBounds.getCenter(), 141.0, 141.0);
        LatLng point2 = move(tmpBounds.getCenter(), -141.0, -141.0);
        boundsBuilder.include(point2);
        boundsBuilder.include(point1);

        return boundsBuilder.build();
    }

    public static int getCameraUpdateMapPadding(View mapView) {
        int padding = 10; // в процентах
        // Ten percent of the shorter side, e.g. 1080 by 1920 gives 108 px; a view not yet laid out
        // reports 0 and gives 0.
        return (int) (Math.min(mapView.getWidth(), mapView.getHeight()) * padding / 100f);
    }

    public enum MapMarker {
        ORIGIN(0, R.drawable.map_marker_1),
        DESTINATION_1(1, R.drawable.map_marker_2),
        DESTINATION_2(2, R.drawable.map_marker_3),
        DESTINATION_3(3, R.drawable.map_marker_4),
        DESTINATION_4(4, R.drawable.map_marker_5)
        ;


                    public final int index;
                    public final int iconId;

        MapMarker(int index, int iconId) {
            this.index = index;
            this.iconId = iconId;
        }

        /**
         * Valid indices are 0 to 4, and any other throws.
         */
        public static MapMarker findByIndex(int pointIndex) {
            for (MapMarker value : values()) {
                if (value.index == pointIndex) {
                    return value;
                }
            }

            throw new IllegalArgumentException("Value for index=" + pointIndex + " not found");
        }
    }

    private static LatLng move(LatLng start, double north, double east) {
        double dLon = meterToLongitude(east, start.latitude);
        double dlat = meterToLatitude(north);
        return new LatLng(start.latitude + dlat, start.longitude + dLon);
    }

    /**
     * The east-west circle shrinks with cos(latitude): at 60 degrees, 141 m east is 141 / 3183099
     * rad, about 0.00254 degrees, twice the change at the equator.
     */
    private static double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTHRADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    private static double meterToLatitude(double meterToNorth) {
        // 141 m north is 141 / 6366198 rad, about 0.00127 degrees.
        double rad = meterToNorth / EARTHRADIUS;
        return Math.toDegrees(rad);
    }
}
