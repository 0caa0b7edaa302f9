package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.TaximeterData;

/**
 * Taximeter values of the executing order, with the request id. The data may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class TaximeterUpdate extends ModelUpdate {

    private TaximeterData taximeterData;

    public TaximeterUpdate(int requestId) {
        super(TYPE_TAXIMETER, requestId);
    }

    /**
     * Must mirror writeToParcel field for field, because a Parcel keeps no names, only order.
     */
    public TaximeterUpdate(Parcel parcel) {
        this(parcel.readInt());
        taximeterData = parcel.readParcelable(TaximeterData.class.getClassLoader());
    }

    public TaximeterData getTaximeterData() {
        return taximeterData;
    }

    public void setTaximeterData(TaximeterData taximeterData) {
        this.taximeterData = taximeterData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(taximeterData, flags);
    }

    public static Parcelable.Creator<TaximeterUpdate> CREATOR = new Parcelable.Creator<TaximeterUpdate>() {
        @Override
        public TaximeterUpdate[] newArray(int size) {
            return new TaximeterUpdate[size];
        }

        @Override
        public TaximeterUpdate createFromParcel(android.os.Parcel source) {
            return new TaximeterUpdate(source);
        }
    };
}
