package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.OrderFilters;

/**
 * Order filters and the sectors they may target, with the request id. The filters may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class OrderFiltersUpdate extends ModelUpdate {

    private OrderFilters orderFilters;

    public OrderFiltersUpdate(int requestId) {
        super(TYPE_ORDER_FILTERS, requestId);
    }

    /**
     * Must mirror writeToParcel field for field, because a Parcel keeps no names, only order.
     */
    public OrderFiltersUpdate(Parcel parcel) {
        this(parcel.readInt());
        orderFilters = parcel.readParcelable(OrderFilters.class.getClassLoader());
    }

    public OrderFilters getOrderFilters() {
        return orderFilters;
    }

    public void setOrderFilters(OrderFilters orderFilters) {
        this.orderFilters = orderFilters;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(orderFilters, flags);
    }

    public static Parcelable.Creator<OrderFiltersUpdate> CREATOR = new Parcelable.Creator<OrderFiltersUpdate>() {
        @Override
        public OrderFiltersUpdate[] newArray(int size) {
            return new OrderFiltersUpdate[size];
        }

        @Override
        public OrderFiltersUpdate createFromParcel(android.os.Parcel source) {
            return new OrderFiltersUpdate(source);
        }
    };
}
