/*
 * Wraps one ArrivalDataInfo together with a request id so it can travel through an Android Parcel.
 * writeToParcel stores the request id and then the model object, and the Parcel constructor reads
 * them back in that same order, so the two must be changed together; the type code is never stored
 * because the int constructor always supplies TYPE_ARRIVAL_DATA_INFO.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.ArrivalDataInfo;

public class ArrivalDataInfoUpdate extends ModelUpdate {

    /**
     * Stays null until setArrivalDataInfo is called; writeParcelable records a null marker for it
     * and readParcelable gives null back.
     */
    private ArrivalDataInfo arrivalDataInfo;

    public ArrivalDataInfoUpdate(int requestId) {
        super(TYPE_ARRIVAL_DATA_INFO, requestId);
    }

    public ArrivalDataInfoUpdate(Parcel parcel) {
        // The request id comes first because writeToParcel writes it first; going through
        // this(int) also fixes the type code.
        this(parcel.readInt());
        arrivalDataInfo = parcel.readParcelable(ArrivalDataInfo.class.getClassLoader());
    }

    public ArrivalDataInfo getArrivalDataInfo() {
        return arrivalDataInfo;
    }

    public void setArrivalDataInfo(ArrivalDataInfo arrivalDataInfo) {
        this.arrivalDataInfo = arrivalDataInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(arrivalDataInfo, flags);
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling; createFromParcel just
     * delegates to the Parcel constructor.
     */
    public static Parcelable.Creator<ArrivalDataInfoUpdate> CREATOR = new Parcelable.Creator<ArrivalDataInfoUpdate>() {
        @Override
        public ArrivalDataInfoUpdate[] newArray(int size) {
            return new ArrivalDataInfoUpdate[size];
        }

        @Override
        public ArrivalDataInfoUpdate createFromParcel(android.os.Parcel source) {
            return new ArrivalDataInfoUpdate(source);
        }
    };
}
