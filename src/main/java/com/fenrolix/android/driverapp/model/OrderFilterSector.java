/*
 * Pairs an immutable int id with a name for a sector, the element type of OrderFilters' available
 * sectors. It carries both through a Parcel as an int, then a string.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class OrderFilterSector implements Parcelable {

    private static final String LOG_TAG = "OrderFilterSector";

    private final int id;
    private final String name;

    public OrderFilterSector(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Java evaluates constructor arguments left to right, so readInt runs before readString,
     * matching writeToParcel's order.
     */
    private OrderFilterSector(Parcel source) {
        this(source.readInt(), source.readString());
    }

    public int getId() {
        return id;
    }

    /**
     * Widens the int to a Long and prints it in decimal; for example, id 42 gives "42".
     */
    public String getIdAsString() {
        return Long.valueOf(id).toString();
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static Creator<OrderFilterSector> CREATOR = new Creator<OrderFilterSector>() {

        @Override
        public OrderFilterSector[] newArray(int size) {
            return new OrderFilterSector[size];
        }

        @Override
        public OrderFilterSector createFromParcel(Parcel source) {
            return new OrderFilterSector(source);
        }
    };

    /**
     * The reflection builder leaves out static fields such as LOG_TAG by default.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
