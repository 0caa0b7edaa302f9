/*
 * Carries a MasterPassPrefs object and a request id across a Parcel. The int constructor sets
 * TYPE_MASTER_PASS_PREFS, so writeToParcel only writes the request id followed by the prefs
 * object, and the Parcel constructor reads them back in the same order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.MasterPassPrefs;

public class MasterPassPrefsUpdate extends ModelUpdate {

    /**
     * Null until setMasterPassPrefs runs; a null value round-trips as null.
     */
    private MasterPassPrefs masterPassPrefs;

    public MasterPassPrefsUpdate(int requestId) {
        super(TYPE_MASTER_PASS_PREFS, requestId);
    }

    public MasterPassPrefsUpdate(Parcel parcel) {
        this(parcel.readInt());
        // The class loader passed here is used to find the CREATOR of the class name recorded by
        // writeParcelable.
        masterPassPrefs = parcel.readParcelable(MasterPassPrefs.class.getClassLoader());
    }

    public MasterPassPrefs getMasterPassPrefs() {
        return masterPassPrefs;
    }

    public void setMasterPassPrefs(MasterPassPrefs masterPassPrefs) {
        this.masterPassPrefs = masterPassPrefs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // Must come after the request id to stay in step with the Parcel constructor.
        dest.writeParcelable(masterPassPrefs, flags);
    }

    /**
     * Looked up by Android under the name CREATOR; createFromParcel calls the Parcel constructor.
     */
    public static Parcelable.Creator<MasterPassPrefsUpdate> CREATOR = new Parcelable.Creator<MasterPassPrefsUpdate>() {
        @Override
        public MasterPassPrefsUpdate[] newArray(int size) {
            return new MasterPassPrefsUpdate[size];
        }

        @Override
        public MasterPassPrefsUpdate createFromParcel(android.os.Parcel source) {
            return new MasterPassPrefsUpdate(source);
        }
    };
}
