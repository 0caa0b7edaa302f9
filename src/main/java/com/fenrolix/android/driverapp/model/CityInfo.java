/*
 * Holds the city's reach times, reach radii, time zone offset and currency from the startup info
 * as final fields, and carries them across a Parcel. The Parcel constructor delegates to the main
 * constructor, so both paths produce the same immutable object. writeToParcel and the Parcel
 * constructor must keep the same order: five ints, then one string.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable city settings from the startup info. The currency may be empty when the server omits
 * it.
 */
public class CityInfo implements Parcelable {

    private final int minReachTime;
    private final int maxReachTime;
    private final int minReachLinearRadius;
    private final int maxReachLinearRadius;
    private final int timeZoneOffset;
    private final String countryCurrency;

    /**
     * Stores the values as given. Nothing checks that a minimum is below its maximum or that the
     * currency is non-null.
     */
    public CityInfo(int minReachTime, int maxReachTime, int minReachLinearRadius, int maxReachLinearRadius,
                    int timeZoneOffset, String countryCurrency) {
        this.minReachTime = minReachTime;
        this.maxReachTime = maxReachTime;
        this.minReachLinearRadius = minReachLinearRadius;
        this.maxReachLinearRadius = maxReachLinearRadius;
        this.timeZoneOffset = timeZoneOffset;
        this.countryCurrency = countryCurrency;
    }

    /**
     * Five ints, then the currency, as writeToParcel writes them.
     */
    public CityInfo(Parcel in) {
        // Java evaluates arguments left to right, so the five readInt calls fill minReachTime,
        // maxReachTime, minReachLinearRadius, maxReachLinearRadius and timeZoneOffset, in that
        // order.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readString());
    }

    public int getMinReachTime() {
        return minReachTime;
    }

    public int getMaxReachTime() {
        return maxReachTime;
    }

    public int getMinReachLinearRadius() {
        return minReachLinearRadius;
    }

    public int getMaxReachLinearRadius() {
        return maxReachLinearRadius;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public String getCountryCurrency() {
        return countryCurrency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minReachTime);
        dest.writeInt(maxReachTime);
        dest.writeInt(minReachLinearRadius);
        dest.writeInt(maxReachLinearRadius);
        dest.writeInt(timeZoneOffset);
        // A null currency is written and read back as null.
        dest.writeString(countryCurrency);
    }

    public static Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }

        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source);
        }
    };
}
