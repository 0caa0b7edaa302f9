/*
 * Plain holder for the data of one inbound packet. It is a set of nullable fields, each with a
 * plain getter and setter, covering the driver, startup info, orders as full lists and as
 * single-order deltas, sectors and queues, messages, balance and payment data, filters and several
 * flags. No field is required and none depends on another, so a packet may fill any subset.
 * Setters store the given reference and getters return it unchanged, so lists are shared with
 * whoever set them. toString appends every field under its own name, in a fixed order.
 */
package com.fenrolix.android.driverapp.comm.model;

import com.fenrolix.android.driverapp.model.ActionInProgress;
import com.fenrolix.android.driverapp.model.ArrivalDataInfo;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.BriefBalanceInfo;
import com.fenrolix.android.driverapp.model.Confirmation;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.DriverPriorityInfo;
import com.fenrolix.android.driverapp.model.DriverRating;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.MasterPassPrefs;
import com.fenrolix.android.driverapp.model.MasterPassToken;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderFilters;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.OrderRoute;
import com.fenrolix.android.driverapp.model.PaymentCardInfo;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.SectorQueue;
import com.fenrolix.android.driverapp.model.StartupInfo;
import com.fenrolix.android.driverapp.model.SupportedCarClasses;
import com.fenrolix.android.driverapp.model.TaximeterData;
import com.fenrolix.android.driverapp.model.WfpPaymentData;
import com.fenrolix.android.driverapp.model.WithdrawalInfo;
import com.fenrolix.android.driverapp.util.ToStringWithoutNullsStyle;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Declares no constructor, so every field starts as null until its setter runs, and no setter
 * checks its argument.
 */
public class InputPacket extends CommunicationPacket {

    /**
     * Driver and startup info are single objects and stay null when the packet does not carry
     * them.
     */
    private Driver driver;
    private StartupInfo startupInfo;
    /**
     * The list reference is stored as given, so an empty list and null are different states and a
     * reader should handle each one.
     */
    private List<Order> completedOrders;
    /**
     * The executing order is held apart from the order lists, so reading it needs no search
     * through them.
     */
    private Order executingOrder;
    /**
     * New, changed and obsolete on-air orders form a delta trio: the first two hold full Order
     * objects and the third holds only an id. Nothing here excludes the others, so any combination
     * may be set in the same packet.
     */
    private Order newOrderOnAir;
    private Order changedOrderOnAir;
    /**
     * A removed order is given only by its id, as a boxed Long so that null can mean no removal;
     * unboxing it while null throws NullPointerException.
     */
    private Long obsoleteOrderOnAirId;
    /**
     * The same delta trio for preliminary orders, independent of the on-air and reserved trios.
     */
    private Order newPreliminaryOrder;
    private Order changedPreliminaryOrder;
    private Long obsoletePreliminaryOrderId;
    /**
     * The same delta trio for reserved orders.
     */
    private Order newReservedOrder;
    private Order changedReservedOrder;
    private Long obsoleteReservedOrderId;
    /**
     * Full order lists, as opposed to the single-order deltas above. A packet can carry both a
     * list and a delta for the same kind of order, and this class sets no precedence between them.
     */
    private List<Order> ordersOnAir;
    private List<Order> reservedOrders;
    private List<Order> preliminaryOrders;
    /**
     * Uses Order elements rather than the Confirmation type held further down in its own field.
     */
    private List<Order> preliminaryOrderConfirmations;
    /**
     * Elements are OrderProposal, not Order, unlike the neighbouring order lists.
     */
    private List<OrderProposal> orderProposals;
    private TaximeterData taximeterData;
    /**
     * The sector list and changedSector are separate fields, and setting one never touches the
     * other.
     */
    private List<Sector> sectors;
    private Sector changedSector;
    private SectorQueue sectorQueue;
    /**
     * A single message field sits beside four message lists; each is stored on its own and none is
     * derived from another.
     */
    private Message message;
    private List<Message> commonMessages;
    private List<Message> noticeMessages;
    private List<Message> requestMessages;
    private List<Message> personalMessages;
    /**
     * Holds only the ids of deleted messages, as boxed Long values, not the Message objects.
     */
    private List<Long> deletedMessages;
    private DriverRating changedRating;
    /**
     * LatLng here is the app's own model type, imported from its model package.
     */
    private LatLng clientLocation;
    private OrderRoute orderRoute;
    private ActionInProgress actionInProgress;
    /**
     * Boxed Long id, null when no late-order id is set; unboxing it while null throws
     * NullPointerException.
     */
    private Long driverLateOrderId;
    private Confirmation confirmation;
    private BalanceInfo balanceInfo;
    private BriefBalanceInfo briefBalanceInfo;
    private WithdrawalInfo withdrawalInfo;
    /**
     * Boxed Boolean with three states: true, false and null. A check such as if
     * (getLoggingOutForced()) throws NullPointerException when the value is null, so compare
     * against Boolean.TRUE.
     */
    private Boolean loggingOutForced;
    private MasterPassPrefs masterPassPrefs;
    private MasterPassToken masterPassToken;
    /**
     * Kept as a raw String, and toString appends it like every other field.
     */
    private String financialPhoneAuthorizedToken;
    private WfpPaymentData wfpPaymentData;
    private PaymentCardInfo paymentCardInfo;
    private OrderFilters orderFilters;
    /**
     * Another three-state Boolean, with the same null caveat as loggingOutForced.
     */
    private Boolean requestCurrentLocation;
    private SupportedCarClasses supportedCarClasses;
    private ArrivalDataInfo arrivalDataInfo;
    private DriverPriorityInfo driverPriorityInfo;

