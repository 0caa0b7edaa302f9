/*
 * Signals that the driver is late for an order, carrying only the order id plus the request id.
 * The id is parcelled as a primitive long and the request id as an int, in that order. The
 * notification identifies itself by order id and reports itself as must-see.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverLateNotification extends Notification
{
    private final Long orderId;

    public DriverLateNotification(Long orderId, int requestId)
    {
        super(TYPE_DRIVER_LATE, requestId);
        this.orderId = orderId;
    }

    public DriverLateNotification(Parcel in)
    {
        this(in.readLong(), in.readInt());
    }

    public Long getOrderId()
    {
        return orderId;
    }

    public static Parcelable.Creator<DriverLateNotification> CREATOR = new Parcelable.Creator<DriverLateNotification>()
    {
        @Override
        public DriverLateNotification[] newArray(int size)
        {
            return new DriverLateNotification[size];
        }

        @Override
        public DriverLateNotification createFromParcel(Parcel source)
        {
            return new DriverLateNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeLong takes a primitive, so the boxed orderId is unboxed here and must be non-null.
        dest.writeLong(orderId);
        dest.writeInt(getRequestId());
    }

    @Override
    public NotifId getNotifId()
    {
        return new NotifId(getType(), orderId);
    }

    @Override
    public boolean isMustSee()
    {
        return true;
    }
}
