/*
 * Models a queue with a fixed id and name and a growing list of driver strings. It is parcelable
 * and compared by id alone. Drivers are appended through addDriver, and getDrivers hands out the
 * same synchronized list that addDriver fills.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectorQueue implements Parcelable, Idable<Integer> {
    private final Integer id;
    private final String name;
    private final List<String> drivers = Collections.synchronizedList(new ArrayList<String>());

    public SectorQueue(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Arguments are evaluated left to right, so the id is read before the name, the order
     * writeToParcel writes them. The drivers field initializer runs in the delegated constructor,
     * so the list already exists when readList appends into it.
     */
    public SectorQueue(Parcel in) {
        this(in.readInt(), in.readString());
        in.readList(drivers, String.class.getClassLoader());
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addDriver(String driver) {
        this.drivers.add(driver);
    }

    public List<String> getDrivers() {
        return drivers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeList(drivers);
    }

    /**
     * Two queues with the same id are equal, whatever their names or drivers.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof SectorQueue))
            return false;
        final SectorQueue other = (SectorQueue) obj;
        return this.id.equals(other.id);
    }

    /**
     * The int id is widened to long before hashing. Equal ids therefore always give equal hashes,
     * as equals requires.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(this.id).hashCode();
    }

    @Override
    public String toString() {
        return "Sector["
                + "id:" + id
                + " name:" + name
                + " drivers:" + drivers
                + "]";
    }

    public static Creator<SectorQueue> CREATOR
            = new Creator<SectorQueue>() {
        public SectorQueue[] newArray(int size) {
            return new SectorQueue[size];
        }

        public SectorQueue createFromParcel(Parcel in) {
            return new SectorQueue(in);
        }
    };
}
