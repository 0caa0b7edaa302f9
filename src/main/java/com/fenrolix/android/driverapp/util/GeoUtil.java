/*
 * Converts between Android Location, the Maps LatLng and the app's model LatLng, picks the best of
 * several location fixes, and packs fixes into a Base64 string. getBestLocation folds a list
 * through isBetterLocation, which weighs age first, then accuracy, then provider. toHtmlParameter
 * writes each non-null fix as a fixed 28-byte big-endian record: an 8-byte time and five 4-byte
 * floats. convertManualLocation gives a hand-picked point the provider "manual", accuracy 10 and
 * the current time, so it can compete with real fixes in isBetterLocation.
 */
package com.fenrolix.android.driverapp.util;

import android.location.Location;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeoUtil {

    public static final int METERS_IN_KILOMETER = 1000;
    public static final String MANUAL_LOCATION_PROVIDER = "manual";
    public static final int MANUAL_LOCATION_ACCURACY = 10;
    /**
     * Three fixed decimals, e.g. 55.7512 formats as "55.751".
     */
    public static final DecimalFormat SHORT_LAT_LNG_FORMAT = new DecimalFormat("0.000");

    public static String toHtmlParameter(Location firstLocation) {
        return toHtmlParameter(Arrays.asList(firstLocation));
    }

    /**
     * Record order is time, latitude, longitude, speed, bearing, accuracy; whoever decodes the
     * string must read the fields in exactly this order and width.
     */
    public static String toHtmlParameter(List<Location> locations) {
        // Бинарная запись координат в памяти, затем Base64
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutStream = new DataOutputStream(baos);
        try {
            for (Location location : locations) {
                if (location == null) {
                    continue;
                }

                dataOutStream.writeLong(location.getTime());
                // Latitude and longitude are narrowed from double to float, which keeps about
                // seven significant digits.
                dataOutStream.writeFloat((float) location.getLatitude());
                dataOutStream.writeFloat((float) location.getLongitude());
                dataOutStream.writeFloat(location.getSpeed());
                dataOutStream.writeFloat(location.getBearing());
                dataOutStream.writeFloat(location.getAccuracy());
            }
        } catch (IOException e) {
            // The stream only writes to memory; the checked exception is rethrown unchecked so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }

        return Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP);
    }

    /**
     * Null entries are skipped, because isBetterLocation returns false for them; an empty or
     * all-null list gives null. On a full tie of time and accuracy the earlier entry stays, so
     * list order can decide the result.
     */
    public static Location getBestLocation(List<Location> locations) {
        if (locations == null) {
            return null;
        }

        Location bestLocation = null;
        for (Location location : locations) {
            if (isBetterLocation(location, bestLocation)) {
                bestLocation = location;
            }
        }

        return bestLocation;
    }

    private static final int TWO_MINUTES = 1000 * 60 * 2;
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            return false;
        }

        if (currentBestLocation == null) {
            return true;
        }

        // Times are in milliseconds, so TWO_MINUTES is 120000; a fix more than that newer wins,
        // and one more than that older loses, whatever their accuracy.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in meters, so a smaller value is better. The int cast truncates,
        // e.g. 20.7 against 20.0 gives 0 and counts as equal.
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Example: a fix 30 s newer with accuracy 25 against 20 gives delta 5, less accurate but
        // within 200, so it wins only if both come from the same provider.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Null-tolerant equality: two null providers count as the same.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public static LatLng convert(com.fenrolix.android.driverapp.model.LatLng coordsDomain) {
        return new LatLng(coordsDomain.getLat(), coordsDomain.getLng());
    }

    public static com.fenrolix.android.driverapp.model.LatLng convert(LatLng coordsDomain) {
        return new com.fenrolix.android.driverapp.model.LatLng(coordsDomain.latitude, coordsDomain.longitude);
    }

    public static LatLng convertToGoogle(com.fenrolix.android.driverapp.model.LatLng coordsDomain) {
        return new LatLng(coordsDomain.getLat(), coordsDomain.getLng());
    }

    public static com.fenrolix.android.driverapp.model.LatLng convert(Location location) {
        return new com.fenrolix.android.driverapp.model.LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * The time is set to now, so a manual point counts as newer than older GPS fixes in
     * isBetterLocation.
     */
    public static Location convertManualLocation(com.fenrolix.android.driverapp.model.LatLng coordinates) {
        Location location = new Location(MANUAL_LOCATION_PROVIDER);
        location.setLatitude(coordinates.getLat());
        location.setLongitude(coordinates.getLng());
        location.setAccuracy(MANUAL_LOCATION_ACCURACY);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public static LatLng[] convert(com.fenrolix.android.driverapp.model.LatLng[] coordinates) {
        LatLng[] newCoordinates = new LatLng[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            newCoordinates[i] = convert(coordinates[i]);
        }

        return newCoordinates;
    }

    public static List<LatLng> convert(List<com.fenrolix.android.driverapp.model.LatLng> coordinates) {
        List<LatLng> newCoordinates = new ArrayList<>();
        for (com.fenrolix.android.driverapp.model.LatLng coordinate : coordinates) {
            newCoordinates.add(convert(coordinate));
        }

        return newCoordinates;
    }

}
