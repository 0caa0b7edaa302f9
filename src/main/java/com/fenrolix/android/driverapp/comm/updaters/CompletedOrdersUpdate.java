/*
 * Carries a list of completed Order objects with a request id through a Parcel. The list is
 * written and read by ParcelUtil.writeNullableList and readNullableList, placed right after the
 * request id, and the Parcel constructor must read in exactly the order writeToParcel writes; the
 * type code TYPE_COMPLETED_ORDERS is fixed by the int constructor.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

public class CompletedOrdersUpdate extends ModelUpdate {

    /**
     * Held by reference; the setter and getter neither copy nor check the list.
     */
    private List<Order> completedOrders;

    public CompletedOrdersUpdate(int requestId) {
        super(TYPE_COMPLETED_ORDERS, requestId);
    }

    public CompletedOrdersUpdate(Parcel parcel) {
        this(parcel.readInt());
        // Must stay paired with the writeNullableList call in writeToParcel at the same position
        // in the stream.
        completedOrders = ParcelUtil.readNullableList(parcel, Order.class);
    }

    public List<Order> getCompletedOrders() {
        return completedOrders;
    }

    public void setCompletedOrders(List<Order> completedOrders) {
        this.completedOrders = completedOrders;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // Written after the request id so the Parcel constructor can read the id first.
        ParcelUtil.writeNullableList(dest, completedOrders);
    }

    /**
     * Found by Android through the name CREATOR; both methods just build arrays or instances.
     */
    public static Parcelable.Creator<CompletedOrdersUpdate> CREATOR = new Parcelable.Creator<CompletedOrdersUpdate>() {
        @Override
        public CompletedOrdersUpdate[] newArray(int size) {
            return new CompletedOrdersUpdate[size];
        }

        @Override
        public CompletedOrdersUpdate createFromParcel(android.os.Parcel source) {
            return new CompletedOrdersUpdate(source);
        }
    };
}
