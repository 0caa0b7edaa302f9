/*
 * Carries a single token string with its request id through a Parcel. The type code
 * TYPE_FINANCIAL_PHONE_TOKEN comes from the int constructor; writeToParcel writes the request id
 * then the string, and the Parcel constructor reads them back in that same order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

public class FinancialPhoneTokenUpdate extends ModelUpdate {
    /**
     * Null until set; Parcel.writeString accepts null and readString returns null for it.
     */
    private String financialPhoneAuthorizedToken;

    public FinancialPhoneTokenUpdate(int requestId) {
        super(TYPE_FINANCIAL_PHONE_TOKEN, requestId);
    }

    public FinancialPhoneTokenUpdate(Parcel parcel) {
        this(parcel.readInt());
        // Read after the request id because writeToParcel writes the id first.
        financialPhoneAuthorizedToken = parcel.readString();
    }

    public String getFinancialPhoneAuthorizedToken() {
        return financialPhoneAuthorizedToken;
    }

    public void setFinancialPhoneAuthorizedToken(String financialPhoneAuthorizedToken) {
        this.financialPhoneAuthorizedToken = financialPhoneAuthorizedToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // Stored as a plain string rather than a Parcelable, so no class loader is needed to read
        // it.
        dest.writeString(financialPhoneAuthorizedToken);
    }

    /**
     * Reached by Android through the name CREATOR; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static Parcelable.Creator<FinancialPhoneTokenUpdate> CREATOR = new Parcelable.Creator<FinancialPhoneTokenUpdate>() {
        @Override
        public FinancialPhoneTokenUpdate[] newArray(int size) {
            return new FinancialPhoneTokenUpdate[size];
        }

        @Override
        public FinancialPhoneTokenUpdate createFromParcel(android.os.Parcel source) {
            return new FinancialPhoneTokenUpdate(source);
        }
    };
}
