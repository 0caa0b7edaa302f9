/*
 * Wraps a Google Maps MapView behind the MapHolder interface. It creates the view inside a given
 * container and lets the host forward its lifecycle calls. It draws up to three numbered routes
 * and moves the camera. Every map operation goes through getMap, so it runs in the map-ready
 * callback rather than at call time. The route slots in routeListRef and the mapInitiallyLoaded
 * flag are shared by those callbacks. Camera moves are silently dropped until the map has finished
 * its first load.
 */
package com.fenrolix.android.driverapp.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.util.GeoUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class GoogleMapHolder implements MapHolder {

    private static final String LOG_TAG = GoogleMapHolder.class.getSimpleName();

    // gap length is rendered in pixels
    private static final int PATTERN_GAP_LENGTH_PX = 20;

    private static final int ROUTE_Z_INDEX = 10;

    private static final PatternItem DOT = new Dot();
    private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
    // The pattern starts with a 20 px gap and then a dot, and the pair repeats along the whole
    // polyline.
    private static final List<PatternItem> DOTTED_POLYGON = Arrays.asList(GAP, DOT);

    private final MapView mapView;
    // Set to true only by the map-loaded callback registered in setUpMap. The private
    // innerMoveCamera checks it, so camera moves issued before the first load are dropped, not
    // queued.
    private boolean mapInitiallyLoaded;

    private static final int MAX_ROUTE_COUNT = 3;
    // Slot i holds the drawn objects of route id i + 1, so only ids 1 to 3 are tracked. An empty
    // slot is null.
    private final AtomicReferenceArray<RouteParts> routeListRef = new AtomicReferenceArray<>(MAX_ROUTE_COUNT);

    public GoogleMapHolder(ViewGroup mapContainer, MapHolderOptions options, Context context, Bundle savedInstanceState) {
        LatLng initialLocation = options.getInitialLocation();

        float initialZoom;
        com.google.android.gms.maps.model.LatLng googleInitialLocation;

        // MapHolderOptions defaults the location to (0, 0), so this fallback branch is reached
        // only when a caller explicitly passes null.
        if (options.getInitialLocation() != null) {
            initialZoom = INITIAL_ZOOM;
            googleInitialLocation = GeoUtil.convertToGoogle(initialLocation);
        } else {
            initialZoom = UNDEF_LOCATION_ZOOM;
            // Fixed fallback coordinate, shown at UNDEF_LOCATION_ZOOM (1), which is a world-level
            // view.
            googleInitialLocation = new com.google.android.gms.maps.model.LatLng(50.45466, 30.5238);
        }

        mapView = new MapView(context, new GoogleMapOptions()
                .camera(new CameraPosition.Builder()
                        .target(googleInitialLocation)
                        .zoom(initialZoom)
                        .build()
                )
        );

        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapContainer.addView(mapView);
        // MapView needs onCreate before any other forwarded lifecycle call. The saved state lets
        // it restore its own camera and UI state.
        mapView.onCreate(savedInstanceState);

        // UI settings, padding and the load flag are applied once, in the first ready callback.
        getMap(onMapReadyCallback -> setUpMap(onMapReadyCallback, options, context));
    }

    @Override
    public void addRoute(RouteInfo routeInfo, boolean fitRoute) {
        // Removal and drawing both run when the map callbacks fire, in call order.
        removeRoute(routeInfo.getId());
        getMap(googleMap -> {
            // Collects the route's path points and, when fitting, the points of every stored
            // polyline. This keeps one camera target for all routes on screen.
            LatLngBounds.Builder latLngBounds = LatLngBounds.builder();

            com.google.android.gms.maps.model.LatLng[] googleRouteData = GeoUtil.convert(routeInfo.getRouteData());

            PolylineOptions polylineOptions = new PolylineOptions()
                    .add(googleRouteData)
                    .zIndex(ROUTE_Z_INDEX)
                    .color(routeInfo.getRouteColor())
                    .width(RouteInfo.ROUTE_WIDTH);


            switch (routeInfo.getLineStyle()) {
                case dotted:
                    polylineOptions.pattern(DOTTED_POLYGON);
                    break;
            }

            Polyline polyline = googleMap.addPolyline(polylineOptions);

            List<Circle> points = new ArrayList<>();

            int includedCount = 0;
            if (routeInfo.getPathPoints() != null) {
                for (LatLng pointLatLng : routeInfo.getPathPoints()) {
                    com.google.android.gms.maps.model.LatLng googlePointLatLng = GeoUtil.convert(pointLatLng);
                    latLngBounds.include(googlePointLatLng);
                    includedCount++;

                    // Each path point is drawn as a filled circle. Its radius is POINT_WIDTH / 10
                    // = 2 (meters, per the Circle API) and its stroke width is 20 px.
                    points.add(googleMap.addCircle(new CircleOptions()
                            .center(googlePointLatLng)
                            .radius(RouteInfo.POINT_WIDTH / 10D)
                            .zIndex(ROUTE_Z_INDEX)
                            .strokeColor(routeInfo.getRouteColor())
                            .strokeWidth(RouteInfo.POINT_WIDTH)
                            .fillColor(routeInfo.getRouteColor())
                    ));
                }
            }

            // A route whose id is outside 1 to 3 is still drawn but never stored, so removeRoute
            // and showWholeRoute cannot reach it later.
            if (routeInfo.getId() > 0 && routeInfo.getId() <= routeListRef.length()) {
                routeListRef.set(routeInfo.getId() - 1, new RouteParts(polyline, points));
            }

            if (fitRoute) {
                // Includes the route stored just above as well as any other routes still on the
                // map.
                for (int i = 0; i < routeListRef.length(); i++) {
                    RouteParts rp = routeListRef.get(i);
                    if (rp == null) {
                        continue;
                    }
                    for (com.google.android.gms.maps.model.LatLng latLng : rp.polyline.getPoints()) {
                        latLngBounds.include(latLng);
                        includedCount++;
                    }
                }

                // LatLngBounds.Builder.build needs at least one included point, so the counter
                // guards that call.
                if (includedCount > 0) {
                    innerMoveCamera(googleMap, latLngBounds.build(), MINIMAL_ROUTE_ZOOM, true, true);
                }
            }
        });
    }

    @Override
    public void removeRoute(int routeId) {
        getMap(googleMap -> {
            // The same 1 to 3 id range as addRoute. Ids outside it have no slot to clear.
            if (routeId <= 0 || routeId > routeListRef.length()) {
                return;
            }

            RouteParts prevRouteParts = routeListRef.get(routeId - 1);
            if (prevRouteParts == null) {
                return;
            }

            prevRouteParts.polyline.remove();
            for (Circle point : prevRouteParts.points) {
                point.remove();
            }

            // Clearing the slot lets a repeated removal return early. It also keeps the removed
            // route out of the bounds used for fitting.
            routeListRef.set(routeId - 1, null);
        });
    }

    @Override
    public void moveCamera(LatLng location, Float zoom, boolean animated) {
        getMap(googleMap -> {
            Float realZoom = zoom;
            // A null zoom keeps the current camera zoom. INITIAL_ZOOM is used only if the map
            // reports no camera position.
            if (realZoom == null) {
                CameraPosition currentCP = googleMap.getCameraPosition();
                realZoom = currentCP != null ? currentCP.zoom : INITIAL_ZOOM;
            }

            innerMoveCamera(googleMap, CameraUpdateFactory.newLatLngZoom(GeoUtil.convert(location), realZoom), animated);
        });
    }

    @Override
    public void moveCamera(List<LatLng> locations, Float minZoom, boolean withPadding, boolean animated) {
        // Checked before the async call because a bounds builder with no points cannot be built.
        if (locations.isEmpty()) {
            return;
        }

        getMap(googleMap -> {
            LatLngBounds.Builder latLngBounds = LatLngBounds.builder();

            for (LatLng latLng : locations) {
                latLngBounds.include(GeoUtil.convert(latLng));
            }

            innerMoveCamera(googleMap, latLngBounds.build(), minZoom, withPadding, animated);
        });
    }

    @Override
    public void showWholeRoute() {
        getMap(googleMap -> {
            LatLngBounds.Builder latLngBounds = LatLngBounds.builder();
            int includedCount = 0;
            // Computes the union of every stored route's polyline points. Path circles are not
            // included here.
            for (int i = 0; i < routeListRef.length(); i++) {
                RouteParts rp = routeListRef.get(i);
                if (rp == null) {
                    continue;
                }
                for (com.google.android.gms.maps.model.LatLng latLng : rp.polyline.getPoints()) {
                    latLngBounds.include(latLng);
                    includedCount++;
                }
            }

            if (includedCount > 0) {
                innerMoveCamera(googleMap, latLngBounds.build(), MINIMAL_ROUTE_ZOOM, true, true);
            }
        });
    }

    @Override
    public void toScreenPosition(LatLng pos, MapResultReceiver<Point> mapResultReceiver) {
        getMap(googleMap -> {
            // Runs in the ready callback, so the receiver gets the point later. The projection
            // used is the camera as it is at that moment.
            Point screenPos = googleMap.getProjection().toScreenLocation(GeoUtil.convert(pos));
            mapResultReceiver.onResult(screenPos);
        });
    }

    // animated or direct
    private void innerMoveCamera(GoogleMap googleMap, LatLngBounds bounds, Float minimalZoom, boolean allowPadding, boolean animated) {
        CameraUpdate cameraUpdate;

        // its too small, probably single point
        if (minimalZoom != null && areBoundsTooSmall(bounds, MINIMAL_ROUTE_BOUNDS_IN_METERS)) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), minimalZoom);
        } else {
            int padding = 0;
            if (allowPadding) {
                // Example: a 1080 x 1920 px view gives a padding of 1080 * 0.1 = 108 px on every
                // side.
                padding = (int) ((double) Math.min(mapView.getWidth(), mapView.getHeight()) * 0.1D); // offset from edges of the map: 10% of its smaller side
            }

            // Before layout the view has width and height 0. That is not larger than the padding,
            // so no bounds update is built and the move is skipped.
            if (mapView.getWidth() <= padding || mapView.getHeight() <= padding) {
                cameraUpdate = null;
            } else {
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            }
        }

        if (cameraUpdate != null) {
            innerMoveCamera(googleMap, cameraUpdate, animated);
        }
    }

    private void innerMoveCamera(GoogleMap googleMap, CameraUpdate cameraUpdate, boolean animated) {
        // Moves requested before the map-loaded callback fires are discarded here.
        if (!mapInitiallyLoaded) {
            return;
        }

        if (animated) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    // Measures the southwest-to-northeast diagonal in meters and compares it with minMeters.
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minMeters) {
        float[] result = new float[1];

        Location.distanceBetween(
                bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude,
                result);

        return result[0] < minMeters;
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
    }

    @Override
    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        // The target is read when the camera becomes idle. Each call replaces any listener set
        // earlier on the GoogleMap.
        getMap(googleMap -> googleMap.setOnCameraIdleListener(() ->
                listener.onCameraIdle(GeoUtil.convert(googleMap.getCameraPosition().target))
        ));
    }

    @Override
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        // Reason codes pass through unchanged. MapHolder's REASON constants use the same values as
        // the Google Maps listener.
        getMap(googleMap -> googleMap.setOnCameraMoveStartedListener(listener::onCameraMoveStarted));
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        getMap(googleMap -> googleMap.setOnMapClickListener(latLng ->
                listener.onMapClick(GeoUtil.convert(latLng))
        ));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onStart() {
        mapView.onStart();
    }

    private void setUpMap(GoogleMap googleMap, MapHolderOptions options, Context context) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setAllGesturesEnabled(options.isAllGesturesEnabled());

        // The my-location layer needs both the option and at least one granted location
        // permission, fine or coarse.
        boolean myLocationReallyEnabled = options.isMyLocationEnabled() && (
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        );

        View customMyLocationButton = options.getCustomMyLocationButton();
        if (myLocationReallyEnabled) {
            googleMap.setMyLocationEnabled(true);
        }

        // The custom button replaces the built-in one, which is hidden. If my-location is off, the
        // custom button is set to GONE.
        if (myLocationReallyEnabled) {
            if (customMyLocationButton != null) {
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                Runnable onBeforeMyLocationAction = options.getOnBeforeMyLocationAction();
                customMyLocationButton.setVisibility(View.VISIBLE);
                customMyLocationButton.setOnClickListener(v -> {
                    // getMyLocation is null until a fix exists, and then the click does nothing.
                    // Otherwise the optional action runs first and the camera animates to the fix
                    // at INITIAL_ZOOM.
                    Location locationOrNull = googleMap.getMyLocation();
                    if (locationOrNull != null) {
                        if (onBeforeMyLocationAction != null) {
                            onBeforeMyLocationAction.run();
                        }
                        moveCamera(GeoUtil.convert(locationOrNull), INITIAL_ZOOM, true);
                    }
                });
            }
        } else {
            if (customMyLocationButton != null) {
                customMyLocationButton.setVisibility(View.GONE);
            }
        }

        googleMap.setPadding(
                options.getLeftPadding(), options.getTopPadding(),
                options.getRightPadding(), options.getBottomPadding()
        );

        // This is what enables camera moves through innerMoveCamera.
        googleMap.setOnMapLoadedCallback(() -> mapInitiallyLoaded = true);
    }

    private void getMap(OnMapReadyCallback onMapReadyCallback) {
        // getMapAsync delivers the callback on the main thread once the map is ready, so all map
        // work here runs there.
        mapView.getMapAsync(onMapReadyCallback);
    }

    // Keeps the polyline and path circles of one drawn route so removeRoute can remove them from
    // the map.
    private static class RouteParts {
        final Polyline polyline;
        final List<Circle> points;

        RouteParts(Polyline polyline, List<Circle> points) {
            this.polyline = polyline;
            this.points = points;
        }
    }
}
