/*
 * Holds one withdrawal record as four strings (date, status, amount and currency) that are set
 * once in the constructor and only read afterwards. As a Parcelable, writeToParcel writes the four
 * strings in field order, and CREATOR rebuilds an entry through the Parcel constructor, which
 * reads them back in that same order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable withdrawal request as the server formats it.
 */
public class WithdrawalHistoryEntry implements Parcelable {

    private final String date;
    private final String status;
    private final String amount;
    private final String currency;

    public WithdrawalHistoryEntry(String date, String status, String amount, String currency) {
        this.date = date;
        this.status = status;
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Date, status, amount, then currency, as writeToParcel writes them.
     */
    public WithdrawalHistoryEntry(Parcel in) {
        // Java evaluates the arguments left to right, so the four reads happen in the field order.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A change to this order must be made in the Parcel constructor too, or fields come back
        // swapped.
        dest.writeString(date);
        dest.writeString(status);
        dest.writeString(amount);
        dest.writeString(currency);
    }

    public static Creator<WithdrawalHistoryEntry> CREATOR = new Creator<WithdrawalHistoryEntry>() {
        @Override
        public WithdrawalHistoryEntry[] newArray(int size) {
            return new WithdrawalHistoryEntry[size];
        }

        @Override
        public WithdrawalHistoryEntry createFromParcel(Parcel in) {
            return new WithdrawalHistoryEntry(in);
        }
    };
}
