/*
 * Carries one time value from the directions JSON, mapping time_zone by annotation, and passes it
 * between components as a Parcelable. The parcel constructor and writeToParcel keep text, time
 * zone and value in one shared order.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A point in time: seconds since the epoch, its time zone and the text shown for it.
 */
public class DirectionsTime implements Parcelable {

    public static Parcelable.Creator<DirectionsTime> CREATOR = new Parcelable.Creator<DirectionsTime>() {
        @Override
        public DirectionsTime[] newArray(int size) {
            return new DirectionsTime[size];
        }

        @Override
        public DirectionsTime createFromParcel(Parcel parcel) {
            return new DirectionsTime(parcel);
        }
    };

    private String text;
    @JsonProperty("time_zone")
    private String timeZone;
    /**
     * A primitive, so a JSON object without a value leaves it at 0, and it is parcelled as 0 as
     * well.
     */
    private long value;

    public DirectionsTime() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public DirectionsTime(Parcel parcel) {
        text = parcel.readString();
        // Both neighbouring reads are strings, so swapping their order here or in writeToParcel
        // would silently exchange text and time zone rather than fail.
        timeZone = parcel.readString();
        value = parcel.readLong();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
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
        parcel.writeString(timeZone);
        // Written with writeLong to match the constructor's readLong; any other width would shift
        // the following reads.
        parcel.writeLong(value);
    }
}