    /**
     * Returns the stored Driver reference as it is; null until setDriver is called with a value.
     */
    public Driver getDriver() {
        return driver;
    }

    /**
     * Overwrites any earlier driver; passing null clears it.
     */
    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public StartupInfo getStartupInfo() {
        return startupInfo;
    }

    public void setStartupInfo(StartupInfo startupInfo) {
        this.startupInfo = startupInfo;
    }

    public Order getExecutingOrder() {
        return executingOrder;
    }

    /**
     * Replaces the executing order; nothing compares it with the orders held in the lists.
     */
    public void setExecutingOrder(Order executingOrder) {
        this.executingOrder = executingOrder;
    }

    public TaximeterData getTaximeterData() {
        return taximeterData;
    }

    public void setTaximeterData(TaximeterData taximeterData) {
        this.taximeterData = taximeterData;
    }

    /**
     * Returns the list itself, so a change a caller makes to it is seen by every other reader of
     * this packet.
     */
    public List<Order> getReservedOrders() {
        return reservedOrders;
    }

    /**
     * Keeps the caller's list without copying, so later changes to that list show up through
     * getReservedOrders.
     */
    public void setReservedOrders(List<Order> reservedOrders) {
        this.reservedOrders = reservedOrders;
    }

    public ActionInProgress getActionInProgress() {
        return actionInProgress;
    }

    public void setActionInProgress(ActionInProgress actionInProgress) {
        this.actionInProgress = actionInProgress;
    }

    /**
     * Null means no late-order id is set; unbox only after a null check.
     */
    public Long getDriverLateOrderId() {
        return driverLateOrderId;
    }

    public void setDriverLateOrderId(Long driverLateOrderId) {
        this.driverLateOrderId = driverLateOrderId;
    }

    public List<Order> getOrdersOnAir() {
        return ordersOnAir;
    }

    public void setOrdersOnAir(List<Order> ordersOnAir) {
        this.ordersOnAir = ordersOnAir;
    }

    public List<Order> getPreliminaryOrders() {
        return preliminaryOrders;
    }

    public void setPreliminaryOrders(List<Order> preliminaryOrders) {
        this.preliminaryOrders = preliminaryOrders;
    }

    public List<Order> getPreliminaryOrderConfirmations() {
        return preliminaryOrderConfirmations;
    }

