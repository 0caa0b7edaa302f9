/*
 * Confirmation carrying a sector name and id, with its type fixed to ASSIGN_TO_SECTOR_USING_GPS by
 * the constructor.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AssignToSectorUsingGpsConfirmation extends Confirmation {

    public final static Parcelable.Creator<AssignToSectorUsingGpsConfirmation> CREATOR = new Parcelable.Creator<AssignToSectorUsingGpsConfirmation>() {
        @Override
        public AssignToSectorUsingGpsConfirmation[] newArray(int size) {
            return new AssignToSectorUsingGpsConfirmation[size];
        }
        @Override
        public AssignToSectorUsingGpsConfirmation createFromParcel(Parcel in) {
            return new AssignToSectorUsingGpsConfirmation(in);
        }
    };


    private final String sectorName;
    private final int sectorId;


    public AssignToSectorUsingGpsConfirmation(String sectorName, int sectorId) {
        // The type code is supplied here rather than stored in the parcel, so unparcelling through
        // CREATOR restores it automatically.
        super(Confirmation.ASSIGN_TO_SECTOR_USING_GPS);
        this.sectorName = sectorName;
        this.sectorId = sectorId;
    }
    public AssignToSectorUsingGpsConfirmation(Parcel in) {
        // Reads the name, then the id, matching writeToParcel; Java evaluates these arguments left
        // to right, which keeps that order.
        this(in.readString(), in.readInt());
    }


    public int getSectorId() {
        return sectorId;
    }
    public String getSectorName() {
        return sectorName;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectorName);
        dest.writeInt(sectorId);
    }
}
