package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

/**
 * Orders on air: a full list, one new or changed order, or the id of an order to drop. Every field may
 * be null, and one update may carry several of them.
 */
public class OrdersOnAirUpdate extends ModelUpdate {

    private List<Order> ordersOnAir;
    private Order updateOrder;
    private Long obsoleteOrderId;

    public OrdersOnAirUpdate(int requestId) {
        super(TYPE_ORDERS_ON_AIR, requestId);
    }

    /**
     * Reads in the writeToParcel order: id, list, single order, obsolete id. The -1L marks a null
     * id on both sides.
     */
    public OrdersOnAirUpdate(Parcel parcel) {
        this(parcel.readInt());
        ordersOnAir = ParcelUtil.readNullableList(parcel, Order.class);
        updateOrder = parcel.readParcelable(Order.class.getClassLoader());
        obsoleteOrderId = ParcelUtil.readNullableLong(parcel, -1L);
    }

    public List<Order> getOrdersOnAir() {
        return ordersOnAir;
    }

    public void setOrdersOnAir(List<Order> ordersOnAir) {
        this.ordersOnAir = ordersOnAir;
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
        ParcelUtil.writeNullableList(dest, ordersOnAir);
        dest.writeParcelable(updateOrder, flags);
        ParcelUtil.writeNullableLong(dest, obsoleteOrderId, -1L);
    }

    public static Parcelable.Creator<OrdersOnAirUpdate> CREATOR = new Parcelable.Creator<OrdersOnAirUpdate>() {
        @Override
        public OrdersOnAirUpdate[] newArray(int size) {
            return new OrdersOnAirUpdate[size];
        }

        @Override
        public OrdersOnAirUpdate createFromParcel(android.os.Parcel source) {
            return new OrdersOnAirUpdate(source);
        }
    };
}
