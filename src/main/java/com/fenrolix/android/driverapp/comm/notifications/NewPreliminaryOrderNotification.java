/*
 * Announces a new preliminary order by wrapping an Order model object with a request id under
 * TYPE_NEW_PRELIMINARY_ORDER. It parcels the order and then the request id, reads them back in the
 * same order, and keeps the inherited getNotifId and isMustSee.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;

public class NewPreliminaryOrderNotification extends Notification implements Parcelable
{
    private final Order order;

    public NewPreliminaryOrderNotification(Order order, int requestId)
    {
        super(TYPE_NEW_PRELIMINARY_ORDER, requestId);
        this.order = order;
    }

    public NewPreliminaryOrderNotification(Parcel in)
    {
        // The order is read before the request id, mirroring writeToParcel; changing one side
        // without the other would misread both fields.
        this((Order)in.readParcelable(Order.class.getClassLoader()), in.readInt());
    }

    public Order getOrder()
    {
        return order;
    }

    public static Parcelable.Creator<NewPreliminaryOrderNotification> CREATOR = new Parcelable.Creator<NewPreliminaryOrderNotification>()
    {
        @Override
        public NewPreliminaryOrderNotification[] newArray(int size)
        {
            return new NewPreliminaryOrderNotification[size];
        }

        @Override
        public NewPreliminaryOrderNotification createFromParcel(Parcel source)
        {
            return new NewPreliminaryOrderNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(order, flags);
        dest.writeInt(getRequestId());
    }
}
