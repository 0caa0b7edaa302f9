/*
 * Carries a StartupInfo result, tagged with TYPE_STARTUP_INFO and the id of the request that
 * produced it, through a Parcel; the Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.StartupInfo;

/**
 * Startup info with the request id. The info may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class StartupInfoUpdate extends ModelUpdate {

    private StartupInfo startupInfo;

    public StartupInfoUpdate(int requestId) {
        super(TYPE_STARTUP_INFO, requestId);
    }

    public StartupInfoUpdate(Parcel parcel) {
        // The type tag is not in the parcel; it comes from the int constructor, so the reader must
        // already know the class, as CREATOR does.
        this(parcel.readInt());
        // StartupInfo's class loader lets readParcelable resolve the nested class; a null written
        // by writeToParcel comes back as null.
        startupInfo = parcel.readParcelable(StartupInfo.class.getClassLoader());
    }

    public StartupInfo getStartupInfo() {
        return startupInfo;
    }

    public void setStartupInfo(StartupInfo startupInfo) {
        this.startupInfo = startupInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(startupInfo, flags);
    }

    public static Parcelable.Creator<StartupInfoUpdate> CREATOR = new Parcelable.Creator<StartupInfoUpdate>() {
        @Override
        public StartupInfoUpdate[] newArray(int size) {
            return new StartupInfoUpdate[size];
        }

        @Override
        public StartupInfoUpdate createFromParcel(android.os.Parcel source) {
            return new StartupInfoUpdate(source);
        }
    };
}
