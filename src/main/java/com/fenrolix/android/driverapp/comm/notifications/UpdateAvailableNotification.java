/*
 * Carries the text about an optional new version as TYPE_UPDATE_AVAILABLE. It parcels the text and
 * then the request id and reads them back in that order. It keeps the base behaviour: not must-see
 * and keyed by identity hash, so each instance has its own key.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateAvailableNotification extends Notification {
    public static Parcelable.Creator<UpdateAvailableNotification> CREATOR
            = new Parcelable.Creator<UpdateAvailableNotification>() {
        public UpdateAvailableNotification[] newArray(int size) {
            return new UpdateAvailableNotification[size];
        }

        public UpdateAvailableNotification createFromParcel(Parcel in) {
            return new UpdateAvailableNotification(in);
        }
    };

    private final String text;

    public UpdateAvailableNotification(String text, int requestId) {
        super(TYPE_UPDATE_AVAILABLE, requestId);
        this.text = text;
    }

    public UpdateAvailableNotification(String text) {
        // The request id defaults to UNDEF_ID (0).
        this(text, UNDEF_ID);
    }

    public UpdateAvailableNotification(Parcel in) {
        // The string is read before the int, mirroring writeToParcel.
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
