/*
 * Announces a new on-air order by wrapping an Order model object with a request id under
 * TYPE_NEW_ORDER_ON_AIR. It parcels the order and then the request id, reads them back in the same
 * order, and keeps the inherited getNotifId and isMustSee.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;

public class NewOrderOnAirNotification extends Notification implements Parcelable
{
    private final Order order;

    public NewOrderOnAirNotification(Order order, int requestId)
    {
        super(TYPE_NEW_ORDER_ON_AIR, requestId);
        this.order = order;
    }

    public NewOrderOnAirNotification(Parcel in)
    {
        // Uses Order's class loader so readParcelable can find the Order class when unparcelling.
        this((Order)in.readParcelable(Order.class.getClassLoader()), in.readInt());
    }

    public Order getOrder()
    {
        return order;
    }

    public static Parcelable.Creator<NewOrderOnAirNotification> CREATOR = new Parcelable.Creator<NewOrderOnAirNotification>()
    {
        @Override
        public NewOrderOnAirNotification[] newArray(int size)
        {
            return new NewOrderOnAirNotification[size];
        }

        @Override
        public NewOrderOnAirNotification createFromParcel(Parcel source)
        {
            return new NewOrderOnAirNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(order, flags);
        dest.writeInt(getRequestId());
    }
}
