/*
 * Announces a new reserved order by wrapping an Order model object with a request id under
 * TYPE_NEW_RESERVED_ORDER. It parcels the order and then the request id, reads them back in the
 * same order, and keeps the inherited getNotifId and isMustSee.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;

public class NewReservedOrderNotification extends Notification implements Parcelable
{
    private final Order order;

    public NewReservedOrderNotification(Order order, int requestId)
    {
        super(TYPE_NEW_RESERVED_ORDER, requestId);
        this.order = order;
    }

    public NewReservedOrderNotification(Parcel in)
    {
        // Uses Order's class loader so readParcelable can find the Order class when unparcelling.
        this((Order)in.readParcelable(Order.class.getClassLoader()), in.readInt());
    }

    public Order getOrder()
    {
        return order;
    }

    public static Parcelable.Creator<NewReservedOrderNotification> CREATOR = new Parcelable.Creator<NewReservedOrderNotification>()
    {
        @Override
        public NewReservedOrderNotification[] newArray(int size)
        {
            return new NewReservedOrderNotification[size];
        }

        @Override
        public NewReservedOrderNotification createFromParcel(Parcel source)
        {
            return new NewReservedOrderNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(order, flags);
        dest.writeInt(getRequestId());
    }
}
