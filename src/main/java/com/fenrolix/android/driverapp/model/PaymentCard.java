package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A payment card known to the server or to a payment aggregator. The short JSON keys are the ones
 * the server sends for a card, and the same keys go out when cards are sent in a request.
 */
@JsonIgnoreProperties("stability")
public class PaymentCard implements Parcelable {

    @JsonProperty("pca")
    private volatile PaymentAggregatorName paymentAggregator;
    @JsonProperty("pcn")
    private volatile String title;
    @JsonProperty("pcm")
    private volatile String name;
    @JsonProperty("pce")
    private volatile String externalId;

    public PaymentCard() {
    }

    /**
     * Reads in the writeToParcel order: aggregator, title, name, external id.
     */
    private PaymentCard(Parcel in) {
        paymentAggregator = ParcelUtil.readEnum(in, PaymentAggregatorName.class);
        title = in.readString();
        name = in.readString();
        externalId = in.readString();
    }

    public PaymentAggregatorName getPaymentAggregator() {
        return paymentAggregator;
    }

    public void setPaymentAggregator(PaymentAggregatorName paymentAggregator) {
        this.paymentAggregator = paymentAggregator;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtil.writeEnum(out, paymentAggregator);
        out.writeString(title);
        out.writeString(name);
        out.writeString(externalId);
    }

    @Override
    public String toString() {
        return "PaymentCard[aggregator=" + paymentAggregator + " title=" + title + " name=" + name
                + " externalId=" + externalId + "]";
    }

    public static Creator<PaymentCard> CREATOR = new Creator<PaymentCard>() {
        public PaymentCard[] newArray(int size) {
            return new PaymentCard[size];
        }

        public PaymentCard createFromParcel(Parcel in) {
            return new PaymentCard(in);
        }
    };
}
