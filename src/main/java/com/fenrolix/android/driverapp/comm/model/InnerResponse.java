/*
 * Parcelable type with no state of its own. The Parcel constructor reads nothing and writeToParcel
 * writes nothing, so CREATOR builds an empty instance from any parcel. Jackson ignores a JSON
 * property named "stability", and toString lists fields by reflection.
 */
package com.fenrolix.android.driverapp.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@JsonIgnoreProperties({"stability"})
public class InnerResponse implements Parcelable {

    public InnerResponse(Parcel in) {
    }

    public static Parcelable.Creator<InnerResponse> CREATOR = new Parcelable.Creator<InnerResponse>() {

        @Override
        public InnerResponse[] newArray(int size) {
            return new InnerResponse[size];
        }

        @Override
        public InnerResponse createFromParcel(Parcel source) {
            return new InnerResponse(source);
        }

    };

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the type holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
