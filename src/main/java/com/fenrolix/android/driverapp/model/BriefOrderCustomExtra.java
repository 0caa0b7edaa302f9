package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The part of an OrderCustomExtra that goes back to the server: which extra, and whether the
 * driver selected it. The JSON keys are the ones the server uses for these two fields of a
 * custom extra.
 */
@JsonIgnoreProperties("stability")
public class BriefOrderCustomExtra implements Parcelable {

    @JsonProperty("ocei")
    private final int id;
    @JsonProperty("oces")
    private final boolean selected;

    public BriefOrderCustomExtra(int id, boolean selected) {
        this.id = id;
        this.selected = selected;
    }

    private BriefOrderCustomExtra(Parcel in) {
        this(in.readInt(), ParcelUtil.readBoolean(in));
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        ParcelUtil.writeBoolean(dest, selected);
    }

    public static Creator<BriefOrderCustomExtra> CREATOR = new Creator<BriefOrderCustomExtra>() {
        @Override
        public BriefOrderCustomExtra[] newArray(int size) {
            return new BriefOrderCustomExtra[size];
        }

        @Override
        public BriefOrderCustomExtra createFromParcel(Parcel source) {
            return new BriefOrderCustomExtra(source);
        }
    };
}
