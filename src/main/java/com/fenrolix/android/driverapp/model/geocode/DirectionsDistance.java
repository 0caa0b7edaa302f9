/*
 * Holds a route part's distance as display text plus a numeric value and parcels them as a string
 * then a long; the no-argument constructor and setters let it be filled field by field, while the
 * Parcel constructor and writeToParcel rebuild it.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Distance of a route part: the value in meters and the text shown for it.
 */
public class DirectionsDistance implements Parcelable {

    public static Parcelable.Creator<DirectionsDistance> CREATOR = new Parcelable.Creator<DirectionsDistance>() {
        @Override
        public DirectionsDistance[] newArray(int size) {
            return new DirectionsDistance[size];
        }

        @Override
        public DirectionsDistance createFromParcel(Parcel parcel) {
            return new DirectionsDistance(parcel);
        }
    };

    /**
     * May be null; writeString and readString carry a null through unchanged.
     */
    private String text;
    /**
     * Stays 0 until set; being a long, it is written with writeLong, and the reader must use
     * readLong to keep the layout aligned.
     */
    private long value;

    public DirectionsDistance() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public DirectionsDistance(Parcel parcel) {
        text = parcel.readString();
        value = parcel.readLong();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeLong(value);
    }
}
