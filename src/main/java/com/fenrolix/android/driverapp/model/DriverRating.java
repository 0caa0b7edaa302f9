/*
 * Immutable value holding a driver's current and previous rating as strings plus an order count,
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor use
 * the same order: two strings, then an int.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverRating implements Parcelable {
    private final String currentRating;
    private final String previousRating;
    private final int orderCount;

    public DriverRating(final String currentRating, final String previousRating, final int orderCount) {
        this.currentRating = currentRating;
        this.previousRating = previousRating;
        this.orderCount = orderCount;
    }

    public DriverRating(final Parcel source) {
        // Java evaluates arguments left to right, so the first readString fills currentRating and
        // the second fills previousRating, mirroring the write order in writeToParcel.
        this(source.readString(), source.readString(), source.readInt());
    }

    public String getCurrentRating() {
        return currentRating;
    }

    public String getPreviousRating() {
        return previousRating;
    }

    public int getOrderCount() {
        return orderCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(currentRating);
        dest.writeString(previousRating);
        dest.writeInt(orderCount);
    }

    @Override
    public String toString() {
        // Produces, for example, DriverRating[currentRating:4.9 previousRating:4.8
        // orderCount:120]; a null rating prints as null.
        return "DriverRating[" +
                "currentRating:" + currentRating +
                " previousRating:" + previousRating +
                " orderCount:" + orderCount +
                ']';
    }

    public static Creator<DriverRating> CREATOR = new Creator<DriverRating>() {
        @Override
        public DriverRating[] newArray(final int size) {
            return new DriverRating[size];
        }

        @Override
        public DriverRating createFromParcel(final Parcel source) {
            return new DriverRating(source);
        }
    };
}
