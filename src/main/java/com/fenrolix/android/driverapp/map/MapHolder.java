/*
 * Defines a map-provider-independent interface. Callers draw numbered routes, move the camera,
 * convert coordinates to screen points, listen for camera and click events, and forward view
 * lifecycle calls, using the app's own LatLng type. Results that need a ready map come back
 * through MapResultReceiver instead of a return value.
 */
package com.fenrolix.android.driverapp.map;

import android.graphics.Point;
import android.os.Bundle;

import com.fenrolix.android.driverapp.model.LatLng;

import java.util.List;

@SuppressWarnings("SameParameterValue")
public interface MapHolder {

    float INITIAL_ZOOM = 17F;
    float UNDEF_LOCATION_ZOOM = 1F;

    // zoom used when route bounds are smaller than MINIMAL_ROUTE_BOUNDS_IN_METERS
    float MINIMAL_ROUTE_ZOOM = 17F;

    /**
     * GoogleMapHolder measures route bounds as the southwest-to-northeast diagonal, in meters.
     */
    int MINIMAL_ROUTE_BOUNDS_IN_METERS = 300;

    void addRoute(RouteInfo routeInfo, boolean fitRoute);
    void removeRoute(int routeId);

    void moveCamera(LatLng location, Float zoom, boolean animated);
    void moveCamera(List<LatLng> locations, Float minZoom, boolean withPadding, boolean animated);

    void showWholeRoute();

    interface MapResultReceiver<T> {
        void onResult(T result);
    }
    /**
     * The point is delivered to the receiver later, not returned, because the map may not be ready
     * yet.
     */
    void toScreenPosition(LatLng latLng, MapResultReceiver<Point> pointReceiver);

    // listeners
    interface OnCameraIdleListener {
        void onCameraIdle(LatLng pos);
    }

    interface OnCameraMoveStartedListener {
        /**
         * These values match the Google Maps listener codes, which GoogleMapHolder forwards
         * unchanged.
         */
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    interface OnMapClickListener {
        void onMapClick(LatLng pos);
    }

    void setOnCameraIdleListener(OnCameraIdleListener listener);
    void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener);
    void setOnMapClickListener(OnMapClickListener listener);

    // lifecycle for views
    void onDestroy();
    void onLowMemory();

    void onSaveInstanceState(Bundle bundle);

    void onPause();

    void onStop();

    void onResume();

    void onStart();
}
