/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps.MapView): the host has no
 * Play services app, so the map is a plain stand-in. It draws a plain surface with the map's
 * polygons, circles, lines and markers (as dots, with the text of a shown info window), pans the
 * map when dragged and passes a tap to the map as a marker or map click.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final int SURFACE_COLOR = 0xFFE8E6DF;
    private static final int MARKER_COLOR = 0xFFE53935;
    private static final int MARKER_OUTLINE_COLOR = 0xFFFFFFFF;
    private static final int INFO_WINDOW_TEXT_COLOR = 0xFF212121;
    private static final float MARKER_RADIUS_DP = 6f;
    private static final float MARKER_HIT_RADIUS_DP = 24f;
    private static final String STATE_KEY = "com.google.android.gms.maps.MapView.camera";

    final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    private float downX, downY, lastX, lastY;
    private boolean dragging;
    private boolean loadPosted;

    public MapView(Context context) {
        this(context, (GoogleMapOptions) null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        this(context, options, null);
    }

    /**
     * With a map given, a new view of that map (a SupportMapFragment's map in the fragment's new view).
     */
    MapView(Context context, GoogleMapOptions options, GoogleMap shown) {
        super(context);
        if (shown != null) {
            map = shown;
            map.attach(this);
        } else {
            map = new GoogleMap(this, options != null ? options.getCamera() : null);
        }
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /**
     * The map is handed to the callback on the main thread, once it is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }

    /**
     * Restores the camera saved by onSaveInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
        Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(STATE_KEY) : null;
        if (state != null) {
            // Tilt is not saved, so the camera comes back with tilt 0, while the SDK restores the
            // full camera position.
            map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(state.getDouble("lat"), state.getDouble("lng")),
                    state.getFloat("zoom"), 0, state.getFloat("bearing"))));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        Bundle state = new Bundle();
        state.putDouble("lat", camera.target.latitude);
        state.putDouble("lng", camera.target.longitude);
        state.putFloat("zoom", camera.zoom);
        state.putFloat("bearing", camera.bearing);
        outState.putBundle(STATE_KEY, state);
    }

    /**
     * Empty in this stub; in the SDK each of these lifecycle calls must be forwarded from the
     * owning activity or fragment to create, run and release the map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loadPosted && right - left > 0 && bottom - top > 0) {
            // The surface is ready to be drawn: the map counts as loaded.
            loadPosted = true;
            mainHandler.post(map::onLoaded);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(SURFACE_COLOR);
        for (Object shape : new ArrayList<>(map.shapes)) {
            if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                Path path = toPath(polygon.getPoints(), true);
                drawFill(canvas, path, polygon.getFillColor());
                drawStroke(canvas, path, polygon.getStrokeColor(), polygon.getStrokeWidth(), null);
            } else if (shape instanceof Circle) {
                drawCircle(canvas, (Circle) shape);
            } else if (shape instanceof Polyline) {
                Polyline polyline = (Polyline) shape;
                if (polyline.isVisible() && polyline.getPoints().size() > 1) {
                    drawStroke(canvas, toPath(polyline.getPoints(), false), polyline.getColor(),
                            polyline.getWidth(), polyline.getPattern());
                }
            } else if (shape instanceof Marker) {
                // Each marker becomes the same red dot and its icon is ignored, whereas the SDK
                // draws the marker's icon, a pin by default.
                drawMarker(canvas, (Marker) shape);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean first = false;
                // Only one-finger panning is handled here; the SDK also zooms, rotates and tilts
                // by multi-touch gestures when those are enabled.
                if (!dragging && map.isScrollGesturesEnabled()
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                    first = true;
                }
                if (dragging) {
                    map.panBy(lastX - event.getX(), lastY - event.getY(), first);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.onGestureEnded();
                } else {
                    performClick();
                    map.onTap(event.getX(), event.getY(), dp(MARKER_HIT_RADIUS_DP));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.onGestureEnded();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Path toPath(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            double[] screen = map.toScreen(points.get(i));
            if (i == 0) {
                path.moveTo((float) screen[0], (float) screen[1]);
            } else {
                path.lineTo((float) screen[0], (float) screen[1]);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private void drawFill(Canvas canvas, Path path, int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    private void drawStroke(Canvas canvas, Path path, int color, float width, List<PatternItem> pattern) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        if (pattern != null) {
            // Dots and gaps: a round dot of the line's width, then the gap.
            for (PatternItem item : pattern) {
                if (item instanceof Gap) {
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setPathEffect(new DashPathEffect(new float[]{0.1f, ((Gap) item).length + width}, 0));
                    break;
                }
            }
        }
        canvas.drawPath(path, paint);
    }

    private void drawCircle(Canvas canvas, Circle circle) {
        double[] center = map.toScreen(circle.getCenter());
        float radius = (float) (circle.getRadius() * map.pixelsPerMeter(circle.getCenter().latitude));
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circle.getFillColor());
        canvas.drawCircle((float) center[0], (float) center[1], radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(circle.getStrokeColor());
        paint.setStrokeWidth(circle.getStrokeWidth());
        canvas.drawCircle((float) center[0], (float) center[1], radius, paint);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        double[] center = map.toScreen(marker.getPosition());
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MARKER_COLOR);
        canvas.drawCircle((float) center[0], (float) center[1], dp(MARKER_RADIUS_DP), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2f));
        paint.setColor(MARKER_OUTLINE_COLOR);
        canvas.drawCircle((float) center[0], (float) center[1], dp(MARKER_RADIUS_DP), paint);
        if (marker.isInfoWindowShown() && marker.getTitle() != null) {
            // The info window: title, and the snippet under it, above the marker.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(INFO_WINDOW_TEXT_COLOR);
            paint.setTextSize(dp(14f));
            paint.setTextAlign(Paint.Align.CENTER);
            float y = (float) center[1] - dp(MARKER_RADIUS_DP * 2);
            if (marker.getSnippet() != null) {
                canvas.drawText(marker.getSnippet(), (float) center[0], y, paint);
                y -= dp(18f);
            }
            paint.setFakeBoldText(true);
            canvas.drawText(marker.getTitle(), (float) center[0], y, paint);
        }
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
