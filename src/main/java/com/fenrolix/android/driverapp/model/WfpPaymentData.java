/*
 * Holds a payment URL received under the JSON key "wfppu" and carries it between Android
 * components as a single-string Parcel.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class WfpPaymentData implements Parcelable {
    /**
     * Volatile, so a URL set on one thread is seen by the next read on another.
     */
    @JsonProperty("wfppu")
    private volatile String paymentUrl;

    public WfpPaymentData() {
    }

    /**
     * Private, so Parcel-based instances are built only through CREATOR; it reads back the one
     * string that writeToParcel writes.
     */
    private WfpPaymentData(Parcel in) {
        paymentUrl = in.readString();
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(paymentUrl);
    }

    public static Creator<WfpPaymentData> CREATOR = new Creator<WfpPaymentData>() {
        @Override
        public WfpPaymentData[] newArray(int size) {
            return new WfpPaymentData[size];
        }

        @Override
        public WfpPaymentData createFromParcel(Parcel in) {
            return new WfpPaymentData(in);
        }
    };

    @Override
    public String toString() {
        // SHORT_PREFIX_STYLE prints the simple class name, for example
        // WfpPaymentData[paymentUrl=...].
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("paymentUrl", paymentUrl)
                .toString();
    }
}