    public void setPreliminaryOrderConfirmations(List<Order> preliminaryOrderConfirmations) {
        this.preliminaryOrderConfirmations = preliminaryOrderConfirmations;
    }

    public List<Order> getCompletedOrders() {
        return completedOrders;
    }

    public void setCompletedOrders(List<Order> completedOrders) {
        this.completedOrders = completedOrders;
    }

    public List<Sector> getSectors() {
        return sectors;
    }

    /**
     * Replaces the whole sector list; changedSector is not updated to match.
     */
    public void setSectors(List<Sector> sectors) {
        this.sectors = sectors;
    }

    public Sector getChangedSector() {
        return changedSector;
    }

    public void setChangedSector(Sector changedSector) {
        this.changedSector = changedSector;
    }

    public DriverRating getChangedRating() {
        return changedRating;
    }

    public void setChangedRating(DriverRating changedRating) {
        this.changedRating = changedRating;
    }

    public SectorQueue getSectorQueue() {
        return sectorQueue;
    }

    public void setSectorQueue(SectorQueue sectorQueue) {
        this.sectorQueue = sectorQueue;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Sets the single message only and leaves the message lists untouched.
     */
    public void setMessage(Message message) {
        this.message = message;
    }

    public Confirmation getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(Confirmation confirmation) {
        this.confirmation = confirmation;
    }

    public List<OrderProposal> getOrderProposals() {
        return orderProposals;
    }

    public void setOrderProposals(List<OrderProposal> orderProposals) {
        this.orderProposals = orderProposals;
    }

    public Order getNewOrderOnAir() {
        return newOrderOnAir;
    }

    public void setNewOrderOnAir(Order newOrderOnAir) {
        this.newOrderOnAir = newOrderOnAir;
    }

    public Order getChangedOrderOnAir() {
        return changedOrderOnAir;
    }

    public void setChangedOrderOnAir(Order changedOrderOnAir) {
        this.changedOrderOnAir = changedOrderOnAir;
    }

    /**
     * Null means no on-air order is marked obsolete in this packet.
     */
    public Long getObsoleteOrderOnAirId() {
        return obsoleteOrderOnAirId;
    }

    public void setObsoleteOrderOnAirId(Long obsoleteOrderOnAirId) {
        this.obsoleteOrderOnAirId = obsoleteOrderOnAirId;
    }

    public List<Message> getCommonMessages() {
        return commonMessages;
    }

    public void setCommonMessages(List<Message> commonMessages) {
        this.commonMessages = commonMessages;
    }

    public List<Message> getNoticeMessages() {
        return noticeMessages;
    }

    public void setNoticeMessages(List<Message> noticeMessages) {
        this.noticeMessages = noticeMessages;
    }

    public List<Message> getPersonalMessages() {
        return personalMessages;
    }

    public void setPersonalMessages(List<Message> personalMessages) {
        this.personalMessages = personalMessages;
    }

    public List<Message> getRequestMessages() {
        return requestMessages;
    }

    public void setRequestMessages(List<Message> requestMessages) {
        this.requestMessages = requestMessages;
    }

    /**
     * Returns the id list itself, not a copy, and shares it the same way as the other list
     * getters.
     */
    public List<Long> getDeletedMessages() {
        return deletedMessages;
    }

    public void setDeletedMessages(List<Long> deletedMessages) {
        this.deletedMessages = deletedMessages;
    }

    public LatLng getClientLocation() {
        return clientLocation;
    }

    public void setClientLocation(LatLng clientLocation) {
        this.clientLocation = clientLocation;
    }

    public OrderRoute getOrderRoute() {
        return orderRoute;
    }

    public void setOrderRoute(OrderRoute orderRoute) {
        this.orderRoute = orderRoute;
    }

    public BalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    public void setBalanceInfo(BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    public BriefBalanceInfo getBriefBalanceInfo() {
        return briefBalanceInfo;
    }

    public void setBriefBalanceInfo(BriefBalanceInfo briefBalanceInfo) {
        this.briefBalanceInfo = briefBalanceInfo;
    }

    public WithdrawalInfo getWithdrawalInfo() {
        return withdrawalInfo;
    }

    public void setWithdrawalInfo(WithdrawalInfo withdrawalInfo) {
        this.withdrawalInfo = withdrawalInfo;
    }

    /**
     * Returns the boxed flag unchanged, so null is a possible result alongside true and false.
     */
    public Boolean getLoggingOutForced() {
        return loggingOutForced;
    }

    /**
     * Null returns the flag to unset, which is different from false.
     */
    public void setLoggingOutForced(Boolean loggingOutForced) {
        this.loggingOutForced = loggingOutForced;
    }

    public Order getNewPreliminaryOrder() {
        return newPreliminaryOrder;
    }

    public void setNewPreliminaryOrder(Order newPreliminaryOrder) {
        this.newPreliminaryOrder = newPreliminaryOrder;
    }

    public Order getChangedPreliminaryOrder() {
        return changedPreliminaryOrder;
    }

    public void setChangedPreliminaryOrder(Order changedPreliminaryOrder) {
        this.changedPreliminaryOrder = changedPreliminaryOrder;
    }

    /**
     * Null when no preliminary order is marked obsolete.
     */
    public Long getObsoletePreliminaryOrderId() {
        return obsoletePreliminaryOrderId;
    }

    public void setObsoletePreliminaryOrderId(Long obsoletePreliminaryOrderId) {
        this.obsoletePreliminaryOrderId = obsoletePreliminaryOrderId;
    }

    public Order getNewReservedOrder() {
        return newReservedOrder;
    }

    public void setNewReservedOrder(Order newReservedOrder) {
        this.newReservedOrder = newReservedOrder;
    }

    public Order getChangedReservedOrder() {
        return changedReservedOrder;
    }

    public void setChangedReservedOrder(Order changedReservedOrder) {
        this.changedReservedOrder = changedReservedOrder;
    }

    /**
     * Null when no reserved order is marked obsolete.
     */
    public Long getObsoleteReservedOrderId() {
        return obsoleteReservedOrderId;
    }

    public void setObsoleteReservedOrderId(Long obsoleteReservedOrderId) {
        this.obsoleteReservedOrderId = obsoleteReservedOrderId;
    }

    /**
     * Returns the token String exactly as set, or null if it was never set.
     */
    public String getFinancialPhoneAuthorizedToken() {
        return financialPhoneAuthorizedToken;
    }

    public void setFinancialPhoneAuthorizedToken(String financialPhoneAuthorizedToken) {
        this.financialPhoneAuthorizedToken = financialPhoneAuthorizedToken;
    }

    public MasterPassPrefs getMasterPassPrefs() {
        return masterPassPrefs;
    }

    public void setMasterPassPrefs(MasterPassPrefs masterPassPrefs) {
        this.masterPassPrefs = masterPassPrefs;
    }


    public MasterPassToken getMasterPassToken() {
        return masterPassToken;
    }

    public void setMasterPassToken(MasterPassToken masterPassToken) {
        this.masterPassToken = masterPassToken;
    }

    public WfpPaymentData getWfpPaymentData() {
        return wfpPaymentData;
    }

    public void setWfpPaymentData(WfpPaymentData wfpPaymentData) {
        this.wfpPaymentData = wfpPaymentData;
    }

    public PaymentCardInfo getPaymentCardInfo() {
        return paymentCardInfo;
    }

    public void setPaymentCardInfo(PaymentCardInfo paymentCardInfo) {
        this.paymentCardInfo = paymentCardInfo;
    }

    public OrderFilters getOrderFilters() {
        return orderFilters;
    }

    public void setOrderFilters(OrderFilters orderFilters) {
        this.orderFilters = orderFilters;
    }

    /**
     * The same three-state Boolean as getLoggingOutForced, null included.
     */
    public Boolean getRequestCurrentLocation() {
        return requestCurrentLocation;
    }

    /**
     * Passing null returns the request flag to unset rather than false.
     */
    public void setRequestCurrentLocation(Boolean requestCurrentLocation) {
        this.requestCurrentLocation = requestCurrentLocation;
    }

    public SupportedCarClasses getSupportedCarClasses() {
        return supportedCarClasses;
    }

    public void setSupportedCarClasses(SupportedCarClasses supportedCarClasses) {
        this.supportedCarClasses = supportedCarClasses;
    }

    public ArrivalDataInfo getArrivalDataInfo() {
        return arrivalDataInfo;
    }

    public void setArrivalDataInfo(ArrivalDataInfo arrivalDataInfo) {
        this.arrivalDataInfo = arrivalDataInfo;
    }

    public DriverPriorityInfo getDriverPriorityInfo() {
        return driverPriorityInfo;
    }

    /**
     * Last setter in the class; toString also appends driverPriorityInfo last.
     */
    public void setDriverPriorityInfo(DriverPriorityInfo driverPriorityInfo) {
        this.driverPriorityInfo = driverPriorityInfo;
    }

    /**
     * Builds the string with a ToStringWithoutNullsStyle instance and appends every field under
     * its own name. The order differs from the declaration order: it starts with startupInfo and
     * loggingOutForced, so those come first in the output.
     */
    @Override
    public String toString() {
        // A newly added field needs its own append call here, or it never appears in this output.
        return new ToStringBuilder(this, new ToStringWithoutNullsStyle())
                .append("startupInfo", startupInfo)
                .append("loggingOutForced", loggingOutForced)
                .append("driver", driver)
                .append("executingOrder", executingOrder)
                .append("taximeterData", taximeterData)
                .append("driverLateOrderId", driverLateOrderId)
                .append("reservedOrders", reservedOrders)
                .append("actionInProgress", actionInProgress)
                .append("ordersOnAir", ordersOnAir)
                .append("preliminaryOrders", preliminaryOrders)
                .append("orderProposals", orderProposals)
                .append("newOrderOnAir", newOrderOnAir)
                .append("changedOrderOnAir", changedOrderOnAir)
                .append("obsoleteOrderOnAirId", obsoleteOrderOnAirId)
                .append("preliminaryOrderConfirmations", preliminaryOrderConfirmations)
                .append("completedOrders", completedOrders)
                .append("newPreliminaryOrder", newPreliminaryOrder)
                .append("changedPreliminaryOrder", changedPreliminaryOrder)
                .append("obsoletePreliminaryOrderId", obsoletePreliminaryOrderId)
                .append("newReservedOrder", newReservedOrder)
                .append("changedReservedOrder", changedReservedOrder)
                .append("obsoleteReservedOrderId", obsoleteReservedOrderId)
                .append("sectors", sectors)
                .append("changedSector", changedSector)
                .append("sectorQueue", sectorQueue)
                .append("changedRating", changedRating)
                .append("message", message)
                .append("commonMessages", commonMessages)
                .append("noticeMessages", noticeMessages)
                .append("personalMessages", personalMessages)
                .append("requestMessages", requestMessages)
                .append("deletedMessages", deletedMessages)
                .append("clientLocation", clientLocation)
                .append("orderRoute", orderRoute)
                .append("confirmation", confirmation)
                .append("balanceInfo", balanceInfo)
                .append("briefBalanceInfo", briefBalanceInfo)
                .append("withdrawalInfo", withdrawalInfo)
                .append("financialPhoneAuthorizedToken", financialPhoneAuthorizedToken)
                .append("masterPassPrefs", masterPassPrefs)
                .append("masterPassToken", masterPassToken)
                .append("wfpPaymentData", wfpPaymentData)
                .append("paymentCardInfo", paymentCardInfo)
                .append("orderFilters", orderFilters)
                .append("requestCurrentLocation", requestCurrentLocation)
                .append("supportedCarClasses", supportedCarClasses)
                .append("arrivalDataInfo", arrivalDataInfo)
                .append("driverPriorityInfo", driverPriorityInfo)
                .toString();
    }

}
