/*
 * Wraps a directions response as its list of routes plus a DirectionsStatus, and carries both
 * across Android components as a Parcelable. The Parcel constructor reads the routes and then the
 * status, the same order writeToParcel uses, each through a matching ParcelUtil read and write
 * helper pair.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

@Deprecated
public class DirectionsResult implements Parcelable {

    public static Parcelable.Creator<DirectionsResult> CREATOR = new Parcelable.Creator<DirectionsResult>() {
        @Override
        public DirectionsResult[] newArray(int size) {
            return new DirectionsResult[size];
        }

        @Override
        public DirectionsResult createFromParcel(Parcel parcel) {
            return new DirectionsResult(parcel);
        }
    };

    private List<DirectionsRoute> routes;

    private DirectionsStatus status;

    public DirectionsResult() {
    }

    /**
     * Keeps the order of writeToParcel, routes then status; reading the enum first would consume
     * the list's bytes as the status.
     */
    public DirectionsResult(Parcel parcel) {
        routes = ParcelUtil.readNullableList(parcel, DirectionsRoute.class);
        status = ParcelUtil.readEnum(parcel, DirectionsStatus.class);
    }

    public List<DirectionsRoute> getRoutes() {
        return routes;
    }

    public void setRoutes(List<DirectionsRoute> routes) {
        this.routes = routes;
    }

    public DirectionsStatus getStatus() {
        return status;
    }

    public void setStatus(DirectionsStatus status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtil.writeNullableList(parcel, routes);
        ParcelUtil.writeEnum(parcel, status);
    }

}
