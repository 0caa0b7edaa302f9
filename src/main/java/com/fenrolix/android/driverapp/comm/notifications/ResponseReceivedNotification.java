/*
 * Reports the outcome of a sent request: its request id, a success flag and an error message. It
 * parcels the request id first, then the flag through ParcelUtil, then the message, and its Parcel
 * constructor reads them in that exact order. It keeps the base must-see value of false and the
 * base identity-based key.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Notification about a received response to a request.
 *
 */

public class ResponseReceivedNotification extends Notification {

    public static Parcelable.Creator<ResponseReceivedNotification> CREATOR = new Parcelable.Creator<ResponseReceivedNotification>() {
        public ResponseReceivedNotification[] newArray(int size) {
            return new ResponseReceivedNotification[size];
        }

        public ResponseReceivedNotification createFromParcel(Parcel in) {
            return new ResponseReceivedNotification(in);
        }
    };

    private final boolean success;
    private final String errorMessage;

    public ResponseReceivedNotification(int requestId, boolean success, String errorMessage) {
        super(TYPE_RESPONSE_RECEIVED, requestId);
        this.success = success;
        this.errorMessage = errorMessage;
    }

    /**
     * Private, so reading from a parcel goes through CREATOR only; the argument order here must
     * match writeToParcel, request id first.
     */
    private ResponseReceivedNotification(Parcel in) {
        this(in.readInt(), ParcelUtil.readBoolean(in), in.readString());
    }
    /**
     *
     * @return true if the response came with success status
     */
    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // Written and read through ParcelUtil's paired helpers, so both sides must use the same
        // encoding.
        ParcelUtil.writeBoolean(dest, success);
        dest.writeString(errorMessage);
    }

    @Override
    public String toString() {
        // Prints the request id, success and error message; creation time is left out.
        return new ToStringBuilder(this)
                .append("requestId", getRequestId())
                .append("success", success)
                .append("errorMessage", errorMessage)
                .toString();
    }
}
