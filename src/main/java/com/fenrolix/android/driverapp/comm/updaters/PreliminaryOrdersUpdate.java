package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

/**
 * Preliminary orders: a full list, one new or changed order, or the id of an order to drop. Every field may
 * be null, and one update may carry several of them.
 */
public class PreliminaryOrdersUpdate extends ModelUpdate {

    private List<Order> preliminaryOrders;
    private Order updateOrder;
    private Long obsoleteOrderId;

    public PreliminaryOrdersUpdate(int requestId) {
        super(TYPE_PRELIMINARY_ORDERS, requestId);
    }

    /**
     * Reads in the writeToParcel order: id, list, single order, obsolete id. The -1L marks a null
     * id on both sides.
     */
    public PreliminaryOrdersUpdate(Parcel parcel) {
        this(parcel.readInt());
        preliminaryOrders = ParcelUtil.readNullableList(parcel, Order.class);
        updateOrder = parcel.readParcelable(Order.class.getClassLoader());
        obsoleteOrderId = ParcelUtil.readNullableLong(parcel, -1L);
    }

    public List<Order> getPreliminaryOrders() {
        return preliminaryOrders;
    }

    public void setPreliminaryOrders(List<Order> preliminaryOrders) {
        this.preliminaryOrders = preliminaryOrders;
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
        ParcelUtil.writeNullableList(dest, preliminaryOrders);
        dest.writeParcelable(updateOrder, flags);
        ParcelUtil.writeNullableLong(dest, obsoleteOrderId, -1L);
    }

    public static Parcelable.Creator<PreliminaryOrdersUpdate> CREATOR = new Parcelable.Creator<PreliminaryOrdersUpdate>() {
        @Override
        public PreliminaryOrdersUpdate[] newArray(int size) {
            return new PreliminaryOrdersUpdate[size];
        }

        @Override
        public PreliminaryOrdersUpdate createFromParcel(android.os.Parcel source) {
            return new PreliminaryOrdersUpdate(source);
        }
    };
}
