/*
 * Wraps a Confirmation model object as a TYPE_CONFIRMATION notification with a request id.
 * Parcelling writes the confirmation and then the request id, and the Parcel constructor reads
 * them in that order. Unlike BroadcastMessageNotification, it keeps the inherited getNotifId and
 * isMustSee.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Confirmation;

public class ConfirmationNotification extends Notification
{
    private final Confirmation confirmation;

    public ConfirmationNotification(Confirmation confirmation, int requestId)
    {
        super(TYPE_CONFIRMATION, requestId);
        this.confirmation = confirmation;
    }

    public ConfirmationNotification(Parcel in)
    {
        // Reads the confirmation before the request id, which is the order writeToParcel stores
        // them in; changing one side alone would shift both fields.
        this((Confirmation)in.readParcelable(Confirmation.class.getClassLoader()), in.readInt());
    }

    public Confirmation getConfirmation()
    {
        return confirmation;
    }

    public static Parcelable.Creator<ConfirmationNotification> CREATOR = new Parcelable.Creator<ConfirmationNotification>()
    {
        @Override
        public ConfirmationNotification[] newArray(int size)
        {
            return new ConfirmationNotification[size];
        }

        @Override
        public ConfirmationNotification createFromParcel(Parcel source)
        {
            return new ConfirmationNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(confirmation, flags);
        dest.writeInt(getRequestId());
    }
}
