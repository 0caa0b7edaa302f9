/*
 * Immutable record of a pending action, holding an integer type code, a string payload and a done
 * flag, which can pass between Android components as a Parcelable. The Parcel constructor reads
 * the fields in the same order writeToParcel writes them, and equality covers only the type and
 * the payload.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

public class ActionInProgress implements Parcelable {

    /**
     * The only type code defined here; the type field itself accepts any int.
     */
    public final static int TYPE_COMPLETE_ORDER = 1;


    public final static Creator<ActionInProgress> CREATOR = new Creator<ActionInProgress>() {
        @Override
        public ActionInProgress[] newArray(int size) {
            return new ActionInProgress[size];
        }
        @Override
        public ActionInProgress createFromParcel(Parcel in) {
            return new ActionInProgress(in);
        }
    };


    private final int type;
    private final String data;
    private final boolean done;


    public ActionInProgress(int type, String data, boolean done) {
        this.type = type;
        this.data = data;
        this.done = done;
    }
    public ActionInProgress(Parcel in) {
        // Reads type, data and done in the order writeToParcel writes them; changing one side
        // without the other misaligns every later value.
        this(in.readInt(), in.readString(), ParcelUtil.readBoolean(in));
    }


    public int getType() {
        return type;
    }
    public String getData() {
        return data;
    }
    public boolean isDone() {
        return done;
    }


    @Override
    public String toString() {
        return "ActionInProgress{" +
                "type=" + type +
                ", data='" + data + "'" +
                ", done=" + done +
                "}";
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(data);
        ParcelUtil.writeBoolean(dest, done);
    }



    /**
     * Compares type and data but not done, so an action and its completed copy are equal; hashCode
     * uses the same two fields to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionInProgress that = (ActionInProgress) o;

        if (type != that.type) return false;
        return !(data != null ? !data.equals(that.data) : that.data != null);
    }
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
