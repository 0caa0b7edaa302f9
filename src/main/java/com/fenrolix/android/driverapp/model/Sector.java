/*
 * Describes one sector by its id, name, address and driver count, plus an optional center point
 * and outline, and carries it across a Parcel. Identity rests on the id alone: equals and hashCode
 * use only the id. Two sectors with the same id but different names or counts therefore count as
 * the same in sets and maps. The nested LatLng and Polygon are written with writeParcelable and
 * read back using their own class loaders.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable sector. The center and polygon may be null. Two sectors are equal when their ids are.
 */
public class Sector implements Parcelable, Idable<Integer> {

    /**
     * Boxed to fit the Idable id type, but always filled from an int. It is therefore never null,
     * and equals and hashCode can call it directly.
     */
    private final Integer id;
    private final String name;
    private final String address;
    private final int driverCount;
    private final LatLng center;
    private final Polygon polygon;

    public Sector(int id, String name, String address, int driverCount, LatLng center, Polygon polygon) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.driverCount = driverCount;
        this.center = center;
        this.polygon = polygon;
    }

    /**
     * Reads in the writeToParcel order: id, name, address, driver count, center, polygon.
     */
    public Sector(Parcel in) {
        // Arguments are read left to right, so two ints and two strings are consumed before the
        // nested parcelables. A null center or polygon written by writeParcelable comes back as
        // null.
        this(in.readInt(), in.readString(), in.readString(), in.readInt(),
                in.<LatLng>readParcelable(LatLng.class.getClassLoader()),
                in.<Polygon>readParcelable(Polygon.class.getClassLoader()));
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getDriverCount() {
        return driverCount;
    }

    public LatLng getCenter() {
        return center;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(address);
        out.writeInt(driverCount);
        out.writeParcelable(center, flags);
        out.writeParcelable(polygon, flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Sector))
            return false;
        final Sector other = (Sector) obj;
        return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Sector["
                + "id:" + id
                + " name:" + name
                + " driverCount:" + driverCount
                + "]";
    }

    public static Creator<Sector> CREATOR = new Creator<Sector>() {
        public Sector[] newArray(int size) {
            return new Sector[size];
        }

        public Sector createFromParcel(Parcel in) {
            return new Sector(in);
        }
    };
}
