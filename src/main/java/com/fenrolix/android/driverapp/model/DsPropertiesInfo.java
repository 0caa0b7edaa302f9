/*
 * Mutable Parcelable holder for a single string property, driverEtaximoOrderCommission. The field
 * stays null after the no-argument constructor until a setter call fills it, and parceling writes
 * and reads just that one string.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class DsPropertiesInfo implements Parcelable {

    /**
     * Volatile, so a value set on one thread is seen by getters on other threads without extra
     * locking.
     */
    private volatile String driverEtaximoOrderCommission;

    public DsPropertiesInfo() {
    }

    public DsPropertiesInfo(Parcel source) {
        // Logs the Parcel's string form at verbose level before reading; this does not consume any
        // of the parcel's data.
        Log.v("DsPropertiesInfo", "source:" + source);
        driverEtaximoOrderCommission = source.readString();
    }


    public String getDriverEtaximoOrderCommission() {
        return driverEtaximoOrderCommission;
    }

    public void setDriverEtaximoOrderCommission(String driverEtaximoOrderCommission) {
        this.driverEtaximoOrderCommission = driverEtaximoOrderCommission;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(driverEtaximoOrderCommission);
    }

    public static Parcelable.Creator<DsPropertiesInfo> CREATOR
            = new Parcelable.Creator<DsPropertiesInfo>() {
        public DsPropertiesInfo[] newArray(int size) {
            return new DsPropertiesInfo[size];
        }

        public DsPropertiesInfo createFromParcel(Parcel source) {
            return new DsPropertiesInfo(source);
        }
    };
}
