package com.fenrolix.android.driverapp.comm.notifications;

import android.os.Parcelable;

/**
 * All notifications must inherit from Notification to let all mechanisms processing notifications know that when
 * receiving such object, it is a notification.
 *
 */
public abstract class Notification implements Parcelable{

    private final int type; // Notification type
    public static final int TYPE_INFO = 100; // plain information
    public static final int TYPE_WARNING = 101; // some error occurred
    public static final int TYPE_ERROR = 102; // some critical error occurred
    public static final int TYPE_BROADCAST_MESSAGE = 103;   // broadcast message
    public static final int TYPE_PERSONAL_MESSAGE = 104;   // private (personal) message
    public static final int TYPE_UPDATE_NEEDED = 105;   // download of the new version needed
    public static final int TYPE_UPDATE_AVAILABLE = 106;   // new version is available but optional
    public static final int TYPE_ORDER_PROPOSAL = 107;   // new order proposal received
    public static final int TYPE_MODEL_UPDATE = 108;    // Model overall update (or change)
    public static final int TYPE_RESPONSE_RECEIVED = 109;   // response to a sent command received
    public static final int TYPE_NETWORK_STATUS_CHANGED = 110;   // network status (presence) changed
    public static final int TYPE_DRIVER_LATE = 111;    // driver is considered as late for the pickup
    public static final int TYPE_PRELIMINARY_ORDER_CONFIRMATION = 112;    // preliminary order confirmation received
    public static final int TYPE_NEW_ORDER_ON_AIR = 113; // new order has been dispatched to the drivers' air
    public static final int TYPE_SECTOR_QUEUE_POSITION_CHANGED = 114; // sector queue position changed
    public static final int TYPE_NEW_RESERVED_ORDER = 115; // new reserved order
    public static final int TYPE_NEW_PRELIMINARY_ORDER = 116; // new preliminary order
    public static final int TYPE_CONFIRMATION = 117; // received confirmation about previously confirmed action
    public static final int TYPE_ACTION_IN_PROGRESS = 118; // message for user to wait
    public static final int TYPE_LOCATION_STATUS_CHANGED = 119;
    public static final int TYPE_TOAST = 120;
    public static final int TYPE_EXECUTING_ORDER_CHANGED = 121;
    public static final int TYPE_REQUEST_CURRENT_LOCATION = 122;
    public static final int TYPE_ORDER_ASSIGNED_BY_AUTO_CAPTURE_FILTER = 123;

    /**
     * Request id for a notification that is not a reply to a sent request. The one-argument
     * constructors of subclasses pass it.
     */
    public static final int UNDEF_ID = 0;

    private final long creationTime;
    private final int requestId;

    public Notification(int type, int requestId) {
        this.type = type;
        this.requestId = requestId;
        // Set when the object is built. Subclasses never write it to a Parcel, so a copy rebuilt
        // from a Parcel carries the time it was unparceled, not when the original was created.
        this.creationTime = System.currentTimeMillis();
    }

    public int getType() {
        return type;
    }

    public int getRequestId() {
        return requestId;
    }

    public NotifId getNotifId(){
        // The default id uses object identity. Two notifications with equal content get different
        // ids, and so does a copy rebuilt from a Parcel. Subclasses override this to key on
        // content instead.
        return new NotifId(type, System.identityHashCode(this));
    }

    public Long getCreationTime() {
        return creationTime;
    }

    /**
     * @see android.os.Parcelable#describeContents
     */
    @Override
    public int describeContents() {
        // No file descriptors are written by any subclass, so there are no special contents to
        // report.
        return 0;
    }

    /**
     * Indicates if this message must be seen by the operator. Must-see messages are shown immediately.
     *
     * @return indication that this notification must be shown as soon as possible
     */
    public boolean isMustSee() {
        // By default nothing is must-see. Subclasses that must be shown at once override this to
        // return true.
        return false;
    }


}
