package com.fenrolix.android.driverapp.util;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcel helpers for values Parcel has no direct method for. Every write has a matching read, and
 * the pair must be used at the same position on both sides.
 */
public final class ParcelUtil {

    private ParcelUtil() {
    }

    /**
     * Written as an int, 1 for true and 0 for false.
     */
    public static void writeBoolean(Parcel dest, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }

    public static boolean readBoolean(Parcel in) {
        return in.readInt() != 0;
    }

    /**
     * Written as an int: -1 for null, otherwise as writeBoolean.
     */
    public static void writeNullableBoolean(Parcel dest, Boolean value) {
        dest.writeInt(value == null ? -1 : (value ? 1 : 0));
    }

    public static Boolean readNullableBoolean(Parcel in) {
        int value = in.readInt();
        return value == -1 ? null : value != 0;
    }

    /**
     * Null is written as nullValue, so a real value equal to nullValue reads back as null.
     */
    public static void writeNullableInteger(Parcel dest, Integer value, int nullValue) {
        dest.writeInt(value == null ? nullValue : value);
    }

    public static Integer readNullableInteger(Parcel in, int nullValue) {
        int value = in.readInt();
        return value == nullValue ? null : value;
    }

    /**
     * One long, null written as nullValue. A plain readLong on the other side gives nullValue
     * back for null.
     */
    public static void writeNullableLong(Parcel dest, Long value, long nullValue) {
        dest.writeLong(value == null ? nullValue : value);
    }

    public static Long readNullableLong(Parcel in, long nullValue) {
        long value = in.readLong();
        return value == nullValue ? null : value;
    }

    /**
     * Written by constant name, null as a null string.
     */
    public static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeString(value == null ? null : value.name());
    }

    public static <E extends Enum<E>> E readEnum(Parcel in, Class<E> enumClass) {
        String name = in.readString();
        return name == null ? null : Enum.valueOf(enumClass, name);
    }

    /**
     * An int marker (0 null, 1 present) followed by the list as Parcel.writeList writes it. The
     * elements must be values writeList supports (Parcelables, boxed numbers, strings).
     */
    public static void writeNullableList(Parcel dest, List<?> list) {
        if (list == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeList(list);
        }
    }

    /**
     * The element class's loader lets Parcelable elements of the app be found.
     */
    public static <T> List<T> readNullableList(Parcel in, Class<T> elementClass) {
        if (in.readInt() == 0) {
            return null;
        }
        List<T> list = new ArrayList<>();
        in.readList(list, elementClass.getClassLoader());
        return list;
    }
}
