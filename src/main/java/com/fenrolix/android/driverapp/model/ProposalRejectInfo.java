/*
 * Carries a current value and a maximum, lets callers check that both are present, and moves them
 * across Parcels with ParcelUtil's nullable-integer helpers.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

public class ProposalRejectInfo implements Parcelable {

    private Integer currentValue;
    private Integer maxValue;

    public ProposalRejectInfo() {
    }

    /**
     * Reads currentValue and then maxValue, the order writeToParcel writes them. It passes the
     * same -1 argument as the writer so that the two sides stay matched.
     */
    public ProposalRejectInfo(Parcel in) {
        currentValue = ParcelUtil.readNullableInteger(in, -1);
        maxValue = ParcelUtil.readNullableInteger(in, -1);
    }

    public Integer getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(Integer currentValue) {
        this.currentValue = currentValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtil.writeNullableInteger(out, currentValue, -1);
        ParcelUtil.writeNullableInteger(out, maxValue, -1);
    }

    public static Creator<ProposalRejectInfo> CREATOR = new Creator<ProposalRejectInfo>() {
        @Override
        public ProposalRejectInfo[] newArray(int size) {
            return new ProposalRejectInfo[size];
        }

        @Override
        public ProposalRejectInfo createFromParcel(Parcel in) {
            return new ProposalRejectInfo(in);
        }
    };

    /**
     * True only when both values are set, so currentValue 2 with maxValue null gives false.
     */
    public boolean isValid() {
        return currentValue != null && maxValue != null;
    }

    @Override
    public String toString() {
        // Each value is wrapped in quotes, and an unset value prints as 'null'.
        return "ProposalRejectInfo{" +
                "currentValue='" + currentValue + '\'' +
                ", maxValue='" + maxValue + '\'' +
                '}';
    }
}
