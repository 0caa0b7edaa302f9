/*
 * Carries a BalanceInfo and the request id it answers across a Parcel. The int constructor sets
 * TYPE_BALANCE_INFO, so only the request id and the model are written, and the Parcel constructor
 * reads them in that same order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.BalanceInfo;

public class BalanceInfoUpdate extends ModelUpdate {

    private BalanceInfo balanceInfo;

    public BalanceInfoUpdate(int requestId) {
        super(TYPE_BALANCE_INFO, requestId);
    }

    public BalanceInfoUpdate(Parcel parcel) {
        // Must read the int before the object, mirroring writeToParcel; swapping either side
        // shifts every following read.
        this(parcel.readInt());
        balanceInfo = parcel.readParcelable(BalanceInfo.class.getClassLoader());
    }

    public BalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    public void setBalanceInfo(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // writeParcelable stores the class name before the object, which lets readParcelable find
        // the matching CREATOR.
        dest.writeParcelable(balanceInfo, flags);
    }

    /**
     * Found by Android under the name CREATOR; it rebuilds instances through the Parcel
     * constructor.
     */
    public static Parcelable.Creator<BalanceInfoUpdate> CREATOR = new Parcelable.Creator<BalanceInfoUpdate>() {
        @Override
        public BalanceInfoUpdate[] newArray(int size) {
            return new BalanceInfoUpdate[size];
        }

        @Override
        public BalanceInfoUpdate createFromParcel(android.os.Parcel source) {
            return new BalanceInfoUpdate(source);
        }
    };
}
