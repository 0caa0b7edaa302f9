/*
 * Holds one balance-history line as three server-formatted strings and carries it across a Parcel.
 * Both directions use the same field order, and the Parcel constructor feeds the values through
 * the main constructor, so the fields stay final on either path.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable line of the balance history, kept as the server formats it. The comment may be
 * empty.
 */
public class BalanceHistoryEntry implements Parcelable {

    private final String date;
    private final String comment;
    private final String delta;

    public BalanceHistoryEntry(String date, String comment, String delta) {
        this.date = date;
        this.comment = comment;
        this.delta = delta;
    }

    /**
     * Date, comment, then delta, as writeToParcel writes them.
     */
    public BalanceHistoryEntry(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public String getDelta() {
        return delta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(comment);
        dest.writeString(delta);
    }

    @Override
    public String toString() {
        // Puts the delta before the comment, unlike the field order. A delta of "+50" with the
        // comment "bonus" gives the date, then "+50 bonus". An empty comment leaves a trailing
        // space.
        return date + " " + delta + " " + comment;
    }

    public static Creator<BalanceHistoryEntry> CREATOR = new Creator<BalanceHistoryEntry>() {
        @Override
        public BalanceHistoryEntry[] newArray(int size) {
            return new BalanceHistoryEntry[size];
        }

        @Override
        public BalanceHistoryEntry createFromParcel(Parcel in) {
            return new BalanceHistoryEntry(in);
        }
    };
}
