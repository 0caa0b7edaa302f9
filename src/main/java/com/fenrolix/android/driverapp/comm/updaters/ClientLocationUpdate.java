/*
 * Carries a client position as a LatLng plus the request id through a Parcel. writeToParcel writes
 * the request id and then the LatLng, and the Parcel constructor reads the same two values in the
 * same order; the type code is set to TYPE_CLIENT_LOCATION by the int constructor and is not part
 * of the parcel.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.LatLng;

public class ClientLocationUpdate extends ModelUpdate {

    /**
     * Null until setClientLocation runs; null is written as a marker and read back as null.
     */
    private LatLng clientLocation;

    public ClientLocationUpdate(int requestId) {
        super(TYPE_CLIENT_LOCATION, requestId);
    }

    public ClientLocationUpdate(Parcel parcel) {
        // The request id must be read before the LatLng because that is the order writeToParcel
        // uses.
        this(parcel.readInt());
        clientLocation = parcel.readParcelable(LatLng.class.getClassLoader());
    }

    public LatLng getClientLocation() {
        return clientLocation;
    }

    public void setClientLocation(LatLng clientLocation) {
        this.clientLocation = clientLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(clientLocation, flags);
    }

    /**
     * Android locates this by the field name CREATOR and calls createFromParcel to rebuild the
     * update.
     */
    public static Parcelable.Creator<ClientLocationUpdate> CREATOR = new Parcelable.Creator<ClientLocationUpdate>() {
        @Override
        public ClientLocationUpdate[] newArray(int size) {
            return new ClientLocationUpdate[size];
        }

        @Override
        public ClientLocationUpdate createFromParcel(android.os.Parcel source) {
            return new ClientLocationUpdate(source);
        }
    };
}
