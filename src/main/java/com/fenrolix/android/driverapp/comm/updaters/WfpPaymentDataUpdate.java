/*
 * Carries WfpPaymentData for one request as a Parcelable, its type fixed to TYPE_WFP_PAYMENT_DATA
 * by the int constructor; the Parcel constructor reuses that constructor, so both paths set the
 * type the same way.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.WfpPaymentData;

/**
 * WayForPay payment data with the request id. The data may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class WfpPaymentDataUpdate extends ModelUpdate {

    private WfpPaymentData paymentData;

    public WfpPaymentDataUpdate(int requestId) {
        super(TYPE_WFP_PAYMENT_DATA, requestId);
    }

    public WfpPaymentDataUpdate(Parcel parcel) {
        // The type code is never read from the parcel: only the request id is, and this class
        // supplies TYPE_WFP_PAYMENT_DATA itself.
        this(parcel.readInt());
        paymentData = parcel.readParcelable(WfpPaymentData.class.getClassLoader());
    }

    public WfpPaymentData getPaymentData() {
        return paymentData;
    }

    public void setPaymentData(WfpPaymentData paymentData) {
        this.paymentData = paymentData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(paymentData, flags);
    }

    /**
     * Android looks this field up by name when unparcelling; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static Parcelable.Creator<WfpPaymentDataUpdate> CREATOR = new Parcelable.Creator<WfpPaymentDataUpdate>() {
        @Override
        public WfpPaymentDataUpdate[] newArray(int size) {
            return new WfpPaymentDataUpdate[size];
        }

        @Override
        public WfpPaymentDataUpdate createFromParcel(android.os.Parcel source) {
            return new WfpPaymentDataUpdate(source);
        }
    };
}
