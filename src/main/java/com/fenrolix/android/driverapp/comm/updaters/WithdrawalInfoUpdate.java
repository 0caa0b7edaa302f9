/*
 * Packs a WithdrawalInfo answer and the id of its request into a Parcelable; writeToParcel and the
 * Parcel constructor are a pair that must write and read the same fields in the same order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.WithdrawalInfo;

/**
 * Withdrawal info with the request id. The info may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class WithdrawalInfoUpdate extends ModelUpdate {

    private WithdrawalInfo withdrawalInfo;

    /**
     * Sets the type to TYPE_WITHDRAWAL_INFO; the info stays null until setWithdrawalInfo is
     * called, and a null is parcelled and restored as null.
     */
    public WithdrawalInfoUpdate(int requestId) {
        super(TYPE_WITHDRAWAL_INFO, requestId);
    }

    public WithdrawalInfoUpdate(Parcel parcel) {
        this(parcel.readInt());
        withdrawalInfo = parcel.readParcelable(WithdrawalInfo.class.getClassLoader());
    }

    public WithdrawalInfo getWithdrawalInfo() {
        return withdrawalInfo;
    }

    public void setWithdrawalInfo(WithdrawalInfo withdrawalInfo) {
        this.withdrawalInfo = withdrawalInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(withdrawalInfo, flags);
    }

    public static Parcelable.Creator<WithdrawalInfoUpdate> CREATOR = new Parcelable.Creator<WithdrawalInfoUpdate>() {
        @Override
        public WithdrawalInfoUpdate[] newArray(int size) {
            // Returns an array of the given size with every slot null, for the caller to fill.
            return new WithdrawalInfoUpdate[size];
        }

        @Override
        public WithdrawalInfoUpdate createFromParcel(android.os.Parcel source) {
            return new WithdrawalInfoUpdate(source);
        }
    };
}
