/*
 * Immutable description of one route to draw: an id that selects the route's slot, a polyline,
 * optional marked path points, a color and a line style. The arrays are stored as given.
 */
package com.fenrolix.android.driverapp.map;

import com.fenrolix.android.driverapp.model.LatLng;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RouteInfo {

    public static final int ROUTE_WIDTH = 10;
    /**
     * Equals 20. GoogleMapHolder uses it as the circle stroke width and divides it by 10 for a
     * circle radius of 2.
     */
    public static final int POINT_WIDTH = ROUTE_WIDTH * 2;

    /**
     * GoogleMapHolder stores the route only for ids 1 to 3, and adding the same id again replaces
     * it.
     */
    private final int id;
    /**
     * May be null, and then no circles are drawn or included in the bounds.
     */
    private final LatLng[] pathPoints;
    /**
     * Drawn as the polyline. These points are used when fitting the camera to all routes.
     */
    private final LatLng[] routeData;
    private final int routeColor;
    private final LineStyle lineStyle;

    public enum LineStyle {
        solid, dotted
    }

    public RouteInfo(int id, LatLng[] pathPoints, LatLng[] routeData, int routeColor, LineStyle lineStyle) {
        this.id = id;
        this.pathPoints = pathPoints;
        this.routeData = routeData;
        this.routeColor = routeColor;
        this.lineStyle = lineStyle;
    }

    public int getId() {
        return id;
    }

    public LatLng[] getPathPoints() {
        return pathPoints;
    }

    public LatLng[] getRouteData() {
        return routeData;
    }

    public int getRouteColor() {
        return routeColor;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
