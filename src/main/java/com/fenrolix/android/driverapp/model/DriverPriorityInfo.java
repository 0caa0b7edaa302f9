/*
 * Immutable carrier for a driver's priority state: a permanent-priority flag, whether temporal
 * priority is allowed, the seconds remaining, a cost held as a string and a base time held as a
 * long. Values are set once through the public constructor and read through getters. For transfer
 * between Android components, writeToParcel flattens the object into a Parcel. CREATOR rebuilds it
 * through the private constructor, which reads the same five values in the same order.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

public class DriverPriorityInfo implements Parcelable {
    private final boolean permanentPriority;
    private final boolean temporalPriorityAllowed;
    private final int temporalPrioritySecondsRemaining;
    private final String temporalPriorityCost;
    private final long temporalPriorityBaseTime;

    public DriverPriorityInfo(boolean permanentPriority, boolean temporalPriorityAllowed, int temporalPrioritySecondsRemaining, String temporalPriorityCost, long temporalPriorityBaseTime) {
        this.permanentPriority = permanentPriority;
        this.temporalPriorityAllowed = temporalPriorityAllowed;
        this.temporalPrioritySecondsRemaining = temporalPrioritySecondsRemaining;
        this.temporalPriorityCost = temporalPriorityCost;
        this.temporalPriorityBaseTime = temporalPriorityBaseTime;
    }

    /**
     * Reads the two booleans through ParcelUtil, then the int, the string and the long, matching
     * writeToParcel value for value. Swapping or adding a value on only one side shifts every
     * later read.
     */
    private DriverPriorityInfo(Parcel source) {
        this(
                ParcelUtil.readBoolean(source),
                ParcelUtil.readBoolean(source),
                source.readInt(),
                source.readString(),
                source.readLong()
        );
    }

    public boolean isPermanentPriority() {
        return permanentPriority;
    }

    public boolean isTemporalPriorityAllowed() {
        return temporalPriorityAllowed;
    }

    public int getTemporalPrioritySecondsRemaining() {
        return temporalPrioritySecondsRemaining;
    }

    public String getTemporalPriorityCost() {
        return temporalPriorityCost;
    }

    public long getTemporalPriorityBaseTime() {
        return temporalPriorityBaseTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeBoolean(dest, permanentPriority);
        ParcelUtil.writeBoolean(dest, temporalPriorityAllowed);
        dest.writeInt(temporalPrioritySecondsRemaining);
        dest.writeString(temporalPriorityCost);
        dest.writeLong(temporalPriorityBaseTime);
    }

    /**
     * Android uses this static CREATOR field to rebuild single instances and arrays when
     * unparceling.
     */
    public static Creator<DriverPriorityInfo> CREATOR = new Creator<DriverPriorityInfo>() {
        @Override
        public DriverPriorityInfo[] newArray(int size) {
            return new DriverPriorityInfo[size];
        }

        @Override
        public DriverPriorityInfo createFromParcel(Parcel source) {
            return new DriverPriorityInfo(source);
        }
    };
}
