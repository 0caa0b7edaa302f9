package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

/**
 * Reserved orders: a full list, one new or changed order, or the id of an order to drop. Every field may
 * be null, and one update may carry several of them.
 */
public class ReservedOrdersUpdate extends ModelUpdate {

    private List<Order> reservedOrders;
    private Order updateOrder;
    private Long obsoleteOrderId;

    public ReservedOrdersUpdate(int requestId) {
        super(TYPE_RESERVED_ORDERS, requestId);
    }

    /**
     * Reads in the writeToParcel order: id, list, single order, obsolete id. The -1L marks a null
     * id on both sides.
     */
    public ReservedOrdersUpdate(Parcel parcel) {
        this(parcel.readInt());
        reservedOrders = ParcelUtil.readNullableList(parcel, Order.class);
        updateOrder = parcel.readParcelable(Order.class.getClassLoader());
        obsoleteOrderId = ParcelUtil.readNullableLong(parcel, -1L);
    }

    public List<Order> getReservedOrders() {
        return reservedOrders;
    }

    public void setReservedOrders(List<Order> reservedOrders) {
        this.reservedOrders = reservedOrders;
    }

    public Order getUpdateOrder() {
        return updateOrder;
    }

    public void setUpdateOrder(Order updateOrder) {
        this.updateOrder = updateOrder;
    }

    public Long getObsoleteOrderId() {
        return obsoleteOrderId;
    }

    public void setObsoleteOrderId(Long obsoleteOrderId) {
        this.obsoleteOrderId = obsoleteOrderId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        ParcelUtil.writeNullableList(dest, reservedOrders);
        dest.writeParcelable(updateOrder, flags);
        ParcelUtil.writeNullableLong(dest, obsoleteOrderId, -1L);
    }

    public static Parcelable.Creator<ReservedOrdersUpdate> CREATOR = new Parcelable.Creator<ReservedOrdersUpdate>() {
        @Override
        public ReservedOrdersUpdate[] newArray(int size) {
            return new ReservedOrdersUpdate[size];
        }

        @Override
        public ReservedOrdersUpdate createFromParcel(android.os.Parcel source) {
            return new ReservedOrdersUpdate(source);
        }
    };
}
