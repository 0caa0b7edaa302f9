/*
 * Holds the payment aggregator's name, alias and country as volatile mutable fields. Jackson can
 * fill them from the short keys, and setters can change them later. Across a Parcel the enum name
 * goes first through ParcelUtil, followed by the two strings. The private Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The payment aggregator the server uses for the driver, with its alias and country. JSON keys
 * are the short ones the server sends.
 */
@JsonIgnoreProperties("stability")
public class PaymentAggregator implements Parcelable {

    @JsonProperty("pan")
    private volatile PaymentAggregatorName name;
    @JsonProperty("paal")
    private volatile String alias;
    @JsonProperty("pact")
    private volatile String country;

    public PaymentAggregator() {
    }

    /**
     * Reads in the writeToParcel order: name, alias, country.
     */
    private PaymentAggregator(Parcel in) {
        // The enum is read through ParcelUtil.readEnum with its class, which pairs with
        // ParcelUtil.writeEnum in writeToParcel. Reading the strings first would shift every
        // value.
        name = ParcelUtil.readEnum(in, PaymentAggregatorName.class);
        alias = in.readString();
        country = in.readString();
    }

    public PaymentAggregatorName getName() {
        return name;
    }

    public void setName(PaymentAggregatorName name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtil.writeEnum(out, name);
        out.writeString(alias);
        out.writeString(country);
    }

    @Override
    public String toString() {
        // Fields that were never set print as null.
        return "PaymentAggregator[name=" + name + " alias=" + alias + " country=" + country + "]";
    }

    public static Creator<PaymentAggregator> CREATOR = new Creator<PaymentAggregator>() {
        public PaymentAggregator[] newArray(int size) {
            return new PaymentAggregator[size];
        }

        public PaymentAggregator createFromParcel(Parcel in) {
            return new PaymentAggregator(in);
        }
    };
}
