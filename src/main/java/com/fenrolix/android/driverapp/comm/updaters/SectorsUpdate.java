/*
 * Carries sector data between components as a Parcelable tagged TYPE_SECTORS. writeToParcel writes
 * the request id, the list, then the single sector. The Parcel constructor reads them back in the
 * same order and passes the id to the int constructor, which fixes the type. CREATOR is the hook
 * Android uses to rebuild instances.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

/**
 * Either the full sector list or one changed sector, with the request id. Both may be null.
 */
public class SectorsUpdate extends ModelUpdate {

    private List<Sector> sectors;
    private Sector updateSector;

    /**
     * The type tag is set only here, so rebuilding from a Parcel needs just the id.
     */
    public SectorsUpdate(int requestId) {
        super(TYPE_SECTORS, requestId);
    }

    /**
     * Reads in the writeToParcel order: id, list, then the single sector.
     */
    public SectorsUpdate(Parcel parcel) {
        this(parcel.readInt());
        // This must stay before the single-sector read to match writeToParcel. A Parcel has no
        // field names, so swapped reads would misread the bytes.
        sectors = ParcelUtil.readNullableList(parcel, Sector.class);
        updateSector = parcel.readParcelable(Sector.class.getClassLoader());
    }

    public List<Sector> getSectors() {
        return sectors;
    }

    public void setSectors(List<Sector> sectors) {
        this.sectors = sectors;
    }

    public Sector getUpdateSector() {
        return updateSector;
    }

    public void setUpdateSector(Sector updateSector) {
        this.updateSector = updateSector;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        ParcelUtil.writeNullableList(dest, sectors);
        // writeParcelable accepts null and readParcelable returns it, so an absent sector survives
        // the round trip.
        dest.writeParcelable(updateSector, flags);
    }

    /**
     * Android finds this static field by name when unparcelling. newArray only allocates the typed
     * array.
     */
    public static Parcelable.Creator<SectorsUpdate> CREATOR = new Parcelable.Creator<SectorsUpdate>() {
        @Override
        public SectorsUpdate[] newArray(int size) {
            return new SectorsUpdate[size];
        }

        @Override
        public SectorsUpdate createFromParcel(android.os.Parcel source) {
            return new SectorsUpdate(source);
        }
    };
}
