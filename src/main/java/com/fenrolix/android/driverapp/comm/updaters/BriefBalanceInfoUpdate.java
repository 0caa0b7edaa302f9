/*
 * Moves a BriefBalanceInfo, tagged with a request id, through a Parcel. The type code
 * TYPE_BRIEF_BALANCE_INFO comes from the int constructor rather than from the parcel, so the
 * parcel holds only the request id followed by the model, written by writeToParcel and read back
 * in the same order by the Parcel constructor.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.BriefBalanceInfo;

public class BriefBalanceInfoUpdate extends ModelUpdate {

    /**
     * Null until set; a null value survives the round trip as null.
     */
    private BriefBalanceInfo briefBalanceInfo;

    public BriefBalanceInfoUpdate(int requestId) {
        super(TYPE_BRIEF_BALANCE_INFO, requestId);
    }

    public BriefBalanceInfoUpdate(Parcel parcel) {
        // First read matches the first write, the request id, and chaining to this(int) restores
        // the type code.
        this(parcel.readInt());
        briefBalanceInfo = parcel.readParcelable(BriefBalanceInfo.class.getClassLoader());
    }

    public BriefBalanceInfo getBriefBalanceInfo() {
        return briefBalanceInfo;
    }

    public void setBriefBalanceInfo(BriefBalanceInfo briefBalanceInfo) {
        this.briefBalanceInfo = briefBalanceInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // Written after the request id; the Parcel constructor depends on that position.
        dest.writeParcelable(briefBalanceInfo, flags);
    }

    /**
     * Looked up by Android by its name; createFromParcel returns a fresh instance built by the
     * Parcel constructor.
     */
    public static Parcelable.Creator<BriefBalanceInfoUpdate> CREATOR = new Parcelable.Creator<BriefBalanceInfoUpdate>() {
        @Override
        public BriefBalanceInfoUpdate[] newArray(int size) {
            return new BriefBalanceInfoUpdate[size];
        }

        @Override
        public BriefBalanceInfoUpdate createFromParcel(android.os.Parcel source) {
            return new BriefBalanceInfoUpdate(source);
        }
    };
}
