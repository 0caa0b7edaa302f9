/*
 * Immutable arrival estimate for one order, made of origin and destination coordinates, a distance
 * string and an eta number, and identified through Idable by the order id. It passes between
 * Android components as a Parcelable, with its two nullable Long fields encoded by ParcelUtil
 * using -1L as the argument on both the read side and the write side. Equality, hash code and
 * toString are built with commons-lang over all five fields.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ArrivalData implements Parcelable, Idable<Long> {

    public final static Creator<ArrivalData> CREATOR = new Creator<ArrivalData>() {
        @Override
        public ArrivalData[] newArray(int size) {
            return new ArrivalData[size];
        }
        @Override
        public ArrivalData createFromParcel(Parcel in) {
            return new ArrivalData(in);
        }
    };


    private final Long orderId;
    private final LatLng origin;
    private final LatLng destination;
    private final String distance;
    private final Long eta;


    public ArrivalData(Parcel in) {
        // Field order here mirrors writeToParcel: order id, origin, destination, distance, eta;
        // both nullable Longs pass the same -1L as their write counterparts.
        orderId = ParcelUtil.readNullableLong(in, -1L);
        // The LatLng class loader lets readParcelable find the LatLng creator for both coordinate
        // fields.
        ClassLoader classLoader = LatLng.class.getClassLoader();
        origin = in.readParcelable(classLoader);
        destination = in.readParcelable(classLoader);
        distance = in.readString();
        eta = ParcelUtil.readNullableLong(in, -1L);
    }
    public ArrivalData(Long orderId, LatLng origin, LatLng destination, String distance, Long eta) {
        this.orderId = orderId;
        this.origin = origin;
        this.destination = destination;
        this.distance = distance;
        this.eta = eta;
    }


    @Override
    public Long getId() {
        return orderId;
    }

    public Long getOrderId() {
        return orderId;
    }
    public LatLng getOrigin() {
        return origin;
    }
    public LatLng getDestination() {
        return destination;
    }
    public String getDistance() {
        return distance;
    }
    public Long getEta() {
        return eta;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeNullableLong(dest, orderId, -1L);
        dest.writeParcelable(origin, flags);
        dest.writeParcelable(destination, flags);
        dest.writeString(distance);
        ParcelUtil.writeNullableLong(dest, eta, -1L);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArrivalData that = (ArrivalData) o;

        // All five fields take part, so two estimates for the same order that differ only in eta
        // are not equal.
        return new EqualsBuilder()
                .append(orderId, that.orderId)
                .append(origin, that.origin)
                .append(destination, that.destination)
                .append(distance, that.distance)
                .append(eta, that.eta)
                .isEquals();
    }
    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seed numbers, which 17 and 37 are, and the field list matches
        // equals.
        return new HashCodeBuilder(17, 37)
                .append(orderId)
                .append(origin)
                .append(destination)
                .append(distance)
                .append(eta)
                .toHashCode();
    }


    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("orderId", orderId)
                .append("origin", origin)
                .append("destination", destination)
                .append("distance", distance)
                .append("eta", eta)
                .toString();
    }
}
