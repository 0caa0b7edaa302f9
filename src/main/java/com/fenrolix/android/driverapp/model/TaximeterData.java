/*
 * Holds price, distance and time readings as three final strings and carries them across a Parcel
 * in that order. Equality and hashing cover all three strings and tolerate nulls. Two readings
 * that differ in any one string are unequal, and equal objects produce the same hash.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Immutable taximeter readings as the server formats them. Equal when all three strings are equal,
 * which Order.equals relies on.
 */
public class TaximeterData implements Parcelable {

    private final String price;
    private final String distance;
    private final String time;

    public TaximeterData(String price, String distance, String time) {
        this.price = price;
        this.distance = distance;
        this.time = time;
    }

    /**
     * Price, distance, then time, as writeToParcel writes them.
     */
    public TaximeterData(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getPrice() {
        return price;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(price);
        dest.writeString(distance);
        dest.writeString(time);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TaximeterData))
            return false;
        final TaximeterData other = (TaximeterData) obj;
        // Objects.equals treats two nulls as equal, so readings that both lack a distance still
        // compare equal. Formatting differences such as "10" versus "10.0" make readings unequal.
        return Objects.equals(price, other.price)
                && Objects.equals(distance, other.distance)
                && Objects.equals(time, other.time);
    }

    @Override
    public int hashCode() {
        // Hashing the same three fields keeps hashCode consistent with equals. Null fields hash as
        // 0.
        return Objects.hash(price, distance, time);
    }

    @Override
    public String toString() {
        return "TaximeterData[price=" + price + " distance=" + distance + " time=" + time + "]";
    }

    public static Creator<TaximeterData> CREATOR = new Creator<TaximeterData>() {
        @Override
        public TaximeterData[] newArray(int size) {
            return new TaximeterData[size];
        }

        @Override
        public TaximeterData createFromParcel(Parcel source) {
            return new TaximeterData(source);
        }
    };
}
