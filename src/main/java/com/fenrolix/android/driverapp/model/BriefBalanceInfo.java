/*
 * Holds one balance string that can be set after construction and carried across a Parcel. The
 * field is volatile, so a value set on one thread is seen by readers on another.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the current balance, as the server formats it.
 */
public class BriefBalanceInfo implements Parcelable {

    private volatile String balance;

    public BriefBalanceInfo() {
    }

    public BriefBalanceInfo(Parcel in) {
        // Reads the one string writeToParcel writes. A null balance is written and read back as
        // null.
        balance = in.readString();
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(balance);
    }

    public static Creator<BriefBalanceInfo> CREATOR = new Creator<BriefBalanceInfo>() {
        @Override
        public BriefBalanceInfo[] newArray(int size) {
            return new BriefBalanceInfo[size];
        }

        @Override
        public BriefBalanceInfo createFromParcel(Parcel in) {
            return new BriefBalanceInfo(in);
        }
    };
}
