/*
 * Pairs a numeric id with a display name for one order outcome and carries the pair across a
 * Parcel. The Parcel constructor is private and is reached only through CREATOR. It delegates to
 * the public constructor, so both fields stay final.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable id and name of one way an order can end.
 */
public class OrderCompletionStatus implements Parcelable {

    private final int id;
    private final String name;

    public OrderCompletionStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The int is read before the string, as writeToParcel writes them.
     */
    private OrderCompletionStatus(Parcel source) {
        this(source.readInt(), source.readString());
    }

    public int getId() {
        return id;
    }

    /**
     * Same digits as the int: 3 gives "3".
     */
    public String getIdAsString() {
        // Builds a new string on each call. Negative ids keep their sign, so -1 gives "-1".
        return Integer.toString(id);
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public String toString() {
        // A null name prints as "null".
        return "OrderCompletionStatus[id=" + id + " name=" + name + "]";
    }

    public static Creator<OrderCompletionStatus> CREATOR = new Creator<OrderCompletionStatus>() {
        @Override
        public OrderCompletionStatus[] newArray(int size) {
            return new OrderCompletionStatus[size];
        }

        @Override
        public OrderCompletionStatus createFromParcel(Parcel source) {
            return new OrderCompletionStatus(source);
        }
    };
}
