/*
 * Immutable message record identified by a Long id, with a numeric type drawn from the TYPE_
 * constants, text, a skip-notification flag, a relevant driver version, a sender and a date. It is
 * Parcelable for passing between Android components and implements Idable<Long>. Equality and
 * hashing use only the id.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

public class Message implements Parcelable, Idable<Long> {
    /**
     * Type codes stored in the type field; they run from 1 to 12, with no constant for 8.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_COMMON = 4;
    public static final int TYPE_PERSONAL = 5;
    public static final int TYPE_UPDATE_NEEDED = 6;
    public static final int TYPE_UPDATE_AVAILABLE = 7;
    public static final int TYPE_NOTICE = 9;
    public static final int TYPE_REQUEST = 10;
    public static final int TYPE_TOAST = 11;
    public static final int TYPE_SPECIAL_ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER = 12;
    /**
     * id and date are boxed but must be non-null whenever the object is parceled, because
     * writeToParcel unboxes them. id must also be non-null whenever equals or hashCode runs, since
     * those methods unbox or dereference it.
     */
    private final Long id;
    private final int type;
    private final String text;
    private final boolean skipNotification;
    /**
     * Unlike the other Long fields, this one is written through ParcelUtil.writeNullableLong with
     * 0L as its fallback argument. The reading constructor takes it back with plain readLong, so
     * after a round trip it is never null.
     */
    private final Long relevantDriverVersion;
    private final String from;
    private final Long date;


    public Message(final Long id, final int type, final String text, final boolean skipNotification, final Long relevantDriverVersion, final String from, final Long date) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.skipNotification = skipNotification;
        this.relevantDriverVersion = relevantDriverVersion;
        this.from = from;
        this.date = date;
    }

    public Message(final Parcel source) {
        this(
                source.readLong(),
                source.readInt(),
                source.readString(),
                ParcelUtil.readBoolean(source),
                source.readLong(),
                source.readString(),
                source.readLong()
        );
    }

    @Override
    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isSkipNotification() {
        return skipNotification;
    }

    public Long getRelevantDriverVersion() {
        return relevantDriverVersion;
    }

    public String getFrom() {
        return from;
    }

    public Long getDate() {
        return date;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(text);
        ParcelUtil.writeBoolean(dest, skipNotification);
        ParcelUtil.writeNullableLong(dest, relevantDriverVersion, 0L);
        dest.writeString(from);
        dest.writeLong(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message[] newArray(final int size) {
            return new Message[size];
        }

        @Override
        public Message createFromParcel(final Parcel source) {
            return new Message(source);
        }
    };

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Message)) {
            return false;
        }

        final Message message = (Message) o;

        // Two messages with the same id are equal even if their text or type differ, so sets and
        // maps keep one entry per id.
        return id.equals(message.id);
    }

    @Override
    public int hashCode() {
        // Unboxes id and re-boxes it, giving the same hash as id.hashCode(), so equal ids always
        // hash alike, as equals requires.
        return Long.valueOf(id).hashCode();
    }

    /**
     * Decimal form of the id; for example, an id of 42 gives the string 42.
     */
    public String getIdAsString() {
        return id.toString();
    }
}
