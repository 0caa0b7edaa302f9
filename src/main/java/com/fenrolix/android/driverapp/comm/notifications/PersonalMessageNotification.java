/*
 * Delivers a personal Message as a must-see notification. The message travels through a Parcel as
 * a nested Parcelable followed by the request id, and it is keyed by the message's id rather than
 * by object identity.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Message;

public class PersonalMessageNotification extends Notification {
    public static Parcelable.Creator<PersonalMessageNotification> CREATOR
            = new Parcelable.Creator<PersonalMessageNotification>() {
        public PersonalMessageNotification[] newArray(int size) {
            return new PersonalMessageNotification[size];
        }

        public PersonalMessageNotification createFromParcel(Parcel in) {
            return new PersonalMessageNotification(in);
        }
    };

    private final Message message;

    public PersonalMessageNotification(Message message, int requestId) {
        super(TYPE_PERSONAL_MESSAGE, requestId);
        this.message = message;
    }

    public PersonalMessageNotification(Message message) {
        // The request id defaults to UNDEF_ID (0) for messages that do not answer a request.
        this(message, UNDEF_ID);
    }

    public PersonalMessageNotification(Parcel in) {
        this(in.<Message>readParcelable(Message.class.getClassLoader()), in.readInt());
    }

    /**
     * @return personal message
     */
    public Message getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message, flags);
        dest.writeInt(getRequestId());
    }

    @Override
    public NotifId getNotifId() {
        // Replaces the base identity-hash key, so repeated notifications about the same message id
        // get the same key; the message must not be null here.
        return new NotifId(getType(), message.getId());
    }

    @Override
    public boolean isMustSee() {
        return true;
    }
}
