/*
 * Carries a MasterPassToken and a request id through a Parcel. The type code
 * TYPE_MASTER_PASS_TOKEN is fixed by the int constructor rather than written; writeToParcel stores
 * the request id then the token object, and the Parcel constructor reads the same two values in
 * that order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.MasterPassPrefs;
import com.fenrolix.android.driverapp.model.MasterPassToken;

public class MasterPassTokenUpdate extends ModelUpdate {

    /**
     * Stays null until setMasterPassToken is called; null is written as a marker.
     */
    private MasterPassToken masterPassToken;

    public MasterPassTokenUpdate(int requestId) {
        super(TYPE_MASTER_PASS_TOKEN, requestId);
    }

    public MasterPassTokenUpdate(Parcel parcel) {
        // Reads the request id before the token, matching the first write in writeToParcel.
        this(parcel.readInt());
        masterPassToken = parcel.readParcelable(MasterPassPrefs.class.getClassLoader());
    }

    public MasterPassToken getMasterPassToken() {
        return masterPassToken;
    }

    public void setMasterPassToken(MasterPassToken masterPassToken) {
        this.masterPassToken = masterPassToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // writeParcelable records the token's class name first so the read side can locate its
        // CREATOR.
        dest.writeParcelable(masterPassToken, flags);
    }

    /**
     * Android reaches this by the field name CREATOR; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static Parcelable.Creator<MasterPassTokenUpdate> CREATOR = new Parcelable.Creator<MasterPassTokenUpdate>() {
        @Override
        public MasterPassTokenUpdate[] newArray(int size) {
            return new MasterPassTokenUpdate[size];
        }

        @Override
        public MasterPassTokenUpdate createFromParcel(android.os.Parcel source) {
            return new MasterPassTokenUpdate(source);
        }
    };
}
