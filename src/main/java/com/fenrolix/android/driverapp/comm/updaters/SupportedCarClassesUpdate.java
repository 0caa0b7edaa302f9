/*
 * Wraps the SupportedCarClasses reply to one request so it can be passed as a Parcelable, tagged
 * TYPE_SUPPORTED_CAR_CLASSES_INFO by its int constructor, which the Parcel constructor also calls.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.SupportedCarClasses;

/**
 * Car classes the driver may choose, with the request id. The value may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class SupportedCarClassesUpdate extends ModelUpdate {

    private SupportedCarClasses supportedCarClasses;

    public SupportedCarClassesUpdate(int requestId) {
        super(TYPE_SUPPORTED_CAR_CLASSES_INFO, requestId);
    }

    public SupportedCarClassesUpdate(Parcel parcel) {
        // Reading the id first matches writeToParcel, which writes it before the payload; swapping
        // the two reads would misread the bytes.
        this(parcel.readInt());
        // The class loader of SupportedCarClasses lets readParcelable find the payload class; a
        // null payload is restored as null.
        supportedCarClasses = parcel.readParcelable(SupportedCarClasses.class.getClassLoader());
    }

    public SupportedCarClasses getSupportedCarClasses() {
        return supportedCarClasses;
    }

    public void setSupportedCarClasses(SupportedCarClasses supportedCarClasses) {
        this.supportedCarClasses = supportedCarClasses;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // The flags are handed on unchanged to the payload's own writeToParcel.
        dest.writeParcelable(supportedCarClasses, flags);
    }

    public static Parcelable.Creator<SupportedCarClassesUpdate> CREATOR = new Parcelable.Creator<SupportedCarClassesUpdate>() {
        @Override
        public SupportedCarClassesUpdate[] newArray(int size) {
            return new SupportedCarClassesUpdate[size];
        }

        @Override
        public SupportedCarClassesUpdate createFromParcel(android.os.Parcel source) {
            return new SupportedCarClassesUpdate(source);
        }
    };
}
