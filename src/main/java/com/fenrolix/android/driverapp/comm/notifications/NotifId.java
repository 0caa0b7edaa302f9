/*
 * Identifies a notification by its type code and a long object id, as an immutable value usable as
 * a map or set key. equals and hashCode both use exactly these two fields, so two notifications
 * with the same type and object id count as the same.
 */
package com.fenrolix.android.driverapp.comm.notifications;

public class NotifId
{
    private final int type;
    private final long objectId;

    public NotifId(int type, long objectId)
    {
        this.type = type;
        this.objectId = objectId;
    }

    public int getType()
    {
        return type;
    }

    public long getObjectId()
    {
        return objectId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        NotifId that = (NotifId)o;

        if (objectId != that.objectId)
        {
            return false;
        }
        return type == that.type;
    }

    @Override
    public int hashCode()
    {
        int result = type;
        // Folds the 64-bit id into 32 bits by XORing its halves: type 2 with objectId 1 gives
        // 31*2+1 = 63.
        result = 31 * result + (int)(objectId ^ (objectId >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "NotifId{" +
               "type=" + type +
               ", objectId=" + objectId +
               '}';
    }
}
