/*
 * An update with no payload: only the request id goes into the Parcel and comes back out, and the
 * int constructor sets TYPE_LOGGING_OUT_FORCED.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

public class LoggingOutForcedUpdate extends ModelUpdate {

    public LoggingOutForcedUpdate(int requestId) {
        super(TYPE_LOGGING_OUT_FORCED, requestId);
    }

    public LoggingOutForcedUpdate(Parcel parcel) {
        // The parcel holds just the request id, so reading one int restores the whole object.
        this(parcel.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
    }

    @Override
    public String toString() {
        // Returns the same text for every instance and leaves out the request id.
        return "LoggingOutForcedUpdate";
    }

    /**
     * Android finds this by the name CREATOR to rebuild instances.
     */
    public static Parcelable.Creator<LoggingOutForcedUpdate> CREATOR = new Parcelable.Creator<LoggingOutForcedUpdate>() {
        @Override
        public LoggingOutForcedUpdate[] newArray(int size) {
            return new LoggingOutForcedUpdate[size];
        }

        @Override
        public LoggingOutForcedUpdate createFromParcel(android.os.Parcel source) {
            return new LoggingOutForcedUpdate(source);
        }
    };
}
