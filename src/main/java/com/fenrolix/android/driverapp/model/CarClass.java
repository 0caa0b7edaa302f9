/*
 * Immutable car class with an id, two names, an optional colour string and an optional selected
 * flag, passed between components as a Parcelable. getDisplayColor turns the stored colour text
 * into an Android colour int, tolerates a missing leading #, and returns null for absent or
 * unparseable values.
 */
package com.fenrolix.android.driverapp.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

public class CarClass implements Parcelable {

    private final static String LOG_TAG = "CarClass";


    public final static Creator<CarClass> CREATOR = new Creator<CarClass>() {
        @Override
        public CarClass[] newArray(int size) {
            return new CarClass[size];
        }
        @Override
        public CarClass createFromParcel(Parcel in) {
            return new CarClass(in);
        }
    };


    private final int id;
    private final String name;
    private final String shortName;
    private final String displayColor;
    private final Boolean selected;


    public CarClass(int id, String name, String shortName, String displayColor, Boolean selected) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.displayColor = displayColor;
        this.selected = selected;
    }
    /**
     * Leaves selected null, so getSelected then returns null rather than false.
     */
    public CarClass(int id, String name, String shortName, String displayColor) {
        this(id, name, shortName, displayColor, null);
    }
    public CarClass(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readString(), ParcelUtil.readNullableBoolean(in));
    }


    public int getId() {
        return id;
    }
    public String getIdAsString() {
        // Widens the int id to Long before formatting, so id 42 yields "42".
        return Long.valueOf(id).toString();
    }
    public String getName() {
        return name;
    }
    public String getShortName() {
        return shortName;
    }
    public String getDisplayColorRawData() {
        return displayColor;
    }
    /**
     * For example, "FF0000" gets a # prefix and parses to opaque red; an unknown name or bad hex
     * makes Color.parseColor throw IllegalArgumentException, which becomes null.
     */
    public Integer getDisplayColor() {
        if (displayColor == null) {
            return null;
        }

        // Works on a local copy, so the stored raw text returned by getDisplayColorRawData keeps
        // its original form.
        String displayColor = this.displayColor;
        if (!displayColor.startsWith("#")) {
            displayColor = "#" + displayColor;
        }

        try {
            return Color.parseColor(displayColor);
        } catch (IllegalArgumentException e) {
            // we explicitly don't log anything here, just return null
            return null;
        }
    }
    public Boolean getSelected() {
        return selected;
    }

    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, shortName, displayColor, selected matches the argument order
        // of the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(displayColor);
        ParcelUtil.writeNullableBoolean(dest, selected);
    }
}
