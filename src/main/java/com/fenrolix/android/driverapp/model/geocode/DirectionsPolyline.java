/*
 * Holds a single string field and parcels it with one writeString, so the Parcel constructor reads
 * exactly one string back.
 */
package com.fenrolix.android.driverapp.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Path in Google's encoded polyline form; GooglePolylineEncoder.decode turns it into points.
 */
public class DirectionsPolyline implements Parcelable {

    public static Parcelable.Creator<DirectionsPolyline> CREATOR = new Parcelable.Creator<DirectionsPolyline>() {
        @Override
        public DirectionsPolyline[] newArray(int size) {
            return new DirectionsPolyline[size];
        }

        @Override
        public DirectionsPolyline createFromParcel(Parcel parcel) {
            return new DirectionsPolyline(parcel);
        }
    };

    /**
     * Encoded text, not coordinates; decode reads it as pairs of signed values, latitude then
     * longitude, each a delta from the previous point.
     */
    private String points;

    public DirectionsPolyline() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public DirectionsPolyline(Parcel parcel) {
        // A null written by writeToParcel is read back as null.
        points = parcel.readString();
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(points);
    }
}
