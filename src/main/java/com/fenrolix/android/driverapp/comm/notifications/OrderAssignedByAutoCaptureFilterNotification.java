/*
 * Carries the text about an order that the auto-capture filter assigned, as a must-see
 * notification that can cross Android Parcels. writeToParcel writes the text and then the request
 * id, and the Parcel constructor reads them back in that order through the two-argument
 * constructor.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderAssignedByAutoCaptureFilterNotification extends Notification {
    public static Parcelable.Creator<OrderAssignedByAutoCaptureFilterNotification> CREATOR
            = new Parcelable.Creator<OrderAssignedByAutoCaptureFilterNotification>() {
        public OrderAssignedByAutoCaptureFilterNotification[] newArray(int size) {
            return new OrderAssignedByAutoCaptureFilterNotification[size];
        }

        public OrderAssignedByAutoCaptureFilterNotification createFromParcel(Parcel in) {
            return new OrderAssignedByAutoCaptureFilterNotification(in);
        }
    };

    private final String text;

    public OrderAssignedByAutoCaptureFilterNotification(String text, int requestId) {
        super(TYPE_ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER, requestId);
        this.text = text;
    }

    public OrderAssignedByAutoCaptureFilterNotification(String text) {
        // Notifications that do not answer a sent request use UNDEF_ID, which is 0.
        this(text, UNDEF_ID);
    }

    public OrderAssignedByAutoCaptureFilterNotification(Parcel in) {
        // Java evaluates arguments left to right, so the string is read before the int, as
        // writeToParcel writes them; creation time is not parcelled, so the copy gets the time it
        // was read.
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
        return new NotifId(getType(), text.hashCode());
    }

    @Override
    public boolean isMustSee() {
        return true;
    }
}
