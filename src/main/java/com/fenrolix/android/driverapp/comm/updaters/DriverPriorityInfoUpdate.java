/*
 * Passes a DriverPriorityInfo and its request id through a Parcel. writeToParcel stores the
 * request id and then the model, the Parcel constructor reads them back in that order, and the
 * type code TYPE_DRIVER_PRIORITY_INFO is supplied by the int constructor rather than stored.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.DriverPriorityInfo;

public class DriverPriorityInfoUpdate extends ModelUpdate {

    /**
     * May be null; writeParcelable writes a null marker and the read side returns null.
     */
    private DriverPriorityInfo driverPriorityInfo;

    public DriverPriorityInfoUpdate(int requestId) {
        super(TYPE_DRIVER_PRIORITY_INFO, requestId);
    }

    public DriverPriorityInfoUpdate(Parcel parcel) {
        // Reads the model only after the request id, because any other order would misread the
        // stream written by writeToParcel.
        this(parcel.readInt());
        driverPriorityInfo = parcel.readParcelable(DriverPriorityInfo.class.getClassLoader());
    }

    public DriverPriorityInfo getDriverPriorityInfo() {
        return driverPriorityInfo;
    }

    public void setDriverPriorityInfo(DriverPriorityInfo driverPriorityInfo) {
        this.driverPriorityInfo = driverPriorityInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // Position matters: this follows the request id and must stay in step with the Parcel
        // constructor.
        dest.writeParcelable(driverPriorityInfo, flags);
    }

    /**
     * Looked up by name when Android unparcels; createFromParcel returns an instance built by the
     * Parcel constructor.
     */
    public static Parcelable.Creator<DriverPriorityInfoUpdate> CREATOR = new Parcelable.Creator<DriverPriorityInfoUpdate>() {
        @Override
        public DriverPriorityInfoUpdate[] newArray(int size) {
            return new DriverPriorityInfoUpdate[size];
        }

        @Override
        public DriverPriorityInfoUpdate createFromParcel(android.os.Parcel source) {
            return new DriverPriorityInfoUpdate(source);
        }
    };
}
