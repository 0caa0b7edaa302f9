/*
 * Reports the driver's new position in a sector queue, together with the Sector and the request
 * id. The Parcel layout is the sector as a nested Parcelable, then the position, then the request
 * id. The Parcel constructor reads them in that order and passes them straight into the main
 * constructor, whose parameters follow the same order.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Sector;

/**
 * Notification about a changed position of the driver in a sector queue.
 */

public class SectorQueuePositionChangedNotification extends Notification {

    public static Parcelable.Creator<SectorQueuePositionChangedNotification> CREATOR = new Parcelable.Creator<SectorQueuePositionChangedNotification>() {
        public SectorQueuePositionChangedNotification[] newArray(int size) {
            return new SectorQueuePositionChangedNotification[size];
        }

        public SectorQueuePositionChangedNotification createFromParcel(Parcel in) {
            return new SectorQueuePositionChangedNotification(in);
        }
    };

    private final Sector sector;
    private final int position;

    public SectorQueuePositionChangedNotification(Sector sector, int position, int requestId) {
        super(TYPE_SECTOR_QUEUE_POSITION_CHANGED, requestId);
        this.sector = sector;
        this.position = position;
    }

    public SectorQueuePositionChangedNotification(Parcel in) {
        // Both ints are read by position: the first becomes the position and the second the
        // request id, so swapping either write in writeToParcel would swap them without any error.
        this(in.<Sector>readParcelable(Sector.class.getClassLoader()), in.readInt(), in.readInt());
    }

    public Sector getSector() {
        return sector;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sector, flags);
        dest.writeInt(position);
        dest.writeInt(getRequestId());
    }

    @Override
    public String toString() {
        // Prints the position, sector and request id, but not the creation time.
        return "SectorQueuePositionChangedNotification[" +
                "position=" + position +
                " sector=" + sector + " requestId=" + getRequestId() +
                "]";
    }
}
