/*
 * Status codes stored in the status field of DirectionsResult.
 */
package com.fenrolix.android.driverapp.model.geocode;

public enum DirectionsStatus {
    OK, NOT_FOUND, ZERO_RESULTS, MAX_WAYPOINTS_EXCEEDED, INVALID_REQUEST, OVER_QUERY_LIMIT, REQUEST_DENIED, UNKNOWN_ERROR;
}
