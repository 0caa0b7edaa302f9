/*
 * Immutable pair of location-tracking settings, a minimum time as a long and a minimum distance as
 * an int, carried between Android components as a Parcelable. The Parcel constructor reads a long
 * and then an int, exactly the order in which writeToParcel writes them.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GeneralDriverProperties implements Parcelable {
    private final long locationTrackingMinTime;
    private final int locationTrackingMinDistance;

    public GeneralDriverProperties(final long locationTrackingMinTime, final int locationTrackingMinDistance) {
        this.locationTrackingMinTime = locationTrackingMinTime;
        this.locationTrackingMinDistance = locationTrackingMinDistance;
    }

    public GeneralDriverProperties(final Parcel source) {
        // Delegates to the main constructor so both creation paths assign the final fields in one
        // place. readLong must come before readInt to match writeToParcel.
        this(
                source.readLong(),
                source.readInt()
        );
    }

    public long getLocationTrackingMinTime() {
        return locationTrackingMinTime;
    }

    public int getLocationTrackingMinDistance() {
        return locationTrackingMinDistance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(locationTrackingMinTime);
        dest.writeInt(locationTrackingMinDistance);
    }

    public static Creator<GeneralDriverProperties> CREATOR = new Creator<GeneralDriverProperties>() {
        @Override
        public GeneralDriverProperties[] newArray(final int size) {
            return new GeneralDriverProperties[size];
        }

        @Override
        public GeneralDriverProperties createFromParcel(final Parcel source) {
            return new GeneralDriverProperties(source);
        }
    };

}
