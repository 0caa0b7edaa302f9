/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): the host has no
 * Play services app, so the map is a plain stand-in. It keeps the camera (Web Mercator, 256 dp
 * tiles, no tilt), the markers and shapes that MapView draws on a plain surface, and calls the
 * listeners: camera moves are applied at once (animated ones too), each followed by a camera idle.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final double TILE_SIZE_DP = 256.0;

    /** The view that shows the map (a SupportMapFragment's map moves to the fragment's new view). */
    private MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Markers and shapes in the order they were added (drawing order). */
    final List<Object> shapes = new ArrayList<>();
    private final Runnable redraw;

    private CameraPosition camera;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private boolean myLocationEnabled;
    private boolean loaded;

    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapView mapView, CameraPosition initialCamera) {
        this.mapView = mapView;
        this.redraw = () -> this.mapView.invalidate();
        this.camera = clamp(initialCamera != null ? initialCamera
                : new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0));
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        /**
         * @return true when the click was handled; false lets the map centre on the marker
         */
        boolean onMarkerClick(Marker marker);
    }

    // ---------------------------------------------------------------- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.change.apply(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * Moves the camera at once (no animation frames).
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update.change.apply(this), OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /**
     * Pixels kept free at the map's edges: the camera target is the centre of the rest.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        redraw.run();
    }

    // ---------------------------------------------------------------- markers and shapes

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, shapes, redraw);
        return add(marker);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, shapes, redraw));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options, shapes, redraw));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, shapes, redraw));
    }

    /**
     * Removes all markers and shapes.
     */
    public void clear() {
        shapes.clear();
        redraw.run();
    }

    // ---------------------------------------------------------------- settings and listeners

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * With the my-location layer on: the newest last known location of the device's providers,
     * or null before the first fix.
     */
    @SuppressWarnings("MissingPermission")
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager locationManager =
                (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    /**
     * Called once, when the map has been laid out and drawn; at once (posted) if that has
     * happened already.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            onMapLoadedCallback = null;
            mainHandler.post(callback::onMapLoaded);
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    // ---------------------------------------------------------------- used by MapView

    /**
     * The map is shown in this view from now on.
     */
    void attach(MapView view) {
        mapView = view;
        redraw.run();
    }

    /**
     * The view has its size: the map counts as loaded, and the camera comes to rest.
     */
    void onLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
        postCameraIdle();
    }

    /**
     * A drag on the view: the map moves with the finger.
     */
    void panBy(float dxPx, float dyPx, boolean first) {
        if (first && onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        double[] center = screenCenter();
        LatLng target = fromScreen(center[0] + dxPx, center[1] + dyPx);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        redraw.run();
    }

    void onGestureEnded() {
        postCameraIdle();
    }

    /**
     * A tap on the view: a click on the marker under the finger (the last drawn one), else a click
     * on the map at that point.
     */
    void onTap(float x, float y, float hitRadiusPx) {
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Object shape = shapes.get(i);
            if (shape instanceof Marker) {
                Marker marker = (Marker) shape;
                double[] screen = toScreen(marker.getPosition());
                if (Math.hypot(screen[0] - x, screen[1] - y) <= hitRadiusPx) {
                    if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                        // Default handling: the camera centres on the marker.
                        changeCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt,
                                camera.bearing), OnCameraMoveStartedListener.REASON_API_ANIMATION);
                    }
                    return;
                }
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    boolean isScrollGesturesEnabled() {
        return uiSettings.isScrollGesturesEnabled();
    }

    /**
     * Screen position (pixels of the map view) of the point.
     */
    double[] toScreen(LatLng point) {
        double scale = worldSize(camera.zoom);
        double[] p = project(point);
        double[] c = project(camera.target);
        double dx = (p[0] - c[0]) * scale;
        double dy = (p[1] - c[1]) * scale;
        // Points are placed on the copy of the world nearest to the camera.
        if (dx > scale / 2) {
            dx -= scale;
        } else if (dx < -scale / 2) {
            dx += scale;
        }
        // The map turns against the camera bearing.
        double angle = Math.toRadians(-camera.bearing);
        double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        double[] center = screenCenter();
        return new double[]{center[0] + rx, center[1] + ry};
    }

    LatLng fromScreen(double x, double y) {
        double[] center = screenCenter();
        double rx = x - center[0];
        double ry = y - center[1];
        double angle = Math.toRadians(camera.bearing);
        double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
        double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
        double scale = worldSize(camera.zoom);
        double[] c = project(camera.target);
        return unproject(c[0] + dx / scale, c[1] + dy / scale);
    }

    /**
     * Pixels per meter at the latitude for the current zoom.
     */
    double pixelsPerMeter(double latitude) {
        double metersPerWorld = 2 * Math.PI * 6378137.0 * Math.cos(Math.toRadians(latitude));
        return worldSize(camera.zoom) / Math.max(metersPerWorld, 1e-6);
    }

    CameraPosition positionForBounds(LatLngBounds bounds, int padding) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width == 0 || height == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        }
        double availableWidth = Math.max(1, width - paddingLeft - paddingRight - 2 * padding);
        double availableHeight = Math.max(1, height - paddingTop - paddingBottom - 2 * padding);
        double[] sw = project(bounds.southwest);
        double[] ne = project(bounds.northeast);
        double spanX = Math.abs(ne[0] - sw[0]);
        double spanY = Math.abs(sw[1] - ne[1]);
        double tile = TILE_SIZE_DP * density();
        double zoomX = spanX > 0 ? log2(availableWidth / (spanX * tile)) : MAX_ZOOM;
        double zoomY = spanY > 0 ? log2(availableHeight / (spanY * tile)) : MAX_ZOOM;
        LatLng target = unproject((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
        return new CameraPosition(target, (float) Math.min(zoomX, zoomY), 0, 0);
    }

    // ---------------------------------------------------------------- internals

    private <T> T add(T shape) {
        shapes.add(shape);
        redraw.run();
        return shape;
    }

    private void changeCamera(CameraPosition newCamera, int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        camera = clamp(newCamera);
        redraw.run();
        postCameraIdle();
    }

    private void postCameraIdle() {
        mainHandler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    private static CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        LatLng target = position.target != null ? position.target : new LatLng(0, 0);
        return new CameraPosition(target, zoom, position.tilt, position.bearing);
    }

    private double[] screenCenter() {
        double width = mapView.getWidth() - paddingLeft - paddingRight;
        double height = mapView.getHeight() - paddingTop - paddingBottom;
        return new double[]{paddingLeft + width / 2, paddingTop + height / 2};
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    private double worldSize(float zoom) {
        return TILE_SIZE_DP * density() * Math.pow(2, zoom);
    }

    /**
     * Web Mercator, the world as [0, 1] x [0, 1] with north at 0.
     */
    private static double[] project(LatLng point) {
        double x = (point.longitude + 180.0) / 360.0;
        double sinLat = Math.sin(Math.toRadians(point.latitude));
        sinLat = Math.max(-0.9999, Math.min(0.9999, sinLat));
        double y = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        return new double[]{x, y};
    }

    private static LatLng unproject(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
