/*
 * Holds the setup values read once when a GoogleMapHolder is constructed: initial camera location,
 * gestures, my-location behavior with an optional custom button and pre-move action, and map
 * padding. Instances come only from Builder, because the constructor is private.
 */
package com.fenrolix.android.driverapp.map;

import android.view.View;

import com.fenrolix.android.driverapp.model.LatLng;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MapHolderOptions {

    /**
     * Defaults to (0, 0), not null. GoogleMapHolder therefore opens at that point with
     * INITIAL_ZOOM unless null is set explicitly, which selects its fallback location and
     * world-level zoom.
     */
    private LatLng initialLocation = new LatLng(0, 0);
    /**
     * Enabling this has effect only if a location permission is also granted when the map is set
     * up.
     */
    private boolean myLocationEnabled = false;
    private boolean allGesturesEnabled = true;
    /**
     * If my-location is active, this view replaces the built-in button. Otherwise it is set to
     * GONE.
     */
    private View customMyLocationButton = null;
    /**
     * Runs on a custom-button click, just before the camera moves, and only when a location fix
     * exists.
     */
    private Runnable onBeforeMyLocationAction = null;

    /**
     * The four paddings are passed to GoogleMap.setPadding in pixels. That setting also shifts
     * where bounds fitting centers the camera.
     */
    private int topPadding = 0;
    private int bottomPadding = 0;
    private int leftPadding = 0;
    private int rightPadding = 0;

    private MapHolderOptions() {
    }

    public LatLng getInitialLocation() {
        return initialLocation;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }

    public View getCustomMyLocationButton() {
        return customMyLocationButton;
    }

    public Runnable getOnBeforeMyLocationAction() {
        return onBeforeMyLocationAction;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public static class Builder {
        /**
         * One shared instance: build returns this same object, so setter calls made after build
         * still change options already handed out.
         */
        private final MapHolderOptions options = new MapHolderOptions();

        public Builder initialLocation(LatLng initialLocation) {
            options.initialLocation = initialLocation;
            return this;
        }

        public Builder myLocationEnabled(boolean myLocationEnabled) {
            options.myLocationEnabled = myLocationEnabled;
            return this;
        }

        public Builder allGesturesEnabled(boolean allGesturesEnabled) {
            options.allGesturesEnabled = allGesturesEnabled;
            return this;
        }

        public Builder customMyLocationButton(View customMyLocationButton) {
            options.customMyLocationButton = customMyLocationButton;
            return this;
        }

        public Builder onBeforeMyLocationAction(Runnable onBeforeMyLocationAction) {
            options.onBeforeMyLocationAction = onBeforeMyLocationAction;
            return this;
        }

        public Builder topPadding(int topPadding) {
            options.topPadding = topPadding;
            return this;
        }

        public Builder bottomPadding(int bottomPadding) {
            options.bottomPadding = bottomPadding;
            return this;
        }

        public Builder leftPadding(int leftPadding) {
            options.leftPadding = leftPadding;
            return this;
        }

        public Builder rightPadding(int rightPadding) {
            options.rightPadding = rightPadding;
            return this;
        }

        public MapHolderOptions build() {
            return options;
        }
    }
}
