/*
 * Wraps a fixed list of car classes that Jackson binds from the JSON key "ccs". The list is passed
 * between components as a Parcel through ParcelUtil's nullable-list helpers.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SupportedCarClasses implements Parcelable {

    @JsonProperty("ccs")
    private final List<CarClass> carClasses;

    public SupportedCarClasses(List<CarClass> carClasses) {
        this.carClasses = carClasses;
    }

    /**
     * Delegates to the list constructor with whatever readNullableList returns, the counterpart of
     * writeNullableList in writeToParcel.
     */
    public SupportedCarClasses(Parcel in) {
        this(ParcelUtil.readNullableList(in, CarClass.class));
    }

    /**
     * Returns the stored list itself; only the reference is final, so changes made through the
     * returned list reach this object.
     */
    public List<CarClass> getCarClasses() {
        return carClasses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtil.writeNullableList(out, carClasses);
    }

    public static Creator<SupportedCarClasses> CREATOR = new Creator<SupportedCarClasses>() {
        @Override
        public SupportedCarClasses[] newArray(int size) {
            return new SupportedCarClasses[size];
        }

        @Override
        public SupportedCarClasses createFromParcel(Parcel in) {
            return new SupportedCarClasses(in);
        }
    };
}
