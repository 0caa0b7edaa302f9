/*
 * Wraps an order proposal as a must-see notification of type TYPE_ORDER_PROPOSAL. The proposal is
 * written as a nested Parcelable followed by the request id, and it is read back in the same order
 * using the OrderProposal class loader to rebuild the nested object.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.OrderProposal;

public class OrderProposalNotification extends Notification implements Parcelable {

    public static Parcelable.Creator<OrderProposalNotification> CREATOR = new Parcelable.Creator<OrderProposalNotification>() {
        public OrderProposalNotification[] newArray(int size) {
            return new OrderProposalNotification[size];
        }

        public OrderProposalNotification createFromParcel(Parcel in) {
            return new OrderProposalNotification(in);
        }
    };

    private final OrderProposal orderProposal;

    public OrderProposalNotification(OrderProposal orderProposal, int requestId) {
        super(TYPE_ORDER_PROPOSAL, requestId);
        this.orderProposal = orderProposal;
    }

    public OrderProposalNotification(Parcel in) {
        // The read order must mirror writeToParcel: the proposal first, then the request id.
        this(in.<OrderProposal>readParcelable(OrderProposal.class.getClassLoader()), in.readInt());
    }

    public OrderProposal getOrderProposal() {
        return orderProposal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(orderProposal, flags);
        dest.writeInt(getRequestId());
    }

    @Override
    public String toString() {
        return "OrderProposalNotification[orderProposal=" + orderProposal + "]";
    }

    @Override
    public NotifId getNotifId() {
        // The key comes from the proposed order's id instead of object identity, so notifications
        // for the same order share type and key; the proposal and its order must both be non-null.
        return new NotifId(getType(), orderProposal.getOrder().getId());
    }

    @Override
    public boolean isMustSee() {
        return true;
    }
}
