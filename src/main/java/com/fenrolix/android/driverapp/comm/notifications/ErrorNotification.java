/*
 * Carries an error text as a TYPE_ERROR notification; the one-argument constructor uses UNDEF_ID
 * when no request is involved. The text and request id are parcelled in that order. The
 * notification is identified by a hash of its text and is marked must-see.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ErrorNotification extends Notification
{
    private final String text;

    public ErrorNotification(String text, int requestId)
    {
        super(TYPE_ERROR, requestId);
        this.text = text;
    }

    public ErrorNotification(String text)
    {
        this(text, UNDEF_ID);
    }

    public ErrorNotification(Parcel in)
    {
        this(in.readString(), in.readInt());
    }

    public String getText()
    {
        return text;
    }

    public static Parcelable.Creator<ErrorNotification> CREATOR = new Parcelable.Creator<ErrorNotification>()
    {
        @Override
        public ErrorNotification[] newArray(int size)
        {
            return new ErrorNotification[size];
        }

        @Override
        public ErrorNotification createFromParcel(Parcel source)
        {
            return new ErrorNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(text);
        dest.writeInt(getRequestId());
    }

    @Override
    public NotifId getNotifId()
    {
        // The int String hash widens to long, so two errors with identical text get equal NotifIds
        // whatever their request ids; text must be non-null here.
        return new NotifId(getType(), text.hashCode());
    }

    @Override
    public String toString()
    {
        return new ToStringBuilder(this)
                .append("text", text)
                .toString();
    }

    @Override
    public boolean isMustSee()
    {
        return true;
    }
}
