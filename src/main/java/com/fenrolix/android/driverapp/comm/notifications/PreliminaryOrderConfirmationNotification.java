/*
 * Carries the Order from a processed preliminary order as a must-see notification. writeToParcel
 * stores the order as a nested Parcelable and then the request id, and the Parcel constructor
 * reads them in that order, loading Order with its own class loader.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;

/**
 * This notifications carries information about successfully processed preliminary order.
 *
 */

public class PreliminaryOrderConfirmationNotification extends Notification implements Parcelable {

    public static Parcelable.Creator<PreliminaryOrderConfirmationNotification> CREATOR = new Parcelable.Creator<PreliminaryOrderConfirmationNotification>() {
        public PreliminaryOrderConfirmationNotification[] newArray(int size) {
            return new PreliminaryOrderConfirmationNotification[size];
        }

        public PreliminaryOrderConfirmationNotification createFromParcel(Parcel in) {
            return new PreliminaryOrderConfirmationNotification(in);
        }
    };

    private final Order order;

    public PreliminaryOrderConfirmationNotification(Order order, int requestId) {
        super(TYPE_PRELIMINARY_ORDER_CONFIRMATION, requestId);
        this.order = order;
    }

    public PreliminaryOrderConfirmationNotification(Parcel in) {
        // Creation time is not parcelled, so the rebuilt notification's creation time is the
        // moment it was read.
        this(in.<Order>readParcelable(Order.class.getClassLoader()), in.readInt());
    }

    public Order getOrder() {
        return order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(order, flags);
        dest.writeInt(getRequestId());
    }

    @Override
    public NotifId getNotifId() {
        // Keyed by the order's id, so confirmations for the same order share a key; the order must
        // be non-null.
        return new NotifId(getType(), order.getId());
    }

    @Override
    public boolean isMustSee() {
        return true;
    }
}
