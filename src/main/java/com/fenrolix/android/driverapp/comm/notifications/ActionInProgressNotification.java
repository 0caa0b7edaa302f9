/*
 * Wraps an ActionInProgress model object in a notification of type TYPE_ACTION_IN_PROGRESS tied to
 * a request id, and makes it Parcelable so it can be passed between Android components.
 * writeToParcel writes the model object first and the request id second, and the Parcel
 * constructor reads them back in that same order, so the two must change together.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.ActionInProgress;

public class ActionInProgressNotification extends Notification
{
    private final ActionInProgress actionInProgress;

    public ActionInProgressNotification(ActionInProgress actionInProgress, int requestId)
    {
        super(TYPE_ACTION_IN_PROGRESS, requestId);
        this.actionInProgress = actionInProgress;
    }

    public ActionInProgressNotification(Parcel in)
    {
        // Java evaluates arguments left to right, so the parcelable is read before the int,
        // matching the order writeToParcel uses.
        this((ActionInProgress)in.readParcelable(ActionInProgress.class.getClassLoader()), in.readInt());
    }

    public ActionInProgress getActionInProgress()
    {
        return actionInProgress;
    }

    public static Parcelable.Creator<ActionInProgressNotification> CREATOR = new Parcelable.Creator<ActionInProgressNotification>()
    {
        @Override
        public ActionInProgressNotification[] newArray(int size)
        {
            return new ActionInProgressNotification[size];
        }

        @Override
        public ActionInProgressNotification createFromParcel(Parcel source)
        {
            return new ActionInProgressNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(actionInProgress, flags);
        dest.writeInt(getRequestId());
    }
}
