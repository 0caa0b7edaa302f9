/*
 * Wraps an Order with what is needed to present it as a proposal: a numeric proposal type, an
 * arrival estimate, pickup distance text, a deprecated comment and custom extras. All fields are
 * final, so each instance is set once through the full constructor. Both the short constructor and
 * the Parcel constructor delegate to it. Proposal types are plain ints from the TYPE_ constants,
 * and CoreType maps a subset of those ints to enum values.
 */
package com.fenrolix.android.driverapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.util.ParcelUtil;

import java.util.List;

/**
 * order data with additional attached params required to render proposal
 */
public class OrderProposal implements Parcelable {

    /**
     * Int codes stored in proposalType; no constant here uses 4.
     */
    public static final int TYPE_IMPERATIVE = 1;
    public static final int TYPE_PROPOSED = 2;
    public static final int TYPE_ON_AIR = 3;
    public static final int TYPE_GPS = 5;
    public static final int TYPE_ETAXIMO = 6;
    public static final int TYPE_ETAXIMO_SOFT = 7;

    /**
     * Default arrival estimate of 0, used by the two-argument constructor.
     */
    public static final int UNDEF_ETA = 0;

    /**
     * Its ids line up with the TYPE_ constants, except that 1 is named BEST rather than IMPERATIVE
     * and 3 (TYPE_ON_AIR) has no entry.
     */
    public enum CoreType {
        BEST(1),
        PROPOSED(2),
        GPS(5),
        ETAXIMO(6),
        ETAXIMO_SOFT(7);

        public final int id;

        CoreType(int id) {
            this.id = id;
        }

        /**
         * Scans values() in a linear loop and returns null for ids without a constant, for example
         * 3 or 4.
         */
        public static CoreType findById(int id) {
            for (CoreType ct : CoreType.values()) {
                if (id == ct.id) {
                    return ct;
                }
            }
            return null;
        }
    }

    private final Order order;

    private final int proposalType;
    @Deprecated
    private final String comment;
    private final int estimatedTimeOfArrival;
    private final String distanceToPickup;
    private final List<OrderCustomExtra> customExtras;

    /**
     * Sets the estimate to UNDEF_ETA, and the distance, comment and custom extras to null.
     */
    public OrderProposal(Order order, int proposalType) {
        this(order, proposalType, UNDEF_ETA, null, null, null);
    }

    public OrderProposal(Order order, int proposalType, int estimatedTimeOfArrival, String distanceToPickup, String comment, List<OrderCustomExtra> customExtras) {
        this.order = order;
        this.proposalType = proposalType;
        this.estimatedTimeOfArrival = estimatedTimeOfArrival;
        this.distanceToPickup = distanceToPickup;
        this.comment = comment;
        this.customExtras = customExtras;
    }

    /**
     * Relies on Java's left-to-right argument evaluation. The reads run order, type, estimate,
     * distance, comment, extras, which is the sequence writeToParcel uses and also the order of
     * the full constructor's parameters.
     */
    public OrderProposal(Parcel source) {
        this(
                (Order) source.readParcelable(Order.class.getClassLoader()),
                source.readInt(),
                source.readInt(),
                source.readString(),
                source.readString(),
                ParcelUtil.readNullableList(source, OrderCustomExtra.class)
        );
    }

    /**
     * Android uses CREATOR to rebuild proposals from a Parcel, and it delegates to the Parcel
     * constructor.
     */
    public static Creator<OrderProposal> CREATOR = new Creator<OrderProposal>() {

        @Override
        public OrderProposal[] newArray(int size) {
            return new OrderProposal[size];
        }

        @Override
        public OrderProposal createFromParcel(Parcel source) {
            return new OrderProposal(source);
        }
    };

    public Order getOrder() {
        return order;
    }

    public String getComment() {
        return comment;
    }

    public int getProposalType() {
        return proposalType;
    }

    public int getEstimatedTimeOfArrival() {
        return estimatedTimeOfArrival;
    }

    public String getDistanceToPickup() {
        return distanceToPickup;
    }

    public List<OrderCustomExtra> getCustomExtras() {
        return customExtras;
    }

    /**
     * Writes in the order the Parcel constructor reads. The deprecated comment is still written,
     * so dropping it means changing both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(order, flags);
        dest.writeInt(proposalType);
        dest.writeInt(estimatedTimeOfArrival);
        dest.writeString(distanceToPickup);
        dest.writeString(comment);
        ParcelUtil.writeNullableList(dest, customExtras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * log information about order proposal
     */
    @Override
    public String toString() {
        // Prints only the order and proposal type; the estimate, distance, comment and extras are
        // left out.
        return "OrderProposal[order=" + order +
                ", proposalType=" + proposalType +
                "]";
    }

    /**
     * prints more extended proposal info
     */
    public String toDebugString() {
        // Adds customExtras to what toString prints; the estimate, distance and comment are still
        // left out.
        return "OrderProposal[order=" + order +
                ", proposalType=" + proposalType +
                ", customExtras=" + customExtras +
                "]";
    }
}
