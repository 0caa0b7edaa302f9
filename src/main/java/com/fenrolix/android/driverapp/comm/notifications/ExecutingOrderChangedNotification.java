/*
 * Reports that the order being executed changed, with changeType saying what changed, CHANGE_UNDEF
 * or CHANGE_PAYMENT_TYPE. The change type and request id are both parcelled as ints, in that
 * order. The constructor without a request id falls back to UNDEF_ID.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class ExecutingOrderChangedNotification extends Notification
{
    public static final int CHANGE_UNDEF = 0;
    public static final int CHANGE_PAYMENT_TYPE = 1;

    private final int changeType;

    public ExecutingOrderChangedNotification(int changeType, int requestId)
    {
        super(TYPE_EXECUTING_ORDER_CHANGED, requestId);
        this.changeType = changeType;
    }

    public ExecutingOrderChangedNotification(int changeType)
    {
        this(changeType, UNDEF_ID);
    }

    public ExecutingOrderChangedNotification(Parcel in)
    {
        this(in.readInt(), in.readInt());
    }

    public int getChangeType()
    {
        return changeType;
    }

    public static Parcelable.Creator<ExecutingOrderChangedNotification> CREATOR = new Parcelable.Creator<ExecutingOrderChangedNotification>()
    {
        @Override
        public ExecutingOrderChangedNotification[] newArray(int size)
        {
            return new ExecutingOrderChangedNotification[size];
        }

        @Override
        public ExecutingOrderChangedNotification createFromParcel(Parcel source)
        {
            return new ExecutingOrderChangedNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(changeType);
        dest.writeInt(getRequestId());
    }

    @Override
    public NotifId getNotifId()
    {
        // Integer's hash is its own value, so the object id is just changeType:
        // CHANGE_PAYMENT_TYPE gives NotifId(type, 1), and repeated changes of one kind share an
        // id.
        return new NotifId(getType(), ((Integer)changeType).hashCode());
    }
}
