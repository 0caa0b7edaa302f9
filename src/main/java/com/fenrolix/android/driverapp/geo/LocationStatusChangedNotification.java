/*
 * Carries one int location status to the activity as a parcelable notification. The constructor
 * fixes the notification type and id, so writeToParcel stores only the status. The Parcel
 * constructor reads that single int back and passes it through the same constructor, which sets
 * the type and id again. The read and write sides must stay one int each, in step.
 */
package com.fenrolix.android.driverapp.geo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.comm.notifications.Notification;

/**
 * Tells the activity the accuracy status of the current location (LocationService
 * LOCATION_STATUS_*).
 */
public class LocationStatusChangedNotification extends Notification
{
    private final int locationStatus;

    public LocationStatusChangedNotification(int locationStatus)
    {
        // The request id is always 0 for this type, so it is not parcelled.
        super(TYPE_LOCATION_STATUS_CHANGED, UNDEF_ID);
        this.locationStatus = locationStatus;
    }

    public LocationStatusChangedNotification(Parcel in)
    {
        // Reads exactly the one int that writeToParcel writes. Adding a field means changing both
        // sides, in the same order.
        this(in.readInt());
    }

    public int getLocationStatus()
    {
        return locationStatus;
    }

    public static Parcelable.Creator<LocationStatusChangedNotification> CREATOR = new Parcelable.Creator<LocationStatusChangedNotification>()
    {
        @Override
        public LocationStatusChangedNotification[] newArray(int size)
        {
            return new LocationStatusChangedNotification[size];
        }

        @Override
        public LocationStatusChangedNotification createFromParcel(Parcel source)
        {
            return new LocationStatusChangedNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(locationStatus);
    }

    @Override
    public String toString()
    {
        return "LocationStatusChangedNotification[" +
               "locationStatus=" + locationStatus +
               "]";
    }
}
