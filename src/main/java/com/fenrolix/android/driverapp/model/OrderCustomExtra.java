/*
 * Holds one order extra as mutable fields that are filled through setters, and carries it across a
 * Parcel. isAdditive classifies the extra from the modifier type alone. The selected and editable
 * flags are stored beside it as two independent booleans. The private Parcel constructor, reached
 * through CREATOR, reads the six fields directly, in the same order writeToParcel writes them.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

/**
 * One extra service of an order. The modifier type says how the value changes the price: "+" or
 * "-" add an amount, anything else (for example "*" or "%") scales it.
 */
public class OrderCustomExtra implements Parcelable {

    private int id;
    private String name;
    private String modifierType;
    private String value;
    private boolean selected;
    private boolean editable;

    /**
     * Leaves every field at its default until the setters run: id 0, strings null, both flags
     * false.
     */
    public OrderCustomExtra() {
    }

    /**
     * Reads in the writeToParcel order: id, name, modifier type, value, selected, editable.
     */
    private OrderCustomExtra(Parcel in) {
        id = in.readInt();
        name = in.readString();
        modifierType = in.readString();
        value = in.readString();
        selected = ParcelUtil.readBoolean(in);
        editable = ParcelUtil.readBoolean(in);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModifierType() {
        return modifierType;
    }

    public void setModifierType(String modifierType) {
        this.modifierType = modifierType;
    }

    public String getValue() {
        return value;
    }

    /**
     * Stored as text. Nothing here parses it as a number.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * True when the extra adds or subtracts an amount rather than scaling the price.
     */
    public boolean isAdditive() {
        // Compares exact strings, so " +" with a space, null and "%" all return false. The
        // constant is on the left, so a null modifierType does not throw.
        return "+".equals(modifierType) || "-".equals(modifierType);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(modifierType);
        dest.writeString(value);
        ParcelUtil.writeBoolean(dest, selected);
        ParcelUtil.writeBoolean(dest, editable);
    }

    @Override
    public String toString() {
        // Prints the modifier type and the value side by side, so "+" and "20" show as "+20".
        return "OrderCustomExtra[id=" + id + " name=" + name + " " + modifierType + value
                + " selected=" + selected + "]";
    }

    public static Creator<OrderCustomExtra> CREATOR = new Creator<OrderCustomExtra>() {
        @Override
        public OrderCustomExtra[] newArray(int size) {
            return new OrderCustomExtra[size];
        }

        @Override
        public OrderCustomExtra createFromParcel(Parcel source) {
            return new OrderCustomExtra(source);
        }
    };
}
