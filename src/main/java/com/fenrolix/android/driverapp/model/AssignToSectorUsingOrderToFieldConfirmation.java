/*
 * Confirmation carrying a sector name and id, with its type fixed to
 * ASSIGN_TO_SECTOR_USING_ORDER_TO_FIELD by the constructor. It has the same parcel layout as the
 * GPS variant but is a separate class with its own CREATOR.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AssignToSectorUsingOrderToFieldConfirmation extends Confirmation {

    public final static Parcelable.Creator<AssignToSectorUsingOrderToFieldConfirmation> CREATOR = new Parcelable.Creator<AssignToSectorUsingOrderToFieldConfirmation>() {
        @Override
        public AssignToSectorUsingOrderToFieldConfirmation[] newArray(int size) {
            return new AssignToSectorUsingOrderToFieldConfirmation[size];
        }
        @Override
        public AssignToSectorUsingOrderToFieldConfirmation createFromParcel(Parcel in) {
            return new AssignToSectorUsingOrderToFieldConfirmation(in);
        }
    };


    private final String sectorName;
    private final int sectorId;


    public AssignToSectorUsingOrderToFieldConfirmation(String sectorName, int sectorId) {
        // Only the type code set here distinguishes this confirmation from the GPS variant, and
        // writeToParcel does not write it.
        super(Confirmation.ASSIGN_TO_SECTOR_USING_ORDER_TO_FIELD);
        this.sectorName = sectorName;
        this.sectorId = sectorId;
    }
    public AssignToSectorUsingOrderToFieldConfirmation(Parcel in) {
        // Reads the name first, then the id, as written by writeToParcel.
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
