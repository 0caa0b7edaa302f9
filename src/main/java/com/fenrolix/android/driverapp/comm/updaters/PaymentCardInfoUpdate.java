/*
 * Carries payment card info, tagged with the payment card update type and a request id. The Parcel
 * constructor reads back exactly what writeToParcel writes, in the same order. CREATOR is what
 * Android looks up to rebuild an instance through that constructor.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.PaymentCardInfo;

/**
 * Payment card info with the request id. The info may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class PaymentCardInfoUpdate extends ModelUpdate {

    private PaymentCardInfo paymentCardInfo;

    public PaymentCardInfoUpdate(int requestId) {
        super(TYPE_PAYMENT_CARD_INFO, requestId);
    }

    public PaymentCardInfoUpdate(Parcel parcel) {
        this(parcel.readInt());
        // Uses the PaymentCardInfo class loader so the nested parcelable can be rebuilt. A null
        // info written by writeParcelable reads back as null.
        paymentCardInfo = parcel.readParcelable(PaymentCardInfo.class.getClassLoader());
    }

    public PaymentCardInfo getPaymentCardInfo() {
        return paymentCardInfo;
    }

    public void setPaymentCardInfo(PaymentCardInfo paymentCardInfo) {
        this.paymentCardInfo = paymentCardInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(paymentCardInfo, flags);
    }

    public static Parcelable.Creator<PaymentCardInfoUpdate> CREATOR = new Parcelable.Creator<PaymentCardInfoUpdate>() {
        @Override
        public PaymentCardInfoUpdate[] newArray(int size) {
            return new PaymentCardInfoUpdate[size];
        }

        @Override
        public PaymentCardInfoUpdate createFromParcel(android.os.Parcel source) {
            return new PaymentCardInfoUpdate(source);
        }
    };
}
