/*
 * Holds an order's route as a Google-encoded polyline string plus a route type, and decodes it
 * into LatLng points on first request. The JSON form and the Parcel form carry only the order id,
 * the encoded string and the type. The decoded point list is never serialized and is rebuilt
 * lazily after either path.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenrolix.android.driverapp.geo.GooglePolylineEncoder;
import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderRoute implements Parcelable {

    private static final String LOG_TAG = "OrderRoute";

	@JsonProperty("oid") private volatile Long orderId;
	@JsonProperty("oro") private volatile String encodedRoute;
	@JsonProperty("ort") private volatile RouteType routeType;
	/**
	 * Cache of the decoded points; it stays null until getRoute is called.
	 */
	@JsonIgnore private volatile List<LatLng> route;

	public OrderRoute() {
	}

    // (orderId, encodedRoute, routeType)
    public OrderRoute(Parcel parcel) {
        // The id is read as a primitive long and boxed, so orderId is never null after reading
        // from a Parcel.
        orderId = parcel.readLong();
        encodedRoute = parcel.readString();
        routeType = ParcelUtil.readEnum(parcel, RouteType.class);
    }

    public static Creator<OrderRoute> CREATOR = new Creator<OrderRoute>() {

        @Override
        public OrderRoute[] newArray(int size) {
            return new OrderRoute[size];
        }

        @Override
        public OrderRoute createFromParcel(Parcel source) {
            return new OrderRoute(source);
        }
    };

	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public String getEncodedRoute() {
		return encodedRoute;
	}
	public void setEncodedRoute(String encodedRoute) {
		this.encodedRoute = encodedRoute;
	}

	public RouteType getRouteType() {
		return routeType;
	}

	public void setRouteType(RouteType routeType) {
		this.routeType = routeType;
	}

	/**
	 * Compares ids with equals, so the boxed Long values compare by value, not identity. A null
	 * order gives false.
	 */
	public boolean isBelongsToOrder(Order order) {
		return order != null && orderId.equals(order.getId());
	}

	/**
	 * Decodes once and caches the list, so a later setEncodedRoute does not refresh it. A null or
	 * empty encoded string gives an empty ArrayList. Otherwise Arrays.asList wraps the decoded
	 * array in a fixed-size list that rejects add and remove.
	 */
	public List<LatLng> getRoute() {
		if (route == null) {
			if (TextUtils.isEmpty(encodedRoute)) {
				// no route available
				route = new ArrayList<>();
			}
			else {
				route = Arrays.asList(GooglePolylineEncoder.decode(encodedRoute)); // as Google encoding
			}
		}
		return route;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeLong unboxes orderId, so orderId must be set before writing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orderId);
        dest.writeString(encodedRoute);
        ParcelUtil.writeEnum(dest, routeType);
    }

    public enum RouteType {
        fromOrder,
        toClient,
        toPickup
    }
}
