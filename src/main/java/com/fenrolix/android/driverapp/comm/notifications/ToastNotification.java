/*
 * Carries a short text as a must-see TYPE_TOAST notification; the text and request id are
 * parcelled in that order and read back the same way.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class ToastNotification extends Notification {
    public static Parcelable.Creator<ToastNotification> CREATOR
            = new Parcelable.Creator<ToastNotification>() {
        public ToastNotification[] newArray(int size) {
            return new ToastNotification[size];
        }

        public ToastNotification createFromParcel(Parcel in) {
            return new ToastNotification(in);
        }
    };

    private final String text;

    public ToastNotification(String text, int requestId) {
        super(TYPE_TOAST, requestId);
        this.text = text;
    }

    public ToastNotification(String text) {
        // Defaults the request id to UNDEF_ID (0).
        this(text, UNDEF_ID);
    }

    public ToastNotification(Parcel in) {
        this(in.readString(), in.readInt());
    }

    /**
     * @return notification text message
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
        // The key is the type plus the text's hash, so two toasts with equal text get the same
        // key; the text must not be null, or this throws.
        return new NotifId(getType(), text.hashCode());
    }

    @Override
    public boolean isMustSee() {
        return true;
    }
}
