/*
 * Wraps a list of ArrivalData for JSON exchange under the key ad and for passing between Android
 * components as a Parcelable.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ArrivalDataInfo implements Parcelable {

    public final static Creator<ArrivalDataInfo> CREATOR = new Creator<ArrivalDataInfo>() {
        @Override
        public ArrivalDataInfo[] newArray(int size) {
            return new ArrivalDataInfo[size];
        }
        @Override
        public ArrivalDataInfo createFromParcel(Parcel in) {
            return new ArrivalDataInfo(in);
        }
    };

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show
     * through getArrivalData.
     */
    @JsonProperty("ad")
    private final List<ArrivalData> arrivalData;


    public ArrivalDataInfo(List<ArrivalData> arrivalData) {
        this.arrivalData = arrivalData;
    }
    public ArrivalDataInfo(Parcel in) {
        // Delegates to ParcelUtil with the element class, pairing with writeNullableList in
        // writeToParcel; the two calls must stay matched.
        this(ParcelUtil.readNullableList(in, ArrivalData.class));
    }


    public List<ArrivalData> getArrivalData() {
        return arrivalData;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only content, so this call is the whole parcel format.
        ParcelUtil.writeNullableList(dest, arrivalData);
    }


    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("arrivalData", arrivalData)
                .toString();
    }
}
