/*
 * Holds a withdrawal history and a commission text and carries both across Parcels. The history
 * list starts empty and can be replaced through its setter.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WithdrawalInfo implements Parcelable {

    /**
     * Volatile publishes the list reference across threads, but the list itself is a plain
     * ArrayList.
     */
    private volatile List<WithdrawalHistoryEntry> history = new ArrayList<WithdrawalHistoryEntry>();
    private volatile String withdrawalCommission;

    public WithdrawalInfo() {
    }

    /**
     * Private and reached only through CREATOR. It reads the history first and the commission
     * second, the order writeToParcel writes them.
     */
    private WithdrawalInfo(Parcel in) {
        // readList appends into the list made by the field initializer, so a freshly parcelled
        // object holds exactly the written entries.
        in.readList(history, BalanceHistoryEntry.class.getClassLoader());
        withdrawalCommission = in.readString();
    }

    public List<WithdrawalHistoryEntry> getHistory() {
        return history;
    }

    public void setHistory(List<WithdrawalHistoryEntry> history) {
        this.history = history;
    }

    public String getWithdrawalCommission() {
        return withdrawalCommission;
    }

    public void setWithdrawalCommission(String withdrawalCommission) {
        this.withdrawalCommission = withdrawalCommission;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(history);
        out.writeString(withdrawalCommission);
    }

    public static Creator<WithdrawalInfo> CREATOR = new Creator<WithdrawalInfo>() {
        @Override
        public WithdrawalInfo[] newArray(int size) {
            return new WithdrawalInfo[size];
        }

        @Override
        public WithdrawalInfo createFromParcel(Parcel in) {
            return new WithdrawalInfo(in);
        }
    };
}
