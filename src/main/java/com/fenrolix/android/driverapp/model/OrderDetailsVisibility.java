/*
 * Carries two immutable flags, one for price and one for payment type, and sends them through a
 * Parcel as two ints in a fixed order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * provides info which order data can be shown and which should be hidden
 */
public class OrderDetailsVisibility implements Parcelable {

    private final boolean price;
    private final boolean paymentType;

    /**
     * Reads price, then payment type. Only a stored 1 counts as true, so any other int becomes
     * false.
     */
    public OrderDetailsVisibility(Parcel source) {
        price = (source.readInt() == 1);
        paymentType = (source.readInt() == 1);
    }

    public OrderDetailsVisibility(boolean price, boolean paymentType) {
        this.price = price;
        this.paymentType = paymentType;
    }

    public static Creator<OrderDetailsVisibility> CREATOR = new Creator<OrderDetailsVisibility>() {
        @Override
        public OrderDetailsVisibility[] newArray(int size) {
            return new OrderDetailsVisibility[size];
        }

        @Override
        public OrderDetailsVisibility createFromParcel(Parcel source) {
            return new OrderDetailsVisibility(source);
        }
    };

    public boolean isPriceVisible() {
        return price;
    }

    public boolean isPaymentTypeVisible() {
        return paymentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Encodes each flag as 1 or 0, in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(price ? 1 : 0);
        parcel.writeInt(paymentType ? 1 : 0);
    }
}
