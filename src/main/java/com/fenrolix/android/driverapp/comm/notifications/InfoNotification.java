/*
 * Carries an informational text plus an optional relevantDriverVersion as a TYPE_INFO
 * notification. It is parcelled as text, request id, then the version through ParcelUtil's
 * nullable-long helpers, and the Parcel constructor reads the same three values in the same order.
 * It is identified by its text's hash and is marked must-see.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

public class InfoNotification extends Notification
{
    private final String text;
    private final Long relevantDriverVersion;

    public InfoNotification(String text, int requestId, Long relevantDriverVersion)
    {
        super(TYPE_INFO, requestId);
        this.text = text;
        this.relevantDriverVersion = relevantDriverVersion;
    }

    public InfoNotification(Parcel in)
    {
        // Reads the version third, after text and request id, with the same 0L argument that
        // writeToParcel passes to writeNullableLong.
        this(in.readString(), in.readInt(), ParcelUtil.readNullableLong(in, 0L));
    }

    public String getText()
    {
        return text;
    }

    public Long getRelevantDriverVersion() {
        return relevantDriverVersion;
    }

    public static Parcelable.Creator<InfoNotification> CREATOR = new Parcelable.Creator<InfoNotification>()
    {
        @Override
        public InfoNotification[] newArray(int size)
        {
            return new InfoNotification[size];
        }

        @Override
        public InfoNotification createFromParcel(Parcel source)
        {
            return new InfoNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(text);
        dest.writeInt(getRequestId());
        ParcelUtil.writeNullableLong(dest, relevantDriverVersion, 0L);
    }

    @Override
    public NotifId getNotifId()
    {
        // Equal texts give equal NotifIds whatever the version or request id; text must be
        // non-null here.
        return new NotifId(getType(), text.hashCode());
    }

    @Override
    public boolean isMustSee()
    {
        return true;
    }
}
