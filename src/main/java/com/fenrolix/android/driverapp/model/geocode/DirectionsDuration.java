/*
 * Holds a route part's duration as shown text and a numeric value, parcelled as one string
 * followed by one long; setters fill it after the no-argument constructor, and the Parcel
 * constructor restores it from that two-field layout.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Duration of a route part: the value in seconds and the text shown for it.
 */
public class DirectionsDuration implements Parcelable {

    public static Parcelable.Creator<DirectionsDuration> CREATOR = new Parcelable.Creator<DirectionsDuration>() {
        @Override
        public DirectionsDuration[] newArray(int size) {
            return new DirectionsDuration[size];
        }

        @Override
        public DirectionsDuration createFromParcel(Parcel parcel) {
            return new DirectionsDuration(parcel);
        }
    };

    private String text;
    /**
     * A long, so writeToParcel and the Parcel constructor must both use the long methods; an int
     * on either side would shift the layout.
     */
    private long value;

    public DirectionsDuration() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public DirectionsDuration(Parcel parcel) {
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
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(text);
        parcel.writeLong(value);
    }
}
