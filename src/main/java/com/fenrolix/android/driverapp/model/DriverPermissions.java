/*
 * Holds four final flags that say which order values the driver may enter: idle, in-town
 * additional distance, out-of-town additional distance and toll. Each flag is written and read
 * through ParcelUtil in one fixed order. The Parcel constructor delegates to the main constructor,
 * so the object stays immutable whichever way it is built.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

/**
 * Immutable set of things the driver may enter for an order.
 */
public class DriverPermissions implements Parcelable {

    private final boolean driverCanSetIdle;
    private final boolean driverCanSetIntownAdditionalDist;
    private final boolean driverCanSetOuttownAdditionalDist;
    private final boolean driverCanSetToll;

    public DriverPermissions(boolean driverCanSetIdle, boolean driverCanSetIntownAdditionalDist,
                             boolean driverCanSetOuttownAdditionalDist, boolean driverCanSetToll) {
        this.driverCanSetIdle = driverCanSetIdle;
        this.driverCanSetIntownAdditionalDist = driverCanSetIntownAdditionalDist;
        this.driverCanSetOuttownAdditionalDist = driverCanSetOuttownAdditionalDist;
        this.driverCanSetToll = driverCanSetToll;
    }

    /**
     * Reads the four flags in the order writeToParcel writes them.
     */
    public DriverPermissions(Parcel in) {
        // The four reads run left to right, so the first flag read becomes driverCanSetIdle and
        // the last becomes driverCanSetToll. Because all four are booleans, swapping arguments
        // here would mix the permissions up without any error.
        this(ParcelUtil.readBoolean(in), ParcelUtil.readBoolean(in),
                ParcelUtil.readBoolean(in), ParcelUtil.readBoolean(in));
    }

    public boolean isDriverCanSetIdle() {
        return driverCanSetIdle;
    }

    public boolean isDriverCanSetIntownAdditionalDist() {
        return driverCanSetIntownAdditionalDist;
    }

    public boolean isDriverCanSetOuttownAdditionalDist() {
        return driverCanSetOuttownAdditionalDist;
    }

    public boolean isDriverCanSetToll() {
        return driverCanSetToll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing tags these values in the Parcel, so any change to this order needs the same
        // change in the Parcel constructor.
        ParcelUtil.writeBoolean(dest, driverCanSetIdle);
        ParcelUtil.writeBoolean(dest, driverCanSetIntownAdditionalDist);
        ParcelUtil.writeBoolean(dest, driverCanSetOuttownAdditionalDist);
        ParcelUtil.writeBoolean(dest, driverCanSetToll);
    }

    public static Creator<DriverPermissions> CREATOR = new Creator<DriverPermissions>() {
        @Override
        public DriverPermissions[] newArray(int size) {
            return new DriverPermissions[size];
        }

        @Override
        public DriverPermissions createFromParcel(Parcel source) {
            return new DriverPermissions(source);
        }
    };
}
