/*
 * A notification of type TYPE_REQUEST_CURRENT_LOCATION with no payload besides the request id,
 * which is the only value it parcels.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for current location.
 *
 */
public class RequestCurrentLocation extends Notification {


    public static Parcelable.Creator<RequestCurrentLocation> CREATOR
            = new Parcelable.Creator<RequestCurrentLocation>() {
        public RequestCurrentLocation[] newArray(int size) {
            return new RequestCurrentLocation[size];
        }

        public RequestCurrentLocation createFromParcel(Parcel in) {
            return new RequestCurrentLocation(in);
        }
    };



    public RequestCurrentLocation(int requestId) {
        super(TYPE_REQUEST_CURRENT_LOCATION, requestId);
    }

    public RequestCurrentLocation(Parcel in) {
        this(in.readInt());
    }


    /**
     * Writes just the request id, the single value the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
    }

    @Override
    public boolean isMustSee() {
        // Not must-see; with no getNotifId override, its key comes from the base identity hash, so
        // each instance has its own key.
        return false;
    }

}
