/*
 * Carries a broadcast Message as a TYPE_BROADCAST_MESSAGE notification with a request id,
 * parcelled as the message followed by the request id. It also overrides getNotifId to identify
 * itself by the message's own id, and isMustSee to return true.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Message;

public class BroadcastMessageNotification extends Notification
{
    private final Message message;

    public BroadcastMessageNotification(Message message, int requestId)
    {
        super(TYPE_BROADCAST_MESSAGE, requestId);
        this.message = message;
    }

    public BroadcastMessageNotification(Parcel in)
    {
        this((Message)in.readParcelable(Message.class.getClassLoader()), in.readInt());
    }

    public Message getMessage()
    {
        return message;
    }

    public static Parcelable.Creator<BroadcastMessageNotification> CREATOR = new Parcelable.Creator<BroadcastMessageNotification>()
    {
        @Override
        public BroadcastMessageNotification[] newArray(int size)
        {
            return new BroadcastMessageNotification[size];
        }

        @Override
        public BroadcastMessageNotification createFromParcel(Parcel source)
        {
            return new BroadcastMessageNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(message, flags);
        dest.writeInt(getRequestId());
    }

    @Override
    public NotifId getNotifId()
    {
        // Two broadcasts with the same message id yield equal NotifIds, since NotifId compares
        // only type and object id; message must be non-null here.
        return new NotifId(getType(), message.getId());
    }

    @Override
    public boolean isMustSee()
    {
        return true;
    }
}
