/*
 * Carries the text about a required new version as TYPE_UPDATE_NEEDED, parcelling the text and
 * then the request id. It does not override isMustSee or getNotifId, so it is not must-see and its
 * key is per instance, from the identity hash.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateNeededNotification extends Notification {

    public static Parcelable.Creator<UpdateNeededNotification> CREATOR
            = new Parcelable.Creator<UpdateNeededNotification>() {
        public UpdateNeededNotification[] newArray(int size) {
            return new UpdateNeededNotification[size];
        }

        public UpdateNeededNotification createFromParcel(Parcel in) {
            return new UpdateNeededNotification(in);
        }
    };

    private final String text;

    public UpdateNeededNotification(String text, int requestId) {
        super(TYPE_UPDATE_NEEDED, requestId);
        this.text = text;
    }

    public UpdateNeededNotification(String text) {
        // Uses UNDEF_ID (0) when no request is involved.
        this(text, UNDEF_ID);
    }

    public UpdateNeededNotification(Parcel in) {
        // Reads the text before the request id, the order writeToParcel uses.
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
}
