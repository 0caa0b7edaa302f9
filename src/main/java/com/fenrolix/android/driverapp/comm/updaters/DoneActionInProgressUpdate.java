/*
 * Carries one ActionInProgress object and a request id across a Parcel. The int constructor fixes
 * the type as TYPE_DONE_ACTION_IN_PROGRESS, so writeToParcel stores only the request id followed
 * by the object, and the Parcel constructor reads those two values back in the same order.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.ActionInProgress;
import com.fenrolix.android.driverapp.model.BalanceInfo;

public class DoneActionInProgressUpdate extends ModelUpdate {

    /**
     * Stays null until setDoneActionInProgress runs; null is recorded as a marker in the parcel.
     */
    private ActionInProgress doneActionInProgress;

    public DoneActionInProgressUpdate(int requestId) {
        super(TYPE_DONE_ACTION_IN_PROGRESS, requestId);
    }

    public DoneActionInProgressUpdate(Parcel parcel) {
        // Reads the request id first, matching the first write in writeToParcel, and the chained
        // constructor sets the type code.
        this(parcel.readInt());
        doneActionInProgress = parcel.readParcelable(BalanceInfo.class.getClassLoader());
    }

    public ActionInProgress getDoneActionInProgress() {
        return doneActionInProgress;
    }

    public void setDoneActionInProgress(ActionInProgress doneActionInProgress) {
        this.doneActionInProgress = doneActionInProgress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        // writeParcelable records the object's class name ahead of its data so readParcelable can
        // find its CREATOR.
        dest.writeParcelable(doneActionInProgress, flags);
    }

    /**
     * Android reaches this through the field name CREATOR; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static Parcelable.Creator<DoneActionInProgressUpdate> CREATOR = new Parcelable.Creator<DoneActionInProgressUpdate>() {
        @Override
        public DoneActionInProgressUpdate[] newArray(int size) {
            return new DoneActionInProgressUpdate[size];
        }

        @Override
        public DoneActionInProgressUpdate createFromParcel(android.os.Parcel source) {
            return new DoneActionInProgressUpdate(source);
        }
    };
}
