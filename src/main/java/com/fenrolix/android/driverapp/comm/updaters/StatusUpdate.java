/*
 * Bundles the driver's state and the executing order into one Parcelable message tagged
 * TYPE_STATUS. The Parcel constructor reads the request id first and hands it to the int
 * constructor. It then reads the driver and the executing order in the same sequence writeToParcel
 * writes them. Either object may be null in transit, because writeParcelable and readParcelable
 * carry null through.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Order;

/**
 * Driver state and the executing order, with the request id. A null executing order means the
 * driver has none.
 */
public class StatusUpdate extends ModelUpdate {

    private Driver driver;
    private Order executingOrder;

    public StatusUpdate(int requestId) {
        super(TYPE_STATUS, requestId);
    }

    /**
     * Reads in the writeToParcel order: id, driver, executing order.
     */
    public StatusUpdate(Parcel parcel) {
        this(parcel.readInt());
        // Each object is read with its own class's loader so the nested Parcelable class can be
        // resolved.
        driver = parcel.readParcelable(Driver.class.getClassLoader());
        executingOrder = parcel.readParcelable(Order.class.getClassLoader());
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Order getExecutingOrder() {
        return executingOrder;
    }

    public void setExecutingOrder(Order executingOrder) {
        this.executingOrder = executingOrder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(driver, flags);
        // This is written after the driver. Keep the order in step with the Parcel constructor, or
        // the two objects would be read swapped.
        dest.writeParcelable(executingOrder, flags);
    }

    public static Parcelable.Creator<StatusUpdate> CREATOR = new Parcelable.Creator<StatusUpdate>() {
        @Override
        public StatusUpdate[] newArray(int size) {
            return new StatusUpdate[size];
        }

        @Override
        public StatusUpdate createFromParcel(android.os.Parcel source) {
            return new StatusUpdate(source);
        }
    };
}
