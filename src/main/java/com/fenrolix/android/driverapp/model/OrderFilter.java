/*
 * Describes an order filter for Jackson JSON mapping and for passing between components as a
 * Parcel. It holds an id, a name, an on/off switch, an auto-capture switch, a radius, two price
 * thresholds, car classes and sector-to ids. JSON keys are the short names in the JsonProperty
 * annotations. The Parcel form writes the nine fields in declaration order, and the private Parcel
 * constructor reads them back in that same order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Tells Jackson to ignore a "stability" key, which has no matching field here.
 */
@JsonIgnoreProperties("stability")
public class OrderFilter implements Parcelable {

    /**
     * Boxed so it can be null. It is parcelled with -1L as the marker value passed to ParcelUtil.
     */
    @JsonProperty("dofid")
    private Long id;
    @JsonProperty("dofn")
    private String name;
    @JsonProperty("dofa")
    private boolean active;
    @JsonProperty("dofac")
    private boolean autoCapture;
    /**
     * Boxed like id so it can be null, and parcelled with -1 as the marker.
     */
    @JsonProperty("dofrt")
    private Integer radiusTo;
    /**
     * Both price thresholds are kept as strings, so this class does no numeric parsing or
     * rounding.
     */
    @JsonProperty("dofpf")
    private String priceFrom;
    @JsonProperty("dofpk")
    private String pricePerKmFrom;
    @JsonProperty("dofcc")
    private List<CarClass> carClasses;
    @JsonProperty("dofst")
    private List<Integer> sectorToIds;

    public OrderFilter() {
    }

    /**
     * Writes the fields in declaration order. Booleans and nullable numbers go through ParcelUtil
     * helpers, whose marker values must match the ones used when reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeNullableLong(dest, id, -1L);
        dest.writeString(name);
        ParcelUtil.writeBoolean(dest, active);
        ParcelUtil.writeBoolean(dest, autoCapture);
        ParcelUtil.writeNullableInteger(dest, radiusTo, -1);
        dest.writeString(priceFrom);
        dest.writeString(pricePerKmFrom);
        ParcelUtil.writeNullableList(dest, carClasses);
        ParcelUtil.writeNullableList(dest, sectorToIds);
    }

    /**
     * Private, so outside code gets instances from a Parcel only through CREATOR. It reads in the
     * same order writeToParcel writes, with the same -1L and -1 markers.
     */
    private OrderFilter(Parcel source) {
        id = ParcelUtil.readNullableLong(source, -1L);
        name = source.readString();
        active = ParcelUtil.readBoolean(source);
        autoCapture = ParcelUtil.readBoolean(source);
        radiusTo = ParcelUtil.readNullableInteger(source, -1);
        priceFrom = source.readString();
        pricePerKmFrom = source.readString();
        carClasses = ParcelUtil.readNullableList(source, CarClass.class);
        sectorToIds = ParcelUtil.readNullableList(source, Integer.class);
    }

    public static Creator<OrderFilter> CREATOR = new Creator<OrderFilter>() {
        @Override
        public OrderFilter[] newArray(int size) {
            return new OrderFilter[size];
        }

        @Override
        public OrderFilter createFromParcel(Parcel source) {
            return new OrderFilter(source);
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * filter is enabled
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * auto capture order matching this filter
     */
    public boolean isAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        this.autoCapture = autoCapture;
    }

    public Integer getRadiusTo() {
        return radiusTo;
    }

    public void setRadiusTo(Integer radiusTo) {
        this.radiusTo = radiusTo;
    }

    public String getPriceFrom() {
        return priceFrom;
    }

    public void setPriceFrom(String priceFrom) {
        this.priceFrom = priceFrom;
    }

    public String getPricePerKmFrom() {
        return pricePerKmFrom;
    }

    public void setPricePerKmFrom(String pricePerKmFrom) {
        this.pricePerKmFrom = pricePerKmFrom;
    }

    public List<CarClass> getCarClasses() {
        return carClasses;
    }

    public void setCarClasses(List<CarClass> carClasses) {
        this.carClasses = carClasses;
    }

    public List<Integer> getSectorToIds() {
        return sectorToIds;
    }

    public void setSectorToIds(List<Integer> sectorToIds) {
        this.sectorToIds = sectorToIds;
    }

    /**
     * Builds the string by reflection over all fields, so new fields appear in the output without
     * editing this method.
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
