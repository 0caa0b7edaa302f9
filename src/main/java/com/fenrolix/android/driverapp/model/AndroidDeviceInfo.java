/*
 * Mutable description of an Android device and its OS build that Jackson maps to and from JSON
 * under short keys and that Android can pass as a Parcelable. Values are set through the setters
 * or by Jackson, written to a Parcel in a fixed order, and read back by the private Parcel
 * constructor, which must follow that same order. A JSON property named stability is ignored
 * rather than mapped.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Ignoring stability lets JSON that carries that key pass through Jackson without a matching field
 * here.
 */
@JsonIgnoreProperties(value = "stability")
public class AndroidDeviceInfo implements Parcelable {


    public static Parcelable.Creator<AndroidDeviceInfo> CREATOR = new Parcelable.Creator<AndroidDeviceInfo>() {
        public AndroidDeviceInfo createFromParcel(Parcel in) {
            return new AndroidDeviceInfo(in);
        }
        public AndroidDeviceInfo[] newArray(int size) {
            return new AndroidDeviceInfo[size];
        }
    };


    /**
     * The four-letter keys are the JSON names, so renaming a Java field leaves the wire format
     * unchanged, but editing a key changes it.
     */
    @JsonProperty("didv")
    private String device;
    @JsonProperty("dibr")
    private String brand;
    @JsonProperty("dids")
    private String display;
    @JsonProperty("dihw")
    private String hardware;
    @JsonProperty("dimn")
    private String manufacturer;
    @JsonProperty("dimo")
    private String model;
    @JsonProperty("diac")
    private String androidCodename;
    @JsonProperty("dias")
    private Integer androidSdkInt;
    @JsonProperty("diar")
    private String androidRelease;


    /**
     * Jackson uses this no-argument constructor to create an instance before filling the annotated
     * fields.
     */
    public AndroidDeviceInfo() {
    }

    /**
     * Reads nine values in exactly the order writeToParcel writes them; a new field must be added
     * at the same position on both sides.
     */
    private AndroidDeviceInfo(Parcel in) {
        device = in.readString();
        brand = in.readString();
        display = in.readString();
        hardware = in.readString();
        manufacturer = in.readString();
        model = in.readString();
        androidCodename = in.readString();
        // Read as a primitive int, so an unparcelled copy always has a non-null SDK level.
        androidSdkInt = in.readInt();
        androidRelease = in.readString();
    }


    public String getDevice() {
        return device;
    }
    public void setDevice(String device) {
        this.device = device;
    }
    public String getBrand() {
        return brand;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
    public String getDisplay() {
        return display;
    }
    public void setDisplay(String display) {
        this.display = display;
    }
    public String getHardware() {
        return hardware;
    }
    public void setHardware(String hardware) {
        this.hardware = hardware;
    }
    public String getManufacturer() {
        return manufacturer;
    }
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public String getAndroidCodename() {
        return androidCodename;
    }
    public void setAndroidCodename(String androidCodename) {
        this.androidCodename = androidCodename;
    }
    public Integer getAndroidSdkInt() {
        return androidSdkInt;
    }
    public void setAndroidSdkInt(Integer androidSdkInt) {
        this.androidSdkInt = androidSdkInt;
    }
    public String getAndroidRelease() {
        return androidRelease;
    }
    public void setAndroidRelease(String androidRelease) {
        this.androidRelease = androidRelease;
    }


    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device);
        dest.writeString(brand);
        dest.writeString(display);
        dest.writeString(hardware);
        dest.writeString(manufacturer);
        dest.writeString(model);
        dest.writeString(androidCodename);
        // writeInt unboxes the Integer, so androidSdkInt must be non-null before the object is
        // parcelled.
        dest.writeInt(androidSdkInt);
        dest.writeString(androidRelease);
    }
    @Override
    public String toString() {
        // Lists all nine fields in the commons-lang default style, which prints unset values as
        // <null>.
        return new ToStringBuilder(this)
                .append("device", device)
                .append("brand", brand)
                .append("display", display)
                .append("hardware", hardware)
                .append("manufacturer", manufacturer)
                .append("model", model)
                .append("androidCodename", androidCodename)
                .append("androidSdkInt", androidSdkInt)
                .append("androidRelease", androidRelease)
                .toString();
    }
}
