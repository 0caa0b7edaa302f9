/*
 * Reports a network status transition as a pair of int codes, old and new, and is not tied to a
 * request: the constructor passes UNDEF_ID. Only the two statuses are parcelled, old then new, and
 * the Parcel constructor reads them in that order.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkStatusChangedNotification extends Notification
{
    private final int oldStatus;
    private final int newStatus;

    public NetworkStatusChangedNotification(int oldStatus, int newStatus)
    {
        // Because the request id is fixed here, writeToParcel does not store it, and reading
        // rebuilds it from this same constant.
        super(TYPE_NETWORK_STATUS_CHANGED, UNDEF_ID);
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public NetworkStatusChangedNotification(Parcel in)
    {
        this(in.readInt(), in.readInt());
    }

    public int getOldStatus()
    {
        return oldStatus;
    }

    public int getNewStatus()
    {
        return newStatus;
    }

    public static Parcelable.Creator<NetworkStatusChangedNotification> CREATOR = new Parcelable.Creator<NetworkStatusChangedNotification>()
    {
        @Override
        public NetworkStatusChangedNotification[] newArray(int size)
        {
            return new NetworkStatusChangedNotification[size];
        }

        @Override
        public NetworkStatusChangedNotification createFromParcel(Parcel source)
        {
            return new NetworkStatusChangedNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(oldStatus);
        dest.writeInt(newStatus);
    }

    @Override
    public String toString()
    {
        // Omits the request id, which is the same constant for every instance.
        return "NetworkStatusChangedNotification[" +
               "oldStatus=" + oldStatus +
               " newStatus=" + newStatus +
               "]";
    }
}
