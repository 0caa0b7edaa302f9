/*
 * Holds a list of payment cards, the current payment aggregator, a global prefix and a
 * card-registration hint. Jackson fills it from JSON through the short key on each field.
 * Android's Parcel mechanism copies it between components through writeToParcel and the Parcel
 * constructor, which must handle the four fields in the same order. Every field is volatile, so a
 * reference set on one thread is seen by the next read on another.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PaymentCardInfo implements Parcelable {

    /**
     * Jackson binds the JSON key "pcd" here, and each annotated field below maps its own short key
     * the same way.
     */
    @JsonProperty("pcd")
    private volatile List<PaymentCard> paymentCards;
    @JsonProperty("pag")
    private volatile PaymentAggregator currentPaymentAggregator;
    @JsonProperty("pgp")
    private volatile String paymentGlobalPrefix;
    @JsonProperty("prch")
    private volatile String registerCardHint;

    public PaymentCardInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping any two steps
     * would give one field's bytes to another. The card list goes through ParcelUtil so that it
     * pairs with writeNullableList.
     */
    public PaymentCardInfo(Parcel in) {
        paymentCards = ParcelUtil.readNullableList(in, PaymentCard.class);
        currentPaymentAggregator = in.readParcelable(PaymentAggregator.class.getClassLoader());
        paymentGlobalPrefix = in.readString();
        registerCardHint = in.readString();
    }

    public List<PaymentCard> getPaymentCards() {
        return paymentCards;
    }

    public void setPaymentCards(List<PaymentCard> paymentCards) {
        this.paymentCards = paymentCards;
    }

    public PaymentAggregator getCurrentPaymentAggregator() {
        return currentPaymentAggregator;
    }

    public void setCurrentPaymentAggregator(PaymentAggregator currentPaymentAggregator) {
        this.currentPaymentAggregator = currentPaymentAggregator;
    }

    public String getPaymentGlobalPrefix() {
        return paymentGlobalPrefix;
    }

    public void setPaymentGlobalPrefix(String paymentGlobalPrefix) {
        this.paymentGlobalPrefix = paymentGlobalPrefix;
    }

    public String getRegisterCardHint() {
        return registerCardHint;
    }

    public void setRegisterCardHint(String registerCardHint) {
        this.registerCardHint = registerCardHint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        ParcelUtil.writeNullableList(out, paymentCards);
        out.writeParcelable(currentPaymentAggregator, flags);
        out.writeString(paymentGlobalPrefix);
        out.writeString(registerCardHint);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     */
    public static Creator<PaymentCardInfo> CREATOR = new Creator<PaymentCardInfo>() {
        public PaymentCardInfo[] newArray(int size) {
            return new PaymentCardInfo[size];
        }

        public PaymentCardInfo createFromParcel(Parcel in) {
            return new PaymentCardInfo(in);
        }
    };

    @Override
    public String toString() {
        // The default ToStringBuilder style prints the full class name and identity hash, followed
        // by the four fields in brackets.
        return new ToStringBuilder(this)
                .append("paymentCards", paymentCards)
                .append("currentPaymentAggregator", currentPaymentAggregator)
                .append("paymentGlobalPrefix", paymentGlobalPrefix)
                .append("registerCardHint", registerCardHint)
                .toString();
    }
}
