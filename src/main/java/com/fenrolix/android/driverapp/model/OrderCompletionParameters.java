/*
 * Bundles a completion status with a string named change to bonuses so both can be passed through
 * a Parcel. The status travels as a nested Parcelable, and the read and write paths keep the
 * status-then-string order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCompletionParameters implements Parcelable {

    private OrderCompletionStatus completionStatus;
    private String changeToBonuses;

    public OrderCompletionParameters() {
    }

    /**
     * readParcelable needs OrderCompletionStatus's class loader to rebuild the nested object. The
     * string must be read after it, matching writeToParcel.
     */
    public OrderCompletionParameters(Parcel in) {
        this.completionStatus = in.readParcelable(OrderCompletionStatus.class.getClassLoader());
        this.changeToBonuses = in.readString();
    }

    public static Creator<OrderCompletionParameters> CREATOR = new Creator<OrderCompletionParameters>() {

        @Override
        public OrderCompletionParameters[] newArray(int size) {
            return new OrderCompletionParameters[size];
        }

        @Override
        public OrderCompletionParameters createFromParcel(Parcel source) {
            return new OrderCompletionParameters(source);
        }
    };




    @Override
    public int describeContents() {
        return 0;
    }


    public OrderCompletionStatus getCompletionStatus() {
        return completionStatus;
    }

    public void setCompletionStatus(OrderCompletionStatus completionStatus) {
        this.completionStatus = completionStatus;
    }

    public String getChangeToBonuses() {
        return changeToBonuses;
    }

    public void setChangeToBonuses(String changeToBonuses) {
        this.changeToBonuses = changeToBonuses;
    }

    /**
     * writeParcelable stores the status's class name along with its data, which is how the reader
     * finds it. A null status is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.completionStatus, flags);
        dest.writeString(this.changeToBonuses);
    }

}
