/*
 * Base class for the Parcelable updates: each subclass carries one piece of model data, and every
 * instance holds a fixed type code plus the id of the request it belongs to. Subclasses pass one
 * of the TYPE_ constants and a request id to the protected constructor, so the type is set by
 * which subclass is built rather than by anything read from a parcel. describeContents is shared
 * here, while each subclass supplies its own writeToParcel and CREATOR.
 */
package com.fenrolix.android.driverapp.comm.updaters;

import android.os.Parcelable;

// contains small part of server data
// with common used types
public abstract class ModelUpdate implements Parcelable {

    /**
     * Type codes run from 1 to 27 with no repeats; getType returns one of them, so a holder of a
     * ModelUpdate can tell which subclass it has before casting.
     */
    public static final int TYPE_STARTUP_INFO = 1;
    public static final int TYPE_STATUS = 2;
    public static final int TYPE_ORDERS_ON_AIR = 3;
    public static final int TYPE_PRELIMINARY_ORDERS = 4;
    public static final int TYPE_SECTORS = 5;
    public static final int TYPE_MESSAGES = 6;
    public static final int TYPE_BALANCE_INFO = 7;
    public static final int TYPE_RESERVED_ORDERS = 8;
    public static final int TYPE_LOGGING_OUT_FORCED = 9;
    public static final int TYPE_COMPLETED_ORDERS = 10;
    public static final int TYPE_TAXIMETER = 11;
    public static final int TYPE_SECTOR_QUEUE = 12;
    public static final int TYPE_DONE_ACTION_IN_PROGRESS = 13;
    public static final int TYPE_DRIVER_RATING = 14;
    public static final int TYPE_CLIENT_LOCATION = 15;
    public static final int TYPE_ORDER_ROUTE = 16;
    public static final int TYPE_MASTER_PASS_PREFS = 17;
    public static final int TYPE_MASTER_PASS_TOKEN = 18;
    public static final int TYPE_PAYMENT_CARD_INFO = 19;
    public static final int TYPE_FINANCIAL_PHONE_TOKEN = 20;
    public static final int TYPE_BRIEF_BALANCE_INFO = 21;
    public static final int TYPE_SUPPORTED_CAR_CLASSES_INFO = 22;
    public static final int TYPE_ARRIVAL_DATA_INFO = 23;
    public static final int TYPE_WFP_PAYMENT_DATA = 24;
    public static final int TYPE_WITHDRAWAL_INFO = 25;
    public static final int TYPE_ORDER_FILTERS = 26;
    public static final int TYPE_DRIVER_PRIORITY_INFO = 27;

    /**
     * A request id value of zero kept as a named constant.
     */
    public static final int UNDEF_ID = 0;

    /**
     * Both fields are final and set once by the constructor; subclasses write requestId to their
     * parcels but never type.
     */
    private final int type;
    private final int requestId;

    /**
     * Protected so only subclasses create instances, each choosing its own TYPE_ constant.
     */
    protected ModelUpdate(int type, int requestId) {
        this.type = type;
        this.requestId = requestId;
    }

    public int getType() {
        return type;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Zero means the parcel carries no file descriptors; subclasses inherit this and do not
     * override it.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
