/*
 * Groups a list of order filters with the car classes and sectors those filters can use, and
 * carries the group through a Parcel. The filters list is non-null after either constructor. The
 * other two lists may be null and go through ParcelUtil's nullable-list helpers. Both sides use
 * the order filters, car classes, sectors.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class OrderFilters implements Parcelable {

    private List<OrderFilter> filters;
    private List<CarClass> supportedCarClasses;
    private List<OrderFilterSector> availableSectors;

    /**
     * Only filters gets an empty list; supportedCarClasses and availableSectors stay null until
     * they are set.
     */
    public OrderFilters() {
        filters = new ArrayList<>();
    }

    /**
     * filters uses Parcel.writeList, which records each element's class with its data, while the
     * other two lists use the ParcelUtil helpers. The read side must use the matching method for
     * each list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(filters);
        ParcelUtil.writeNullableList(dest, supportedCarClasses);
        ParcelUtil.writeNullableList(dest, availableSectors);
    }

    public static Creator<OrderFilters> CREATOR = new Creator<OrderFilters>() {
        @Override
        public OrderFilters[] newArray(int size) {
            return new OrderFilters[size];
        }

        @Override
        public OrderFilters createFromParcel(Parcel source) {
            return new OrderFilters(source);
        }
    };

    /**
     * Reads into a fresh ArrayList using OrderFilter's class loader so the nested OrderFilter
     * parcels can be rebuilt. The result is non-null even when the written list was empty.
     */
    private OrderFilters(Parcel source) {
        filters = new ArrayList<>();
        source.readList(filters, OrderFilter.class.getClassLoader());
        supportedCarClasses = ParcelUtil.readNullableList(source, CarClass.class);
        availableSectors = ParcelUtil.readNullableList(source, OrderFilterSector.class);
    }

    public List<OrderFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<OrderFilter> filters) {
        this.filters = filters;
    }

    public List<CarClass> getSupportedCarClasses() {
        return supportedCarClasses;
    }

    public void setSupportedCarClasses(List<CarClass> supportedCarClasses) {
        this.supportedCarClasses = supportedCarClasses;
    }

    public List<OrderFilterSector> getAvailableSectors() {
        return availableSectors;
    }

    public void setAvailableSectors(List<OrderFilterSector> availableSectors) {
        this.availableSectors = availableSectors;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
