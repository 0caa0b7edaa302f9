package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.SectorQueue;

/**
 * Driver queue of one sector, with the request id. The queue may be null. It is parcelled as an int id followed by one nullable parcelable.
 */
public class SectorQueueUpdate extends ModelUpdate {

    private SectorQueue sectorQueue;

    public SectorQueueUpdate(int requestId) {
        super(TYPE_SECTOR_QUEUE, requestId);
    }

    /**
     * Must mirror writeToParcel field for field, because a Parcel keeps no names, only order.
     */
    public SectorQueueUpdate(Parcel parcel) {
        this(parcel.readInt());
        sectorQueue = parcel.readParcelable(SectorQueue.class.getClassLoader());
    }

    public SectorQueue getSectorQueue() {
        return sectorQueue;
    }

    public void setSectorQueue(SectorQueue sectorQueue) {
        this.sectorQueue = sectorQueue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRequestId());
        dest.writeParcelable(sectorQueue, flags);
    }

    public static Parcelable.Creator<SectorQueueUpdate> CREATOR = new Parcelable.Creator<SectorQueueUpdate>() {
        @Override
        public SectorQueueUpdate[] newArray(int size) {
            return new SectorQueueUpdate[size];
        }

        @Override
        public SectorQueueUpdate createFromParcel(android.os.Parcel source) {
            return new SectorQueueUpdate(source);
        }
    };
}
