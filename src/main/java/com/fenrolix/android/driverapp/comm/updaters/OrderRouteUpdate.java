/*
 * Carries one order route, tagged with the route update type and a request id. Parcelling
 * round-trips through writeToParcel and the Parcel constructor, which must read the fields in the
 * same order they are written. CREATOR ties the two together for Android, which looks it up to
 * rebuild an instance.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.OrderRoute;

/**
 * Route of one order, with the request id. The route may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class OrderRouteUpdate extends ModelUpdate {

    private OrderRoute orderRoute;

    public OrderRouteUpdate(int requestId) {
        super(TYPE_ORDER_ROUTE, requestId);
    }

    public OrderRouteUpdate(Parcel parcel) {
        // The request id is read first because writeToParcel writes it first. The update type is
        // not parcelled; this constructor sets it again.
        this(parcel.readInt());
        orderRoute = parcel.readParcelable(OrderRoute.class.getClassLoader());
    }

    public OrderRoute getOrderRoute() {
        return orderRoute;
    }

    public void setOrderRoute(OrderRoute orderRoute) {
        this.orderRoute = orderRoute;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(orderRoute, flags);
    }

    public static Parcelable.Creator<OrderRouteUpdate> CREATOR = new Parcelable.Creator<OrderRouteUpdate>() {
        @Override
        public OrderRouteUpdate[] newArray(int size) {
            return new OrderRouteUpdate[size];
        }

        @Override
        public OrderRouteUpdate createFromParcel(android.os.Parcel source) {
            return new OrderRouteUpdate(source);
        }
    };
}
