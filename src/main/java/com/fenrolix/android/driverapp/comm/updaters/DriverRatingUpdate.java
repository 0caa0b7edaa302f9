/*
 * Carries a DriverRating and a request id through a Parcel and gives a readable text form. The int
 * constructor sets TYPE_DRIVER_RATING, writeToParcel stores the request id and then the rating,
 * and the Parcel constructor reads them back in that order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.DriverRating;

public class DriverRatingUpdate extends ModelUpdate {

    private DriverRating rating;

    public DriverRatingUpdate(int requestId) {
        super(TYPE_DRIVER_RATING, requestId);
    }

    public DriverRatingUpdate(Parcel parcel) {
        this(parcel.readInt());
        // Read after the request id to match the order writeToParcel uses.
        rating = parcel.readParcelable(DriverRating.class.getClassLoader());
    }

    public DriverRating getRating() {
        return rating;
    }

    public void setRating(DriverRating rating) {
        this.rating = rating;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(rating, flags);
    }

    /**
     * Android finds this by the name CREATOR and uses it to rebuild instances.
     */
    public static Parcelable.Creator<DriverRatingUpdate> CREATOR = new Parcelable.Creator<DriverRatingUpdate>() {
        @Override
        public DriverRatingUpdate[] newArray(int size) {
            return new DriverRatingUpdate[size];
        }

        @Override
        public DriverRatingUpdate createFromParcel(android.os.Parcel source) {
            return new DriverRatingUpdate(source);
        }
    };

    @Override
    public String toString() {
        // Uses the rating's own toString; with a null rating and request id 5 the result is
        // DriverRatingUpdate[data=null requestId=5], since string concatenation turns null into
        // the text null.
        return "DriverRatingUpdate[" +
                "data=" + rating +
                " requestId=" + getRequestId() +
                ']';
    }
}
