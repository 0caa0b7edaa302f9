/*
 * Wraps a warning text as a must-see TYPE_WARNING notification. The text and request id are
 * parcelled in that order, and the key is built from the type and the text's hash rather than from
 * object identity.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Warning is an error of lower emergency type; warnings must be showed to driver immediately.
 *
 */

public class WarningNotification extends Notification {

    public static Parcelable.Creator<WarningNotification> CREATOR = new Parcelable.Creator<WarningNotification>() {
        public WarningNotification[] newArray(int size) {
            return new WarningNotification[size];
        }

        public WarningNotification createFromParcel(Parcel in) {
            return new WarningNotification(in);
        }
    };

    private final String text;

    public WarningNotification(String text, int requestId) {
        super(TYPE_WARNING, requestId);
        this.text = text;
    }

    public WarningNotification(String text) {
        // The request id defaults to UNDEF_ID (0).
        this(text, UNDEF_ID);
    }

    public WarningNotification(Parcel in) {
        // The text is read before the request id, as it was written.
        this(in.readString(), in.readInt());
    }

    /**
     * @return warning text message
     */
    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(getRequestId());
    }

    @Override
    public NotifId getNotifId() {
        // Equal warning texts yield the same key, so repeats of one warning match; the text must
        // be non-null.
        return new NotifId(getType(), text.hashCode());
    }

    @Override
    public boolean isMustSee() {
        return true;
    }
}
