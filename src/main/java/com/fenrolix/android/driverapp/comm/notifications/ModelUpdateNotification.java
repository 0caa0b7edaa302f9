/*
 * Tells listeners which part of the driver's data model was updated: updateType holds one of the
 * UPDATE_TYPE_* codes, optionally with free text, a list of changed ids and a flag to skip
 * informing the user. The shorter constructors chain into the five-argument one, defaulting the
 * text and ids to null and the flag to false. Parcelling writes type, text, id list, flag and
 * finally request id, and the Parcel constructor reads them back in exactly that order, using
 * ParcelUtil for the list and the boolean.
 */
package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelUpdateNotification extends Notification
{
    /**
     * The codes are grouped by range rather than listed in numeric order: 110–117 driver state,
     * 120–127 order lists, 130–132 sectors, 140–144 messages. updateType is a bare int that is
     * never checked against this list, so a new code must not reuse an existing value.
     */
    public static final int UPDATE_TYPE_ALL = 100;
    public static final int UPDATE_TYPE_PERSONAL_MESSAGES = 140;
    public static final int UPDATE_TYPE_COMMON_MESSAGES = 141;
    public static final int UPDATE_TYPE_NOTICE_MESSAGES = 143;
    public static final int UPDATE_TYPE_REQUEST_MESSAGES = 144;
    public static final int UPDATE_TYPE_BALANCE_INFO = 150;
    public static final int UPDATE_TYPE_BRIEF_BALANCE_INFO = 151;
    public static final int UPDATE_TYPE_TAXIMETER = 160;
    public static final int UPDATE_TYPE_STARTUP_INFO = 180;
    public static final int UPDATE_TYPE_DRIVER_RATING = 190;
    public static final int UPDATE_TYPE_CLIENT_LOCATION = 200;
    public static final int UPDATE_TYPE_DONE_ACTION_IN_PROGRESS = 170;
    public static final int UPDATE_TYPE_SHOW_FENROLIX_MAP = 210;
    public static final int UPDATE_TYPE_ORDER_ROUTE = 220;
    public static final int UPDATE_TYPE_MASTER_PASS_PREFS = 240;
    public static final int UPDATE_TYPE_FINANCIAL_PHONE_AUTHORIZED_TOKEN = 250;
    public static final int UPDATE_TYPE_ARRIVAL_INFO_UPDATED = 260;
    public static final int UPDATE_TYPE_WITHDRAWAL_INFO = 270;
    public static final int UPDATE_TYPE_DRIVER_PRIORITY = 280;
    public static final int UPDATE_TYPE_DRIVER_STATUS_CHANGED = 110;
    public static final int UPDATE_TYPE_DRIVER_ASSIGNED_TO_ORDER = 111;
    public static final int UPDATE_TYPE_DRIVER_UNASSIGNED_FROM_ORDER = 112;
    public static final int UPDATE_TYPE_DRIVER_ASSIGNED_TO_SECTOR = 113;
    public static final int UPDATE_TYPE_DRIVER_UNASSIGNED_FROM_SECTOR = 114;
    public static final int UPDATE_TYPE_DRIVER_SECTOR_QUEUE_POSITION_CHANGED = 115;
    public static final int UPDATE_TYPE_DRIVER_FIRST_IN_SECTOR_QUEUE = 116;
    public static final int UPDATE_TYPE_DRIVER_EXECUTING_ORDER_CHANGED = 117;
    public static final int UPDATE_TYPE_ORDERS_ON_AIR = 120;
    public static final int UPDATE_TYPE_PRELIMINARY_ORDERS = 121;
    public static final int UPDATE_TYPE_RESERVED_ORDERS = 122;
    public static final int UPDATE_TYPE_COMPLETED_ORDERS = 123;
    public static final int UPDATE_TYPE_ORDERS_ON_AIR_UPDATED = 124;
    public static final int UPDATE_TYPE_ORDERS_ON_AIR_OBSOLETE = 125;
    public static final int UPDATE_TYPE_PRELIMINARY_ORDERS_UPDATED = 126;
    public static final int UPDATE_TYPE_PRELIMINARY_ORDERS_OBSOLETE = 127;
    public static final int UPDATE_TYPE_SECTORS = 130;
    public static final int UPDATE_TYPE_SECTOR_QUEUE = 131;
    public static final int UPDATE_TYPE_SECTOR_SINGLE = 132;

    private final int updateType;
    private final String additionalInfo;
    /**
     * May be null, and may hold null entries and duplicates; getUpdatedIdsAsUniqueArray filters
     * both out.
     */
    private final List<Long> updatedIds;
    private final boolean skipUserInforming;

    /**
     * Same as passing null additional info, a null id list and skipUserInforming false.
     */
    public ModelUpdateNotification(int updateType, int requestId)
    {
        this(updateType, null, requestId);
    }

    public ModelUpdateNotification(int updateType, String additionalInfo, int requestId) {
        this(updateType, additionalInfo, null, false, requestId);
    }

    public ModelUpdateNotification(int updateType, String additionalInfo, List<Long> changedIds, boolean skipUserInforming, int requestId)
    {
        super(TYPE_MODEL_UPDATE, requestId);
        this.updateType = updateType;
        this.additionalInfo = additionalInfo;
        this.updatedIds = changedIds;
        this.skipUserInforming = skipUserInforming;
    }

    /**
     * Arguments are evaluated left to right, which keeps this read order equal to the write order
     * in writeToParcel.
     */
    public ModelUpdateNotification(Parcel in)
    {
        this(in.readInt(), in.readString(), ParcelUtil.readNullableList(in, Long.class), ParcelUtil.readBoolean(in), in.readInt());
    }

    public int getUpdateType()
    {
        return updateType;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }

    public List<Long> getUpdatedIds()
    {
        return updatedIds;
    }

    /**
     * Returns null when updatedIds is null; otherwise drops null entries and duplicates through a
     * HashSet, so the array order is unspecified. Example: [5, null, 5, 7] gives a two-element
     * array holding 5 and 7, and an empty list gives an empty array.
     */
    public long[] getUpdatedIdsAsUniqueArray() {
        long[] ids = null;
        if (updatedIds != null) {
            Set<Long> uniqueIds = new HashSet<>();
            for (Long id : updatedIds) {
                if (id != null) {
                    uniqueIds.add(id);
                }
            }
            // Sized after de-duplication, so the loop below fills every slot.
            ids = new long[uniqueIds.size()];
            int i = 0;
            for (Long id : uniqueIds) {
                // Unboxing cannot meet a null here because nulls were never added to the set.
                ids[i++] = id;
            }
        }
        return ids;
    }

    public boolean isSkipUserInforming() {
        return skipUserInforming;
    }

    public static Parcelable.Creator<ModelUpdateNotification> CREATOR = new Parcelable.Creator<ModelUpdateNotification>()
    {
        @Override
        public ModelUpdateNotification[] newArray(int size)
        {
            return new ModelUpdateNotification[size];
        }

        @Override
        public ModelUpdateNotification createFromParcel(Parcel source)
        {
            return new ModelUpdateNotification(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(updateType);
        dest.writeString(additionalInfo);
        // Written third, matching readNullableList in the Parcel constructor; requestId stays
        // last.
        ParcelUtil.writeNullableList(dest, updatedIds);
        ParcelUtil.writeBoolean(dest, skipUserInforming);
        dest.writeInt(getRequestId());
    }

    @Override
    public String toString()
    {
        // Labels the ids field changedIds, after the constructor parameter name, not updatedIds.
        return "ModelUpdateNotification[" +
               "updateType=" + updateType +
               " requestId=" + getRequestId() +
               " additionalInfo=" + additionalInfo +
               " changedIds=" + updatedIds +
               " skipUserInforming=" + skipUserInforming +
               "]";
    }
}
