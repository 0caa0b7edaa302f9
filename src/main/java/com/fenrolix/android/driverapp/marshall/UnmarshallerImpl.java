/*
 * Turns one JSON text from the server into an InputPacket whose sections are filled only when the
 * server sent them. The public entry point parses the text, wraps it in JsonObject, and hands it
 * to a private overload that reads each top-level section in a fixed order. Most sections use a
 * pair of helpers: one finds the child by field name and returns null when it is absent, and a
 * second builds the model from an object already in hand, so the same parser serves single fields,
 * arrays and nested fields. The class keeps no per-call state, only two static constants, so one
 * instance can parse packets one after another. The first required field that cannot be read stops
 * the whole packet.
 */
package com.fenrolix.android.driverapp.marshall;

import com.fenrolix.android.driverapp.comm.model.InputPacket;
import com.fenrolix.android.driverapp.model.ActionInProgress;
import com.fenrolix.android.driverapp.model.ArrivalData;
import com.fenrolix.android.driverapp.model.ArrivalDataInfo;
import com.fenrolix.android.driverapp.model.AssignToSectorUsingGpsConfirmation;
import com.fenrolix.android.driverapp.model.AssignToSectorUsingOrderToFieldConfirmation;
import com.fenrolix.android.driverapp.model.BalanceHistoryEntry;
import com.fenrolix.android.driverapp.model.BalanceInfo;
import com.fenrolix.android.driverapp.model.BriefBalanceInfo;
import com.fenrolix.android.driverapp.model.CarClass;
import com.fenrolix.android.driverapp.model.CityInfo;
import com.fenrolix.android.driverapp.model.Confirmation;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.DriverPermissions;
import com.fenrolix.android.driverapp.model.DriverPriorityInfo;
import com.fenrolix.android.driverapp.model.DriverRating;
import com.fenrolix.android.driverapp.model.GeneralDriverProperties;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.MasterPassPrefs;
import com.fenrolix.android.driverapp.model.MasterPassToken;
import com.fenrolix.android.driverapp.model.Message;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderAutoprocessingFilterType;
import com.fenrolix.android.driverapp.model.OrderClientInfo;
import com.fenrolix.android.driverapp.model.OrderCompletionStatus;
import com.fenrolix.android.driverapp.model.OrderCustomExtra;
import com.fenrolix.android.driverapp.model.OrderDetailsVisibility;
import com.fenrolix.android.driverapp.model.OrderExtras;
import com.fenrolix.android.driverapp.model.OrderFilter;
import com.fenrolix.android.driverapp.model.OrderFilterSector;
import com.fenrolix.android.driverapp.model.OrderFilters;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.model.OrderRoute;
import com.fenrolix.android.driverapp.model.PaymentAggregator;
import com.fenrolix.android.driverapp.model.PaymentAggregatorName;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.model.PaymentCardInfo;
import com.fenrolix.android.driverapp.model.Polygon;
import com.fenrolix.android.driverapp.model.ProposalRejectInfo;
import com.fenrolix.android.driverapp.model.Sector;
import com.fenrolix.android.driverapp.model.SectorQueue;
import com.fenrolix.android.driverapp.model.StartupInfo;
import com.fenrolix.android.driverapp.model.SupportedCarClasses;
import com.fenrolix.android.driverapp.model.TaximeterData;
import com.fenrolix.android.driverapp.model.WfpPaymentData;
import com.fenrolix.android.driverapp.model.WithdrawalHistoryEntry;
import com.fenrolix.android.driverapp.model.WithdrawalInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Базовая реализация десериализатора пакетов, полученных от сервера
 */
public class UnmarshallerImpl implements Unmarshaller {
    /**
     * Fallback id for an order or message object that has no id of its own. For example, a message
     * object without an id field gets id 0, as does an order without one. It is public, so other
     * code can compare against it.
     */
    public static final int UNDEF_ID = 0;
    private static final String LOG_TAG = UnmarshallerImpl.class.getSimpleName();

    /**
     * Parses the raw text and converts any JSONException, whether from the text itself or from a
     * required field deeper in, into UnmarshallingException. Callers therefore get one exception
     * type for malformed JSON. IllegalStateException from an unknown confirmation type and
     * IllegalArgumentException from an unknown enum name are not caught here and reach the caller
     * unchanged.
     */
    @Override
    public InputPacket unmarshallInputPacket(String packetStringJson) {
        try {
            // Parsing runs before any model object exists, so text that is not a JSON object fails
            // here without building part of a packet.
            JsonObject packetObject = new JsonObject(new JSONObject(packetStringJson));
            return unmarshallInputPacket(packetObject);
        } catch (JSONException e) {
            throw new UnmarshallingException(e);
        }
    }

    /**
     * Builds the packet section by section; nothing is returned until every section has been read.
     * Each helper returns null when its field is absent, and that null goes straight into the
     * setter, so an absent section stays null rather than becoming an empty object. The id is the
     * only required top-level field. Everything else can be missing, but once a section is
     * present, that section's required inner fields must be there too.
     */
    private InputPacket unmarshallInputPacket(JsonObject packetObject) throws JSONException {
        InputPacket result = new InputPacket();
        // Required: unlike the fields below, the packet id has no absent case.
        result.setId(packetObject.getInt(JsonObject.FieldNames.ID));
        // Kept as an Integer so a missing request id stays null and is not confused with 0.
        Integer requestId = packetObject.getIntegerIfExists(JsonObject.FieldNames.CLIENT_REQUEST_ID);
        result.setRequestId(requestId);

        // Passed through as a Boolean, so a missing flag reaches the packet as null, not false.
        Boolean loggingOutForced = packetObject.getBooleanIfExists(JsonObject.FieldNames.LOGGING_OUT_FORCED);
        result.setLoggingOutForced(loggingOutForced);

        // The full startup block takes priority. Only when it is missing does the smaller
        // app-update block fill the same slot. That fallback object carries just the client
        // version and the update URL, so readers of getStartupInfo cannot assume city info,
        // permissions or car classes are set. When both blocks are missing, the slot ends up null.
        StartupInfo startupInfo = unmarshallStartupInfo(packetObject, JsonObject.FieldNames.STARTUP_INFO);
        if (startupInfo != null) {
            result.setStartupInfo(startupInfo);
        } else {
            startupInfo = unmarshallAppUpdateInfo(packetObject, JsonObject.FieldNames.APP_UPDATE_INFO);
            result.setStartupInfo(startupInfo);
        }

        // The driver section is optional; see unmarshallDriver for which of its inner fields are
        // required.
        Driver driver = unmarshallDriver(packetObject, JsonObject.FieldNames.DRIVER);
        result.setDriver(driver);

        // The same field-name helper for orders is reused for the executing order and for the new
        // and changed orders of each list below. All of them therefore share one set of defaults
        // for missing order fields.
        Order assignedOrder = unmarshallOrder(packetObject, JsonObject.FieldNames.EXECUTING_ORDER);
        result.setExecutingOrder(assignedOrder);

        // A taximeter block can also appear inside each order under the same field name. This
        // top-level copy is read separately and stored on the packet, not on any order.
        TaximeterData taximeterData = unmarshallTaximeterData(packetObject, JsonObject.FieldNames.ORDER_TAXIMETER);
        result.setTaximeterData(taximeterData);

        Message message = unmarshallMessage(packetObject, JsonObject.FieldNames.MESSAGE);
        result.setMessage(message);

        // Only the order id inside the driver-late object is kept; the packet stores a Long, not a
        // message object.
        Long driverLateOrderId = unmarshallDriverLateMessage(packetObject, JsonObject.FieldNames.DRIVER_LATE_MSG);
        result.setDriverLateOrderId(driverLateOrderId);

        // Each proposal element is an order object that carries the proposal fields next to the
        // order fields.
        List<OrderProposal> orderProposalsList = unmarshallOrderProposals(packetObject, JsonObject.FieldNames.PROPOSED_ORDERS);
        result.setOrderProposals(orderProposalsList);

        // An absent array gives null, while an empty array gives an empty list, so consumers can
        // tell "not sent" from "no orders".
        List<Order> ordersOnAir = unmarshallOrders(packetObject, JsonObject.FieldNames.ORDERS_ON_AIR);
        result.setOrdersOnAir(ordersOnAir);

        // The on-air list has three forms of update: a full new order, a full changed order, and
        // below, only the id of an order that became obsolete.
        Order newOrderOnAir = unmarshallOrder(packetObject, JsonObject.FieldNames.NEW_ORDER_ON_AIR);
        result.setNewOrderOnAir(newOrderOnAir);

        Order changedOrderOnAir = unmarshallOrder(packetObject, JsonObject.FieldNames.CHANGED_ORDER_ON_AIR);
        result.setChangedOrderOnAir(changedOrderOnAir);

        // Only an id travels for an obsolete on-air order, so no order parsing or defaults apply
        // here.
        Long obsoleteOrderOnAirId = packetObject.getLongIfExists(JsonObject.FieldNames.OBSOLETE_ORDER_ON_AIR_ID);
        result.setObsoleteOrderOnAirId(obsoleteOrderOnAirId);

        // The preliminary, reserved, proposed-preliminary and completed lists all go through the
        // same order-array helper, with the same null-versus-empty rule.
        List<Order> preliminaryOrdersList = unmarshallOrders(packetObject, JsonObject.FieldNames.PRELIMINARY_ORDERS);
        result.setPreliminaryOrders(preliminaryOrdersList);

        List<Order> reservedOrderList = unmarshallOrders(packetObject, JsonObject.FieldNames.RESERVED_ORDERS);
        result.setReservedOrders(reservedOrderList);

        List<Order> preliminaryOrderConfirmationsList = unmarshallOrders(packetObject, JsonObject.FieldNames.PROPOSED_PRELIMINARY_ORDERS);
        result.setPreliminaryOrderConfirmations(preliminaryOrderConfirmationsList);

        List<Order> completedPreliminaryOrderList = unmarshallOrders(packetObject, JsonObject.FieldNames.COMPLETED_ORDERS);
        result.setCompletedOrders(completedPreliminaryOrderList);

        // Preliminary orders follow the same new, changed and obsolete-id pattern as the on-air
        // orders.
        Order newPreliminaryOrder = unmarshallOrder(packetObject, JsonObject.FieldNames.NEW_PRELIMINARY_ORDER);
        result.setNewPreliminaryOrder(newPreliminaryOrder);

        Order changedPreliminaryOrder = unmarshallOrder(packetObject, JsonObject.FieldNames.CHANGED_PRELIMINARY_ORDER);
        result.setChangedPreliminaryOrder(changedPreliminaryOrder);

        Long obsoletePreliminaryOrderId = packetObject.getLongIfExists(JsonObject.FieldNames.OBSOLETE_PRELIMINARY_ORDER_ID);
        result.setObsoletePreliminaryOrderId(obsoletePreliminaryOrderId);

        // Reserved orders also follow the new, changed and obsolete-id pattern.
        Order newReservedOrder = unmarshallOrder(packetObject, JsonObject.FieldNames.NEW_RESERVED_ORDER);
        result.setNewReservedOrder(newReservedOrder);

        Order changedReservedOrder = unmarshallOrder(packetObject, JsonObject.FieldNames.CHANGED_RESERVED_ORDER);
        result.setChangedReservedOrder(changedReservedOrder);

        Long obsoleteReservedOrderId = packetObject.getLongIfExists(JsonObject.FieldNames.OBSOLETE_RESERVED_ORDER_ID);
        result.setObsoleteReservedOrderId(obsoleteReservedOrderId);

        // Full sector list; a single changed sector below is read by the same sector builder.
        List<Sector> sectorList = unmarshallSectors(packetObject, JsonObject.FieldNames.SECTORS);
        result.setSectors(sectorList);

        Sector changedSector = unmarshallSector(packetObject, JsonObject.FieldNames.CHANGED_SECTOR);
        result.setChangedSector(changedSector);

        // Holds one sector's id and name plus the driver ids queued in it.
        SectorQueue sectorQueue = unmarshallSectorQueue(packetObject, JsonObject.FieldNames.SECTOR_QUEUE);
        result.setSectorQueue(sectorQueue);

        // Read with the same helper as the rating nested inside the driver object, but stored at
        // packet level.
        DriverRating changedRating = unmarshallDriverRating(packetObject, JsonObject.FieldNames.CHANGED_DRIVER_RATING);
        result.setChangedRating(changedRating);

        // The four message categories share one array helper, so their elements follow the same
        // field rules; each category differs only in its field name.
        List<Message> commonMessages = unmarshallMessages(packetObject, JsonObject.FieldNames.COMMON_MESSAGES);
        result.setCommonMessages(commonMessages);

        List<Message> noticeMessages = unmarshallMessages(packetObject, JsonObject.FieldNames.NOTICE_MESSAGES);
        result.setNoticeMessages(noticeMessages);

        List<Message> personalMessages = unmarshallMessages(packetObject, JsonObject.FieldNames.PERSONAL_MESSAGES);
        result.setPersonalMessages(personalMessages);

        List<Message> requestMessages = unmarshallMessages(packetObject, JsonObject.FieldNames.REQUEST_MESSAGES);
        result.setRequestMessages(requestMessages);

        // Deleted messages arrive only as ids, turned into Longs with longValue.
        List<Long> deletedMessages = unmarshallDeletedMessages(packetObject, JsonObject.FieldNames.DELETED_MESSAGES);
        result.setDeletedMessages(deletedMessages);

        // The full balance, brief balance and withdrawal info are independent sections, so any
        // combination of them may appear.
        BalanceInfo balanceInfo = unmarshallBalanceInfo(packetObject, JsonObject.FieldNames.DRIVER_BALANCE);
        result.setBalanceInfo(balanceInfo);

        BriefBalanceInfo briefBalanceInfo = unmarshallBriefBalanceInfo(packetObject, JsonObject.FieldNames.BRIEF_DRIVER_BALANCE);
        result.setBriefBalanceInfo(briefBalanceInfo);

        WithdrawalInfo withdrawalInfo = unmarshallWithdrawalInfo(packetObject, JsonObject.FieldNames.DRIVER_WITHDRAWAL_INFO);
        result.setWithdrawalInfo(withdrawalInfo);

        // An unknown confirmation type throws IllegalStateException here, which stops the whole
        // packet.
        Confirmation confirmation = unmarshallConfirmation(packetObject, JsonObject.FieldNames.CONFIRMATION);
        result.setConfirmation(confirmation);

        // The type code, optional data string and done flag are passed to ActionInProgress
        // unchanged.
        ActionInProgress actionInProgress = unmarshallActionInProgress(packetObject, JsonObject.FieldNames.ACTION_IN_PROGRESS);
        result.setActionInProgress(actionInProgress);

        // Null when the client location is absent; unlike the building points inside an order, no
        // NaN placeholder is used.
        LatLng clientLocation = unmarshallLatLng(packetObject, JsonObject.FieldNames.CLIENT_LOCATION);
        result.setClientLocation(clientLocation);

        // A single route at packet level; orders can also carry a route list built by the same
        // inner route parser.
        OrderRoute orderRoute = unmarshallOrderRoute(packetObject, JsonObject.FieldNames.ORDER_ROUTE);
        result.setOrderRoute(orderRoute);

        // Both this prefs block and the token below are optional, and every inner field of each is
        // optional too.
        MasterPassPrefs masterPassPrefs = unmarshallMasterPassPrefs(packetObject, JsonObject.FieldNames.MASTER_PASS_PREFS);
        result.setMasterPassPrefs(masterPassPrefs);

        MasterPassToken masterPassToken = unmarshallMasterPassToken(packetObject, JsonObject.FieldNames.MASTER_PASS_TOKEN);
        result.setMasterPassToken(masterPassToken);

        // Only a payment URL is taken from this block.
        WfpPaymentData wfpPaymentData = unmarshallWfpPaymentData(packetObject, JsonObject.FieldNames.WFP_PAYMENT_DATA);
        result.setWfpPaymentData(wfpPaymentData);

        // Read as a plain string, or null when missing; no structure is parsed.
        String financialPhoneAuthorizedToken = packetObject.getStringOrNull(JsonObject.FieldNames.FINANCIAL_PHONE_AUTHORIZED_TOKEN);
        result.setFinancialPhoneAuthorizedToken(financialPhoneAuthorizedToken);

        // Payment card info carries its own optional current aggregator and an optional card list.
        PaymentCardInfo paymentCardInfo = unmarshallPaymentCardInfo(packetObject, JsonObject.FieldNames.PAYMENT_CARD_INFO);
        result.setPaymentCardInfo(paymentCardInfo);

        // Filter definitions and the sectors they can target arrive together in one object.
        OrderFilters orderFilters = unmarshallOrderFiltersInfo(packetObject, JsonObject.FieldNames.ORDER_FILTERS_INFO);
        result.setOrderFilters(orderFilters);

        // Passed straight through as a Boolean that may be null.
        result.setRequestCurrentLocation(packetObject.getBooleanIfExists(JsonObject.FieldNames.REQUEST_CURRENT_LOCATION));

        // Car classes here keep an optional selected flag, which the car classes inside startup
        // info do not read.
        SupportedCarClasses supportedCarClasses = unmarshallSupportedCarClasses(packetObject, JsonObject.FieldNames.SUPPORTED_CAR_CLASSES);
        result.setSupportedCarClasses(supportedCarClasses);

        ArrivalDataInfo arrivalDataInfo = unmarshallArrivalDataInfo(packetObject, JsonObject.FieldNames.ARRIVAL_DATA_INFO);
        result.setArrivalDataInfo(arrivalDataInfo);

        // The startup block can carry its own copy of priority info; each copy is timestamped when
        // it is parsed.
        DriverPriorityInfo driverPriorityInfo = unmarshallDriverPriorityInfo(packetObject, JsonObject.FieldNames.DRIVER_PRIORITY_INFO);
        result.setDriverPriorityInfo(driverPriorityInfo);

        return result;
    }

    /**
     * Both the aggregator and the card list are optional inside this block. The global prefix and
     * the register-card hint may be null.
     */
    private PaymentCardInfo unmarshallPaymentCardInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        PaymentCardInfo result;
        JsonObject paymentCardInfoObject = packetObject.getObjectIfExists(name);
        if (paymentCardInfoObject != null) {
            result = new PaymentCardInfo();
            result.setCurrentPaymentAggregator(unmarshallPaymentAggregator(paymentCardInfoObject, JsonObject.FieldNames.PAYMENT_AGGREGATOR));
            result.setPaymentCards(unmarshallPaymentCards(paymentCardInfoObject, JsonObject.FieldNames.PAYMENT_CARDS));
            result.setPaymentGlobalPrefix(paymentCardInfoObject.getStringOrNull(JsonObject.FieldNames.PAYMENT_GLOBAL_PREFIX));
            result.setRegisterCardHint(paymentCardInfoObject.getStringOrNull(JsonObject.FieldNames.PAYMENT_REGISTER_CARD_HINT));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Each card must have its aggregator name, title, name and external id. The aggregator name is
     * converted with Enum.valueOf, so a name not in PaymentAggregatorName throws
     * IllegalArgumentException and aborts the packet. An absent array gives null and an empty
     * array an empty list.
     */
    private List<PaymentCard> unmarshallPaymentCards(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        List<PaymentCard> result;
        JsonArray<JsonObject> paymentCardsObject = packetObject.getArrayIfExists(name);
        if (paymentCardsObject != null) {
            result = new ArrayList<>();
            for (JsonObject paymentCardObject : paymentCardsObject) {
                PaymentCard paymentCard = new PaymentCard();
                paymentCard.setPaymentAggregator(PaymentAggregatorName.valueOf(paymentCardObject.getString(JsonObject.FieldNames.PAYMENT_CARD_AGGREGATOR)));
                paymentCard.setTitle(paymentCardObject.getString(JsonObject.FieldNames.PAYMENT_CARD_TITLE));
                paymentCard.setName(paymentCardObject.getString(JsonObject.FieldNames.PAYMENT_CARD_NAME));
                paymentCard.setExternalId(paymentCardObject.getString(JsonObject.FieldNames.PAYMENT_CARD_EXTERNAL_ID));
                result.add(paymentCard);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The name must match a PaymentAggregatorName constant exactly, including case. Alias and
     * country are required strings.
     */
    private PaymentAggregator unmarshallPaymentAggregator(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        PaymentAggregator result;
        JsonObject paymentAggregatorObject = packetObject.getObjectIfExists(name);
        if (paymentAggregatorObject != null) {
            result = new PaymentAggregator();
            result.setName(PaymentAggregatorName.valueOf(paymentAggregatorObject.getString(JsonObject.FieldNames.PAYMENT_AGGREGATOR_NAME)));
            result.setAlias(paymentAggregatorObject.getString(JsonObject.FieldNames.PAYMENT_AGGREGATOR_ALIAS));
            result.setCountry(paymentAggregatorObject.getString(JsonObject.FieldNames.PAYMENT_AGGREGATOR_COUNTRY));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Both lists inside the filters object are optional, so a present object can still yield
     * filters or sectors that are null.
     */
    private OrderFilters unmarshallOrderFiltersInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        OrderFilters result;
        JsonObject orderFilters = packetObject.getObjectIfExists(name);
        if (orderFilters != null) {
            result = new OrderFilters();
            List<OrderFilter> filters = unmarshallOrderFilters(orderFilters, JsonObject.FieldNames.ORDER_FILTERS);
            result.setFilters(filters);
            List<OrderFilterSector> sectors = unmarshallOrderFilterSectors(orderFilters, JsonObject.FieldNames.ORDER_FILTERS_AVAILABLE_SECTORS);
            result.setAvailableSectors(sectors);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The array order is kept, and each element becomes an id and name pair through
     * unmarshallOrderFilterSector.
     */
    private List<OrderFilterSector> unmarshallOrderFilterSectors(JsonObject orderFiltersObject, JsonObject.FieldNames arrayName) throws JSONException {
        List<OrderFilterSector> result;
        JsonArray<JsonObject> arrayObject = orderFiltersObject.getArrayIfExists(arrayName);
        if (arrayObject != null) {
            result = new ArrayList<>();
            for (JsonObject sectorObject : arrayObject) {
                result.add(unmarshallOrderFilterSector(sectorObject));
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Both id and name are required.
     */
    private OrderFilterSector unmarshallOrderFilterSector(JsonObject sectorObject) throws JSONException {
        int id = sectorObject.getInt(JsonObject.FieldNames.ID);
        String name = sectorObject.getString(JsonObject.FieldNames.NAME);
        return new OrderFilterSector(id, name);
    }

    /**
     * Id, name, active and auto-capture are required for each filter. Radius, both price
     * thresholds and the target sector ids may be missing and stay null. The prices stay strings;
     * no number parsing happens here.
     */
    private List<OrderFilter> unmarshallOrderFilters(JsonObject orderFiltersObject, JsonObject.FieldNames arrayName) throws JSONException {
        List<OrderFilter> result;
        JsonArray<JsonObject> arrayObject = orderFiltersObject.getArrayIfExists(arrayName);
        if (arrayObject != null) {
            result = new ArrayList<>();
            for (JsonObject filterObject : arrayObject) {
                OrderFilter filter = new OrderFilter();
                filter.setId(filterObject.getLong(JsonObject.FieldNames.ORDER_FILTER_ID));
                filter.setName(filterObject.getString(JsonObject.FieldNames.ORDER_FILTER_NAME));
                filter.setActive(filterObject.getBoolean(JsonObject.FieldNames.ORDER_FILTER_ACTIVE));
                filter.setAutoCapture(filterObject.getBoolean(JsonObject.FieldNames.ORDER_FILTER_AUTO_CAPTURE));
                filter.setRadiusTo(filterObject.getIntegerIfExists(JsonObject.FieldNames.ORDER_FILTER_RADIUS_TO));
                filter.setPriceFrom(filterObject.getStringIfExists(JsonObject.FieldNames.ORDER_FILTER_PRICE_FROM));
                filter.setPricePerKmFrom(filterObject.getStringIfExists(JsonObject.FieldNames.ORDER_FILTER_PRICE_PER_KM_FROM));
                filter.setSectorToIds(unmarshallNullableIntList(filterObject, JsonObject.FieldNames.ORDER_FILTER_SECTOR_TO_IDS));
                result.add(filter);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Narrows each element with Number.intValue, so a fractional value is cut toward zero (3.7
     * becomes 3). The result keeps the array order and length, and is null only when the array
     * itself is absent.
     */
    private List<Integer> unmarshallNullableIntList(JsonObject packetObject, JsonObject.FieldNames name) {
        List<Integer> result;
        JsonArray<Number> array = packetObject.getArrayIfExists(name);
        if (array != null) {
            result = new ArrayList<>();
            for (Number number : array) {
                result.add(number.intValue());
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Uses longValue, so ids too large for an int survive intact.
     */
    private List<Long> unmarshallDeletedMessages(JsonObject packetObject, JsonObject.FieldNames name) {
        List<Long> result;
        JsonArray<Number> deletedMessages = packetObject.getArrayIfExists(name);
        if (deletedMessages != null) {
            result = new ArrayList<>();
            for (Number deletedMessage : deletedMessages) {
                result.add(deletedMessage.longValue());
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The server wraps the order id in an object. The id inside is required once the object is
     * present.
     */
    private Long unmarshallDriverLateMessage(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        Long result;
        JsonObject object = packetObject.getObjectIfExists(name);
        if (object != null) {
            result = object.getLong(JsonObject.FieldNames.ORDER_ID);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Used only for the route list inside an order. It keeps element order and gives null when the
     * array is absent.
     */
    private List<OrderRoute> unmarshalOrderRouteList(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        List<OrderRoute> result;
        JsonArray<JsonObject> array = packetObject.getArrayIfExists(name);
        if (array != null) {
            result = new ArrayList<>();
            for (JsonObject object : array) {
                result.add(innerUnmarshalOrderRoute(object));
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Single-route form of the route parser; it shares innerUnmarshalOrderRoute with the list
     * form.
     */
    private OrderRoute unmarshallOrderRoute(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        OrderRoute result;
        JsonObject orderRouteObject = packetObject.getObjectIfExists(name);
        if (orderRouteObject != null) {
            result = innerUnmarshalOrderRoute(orderRouteObject);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The order id and route type are required, and the encoded route may be null. The type string
     * goes through OrderRoute.RouteType.valueOf, so a value outside that enum throws
     * IllegalArgumentException.
     */
    private OrderRoute innerUnmarshalOrderRoute(JsonObject orderRouteObject) throws JSONException {
        OrderRoute result;
        result = new OrderRoute();
        result.setOrderId(orderRouteObject.getLong(JsonObject.FieldNames.ORDER_ROUTE_ORDER_ID));
        result.setEncodedRoute(orderRouteObject.getStringIfExists(JsonObject.FieldNames.ORDER_ROUTE_ENCODED_ROUTE));
        result.setRouteType(OrderRoute.RouteType.valueOf(orderRouteObject.getString(JsonObject.FieldNames.ORDER_ROUTE_PACKET_TYPE)));
        return result;
    }

    /**
     * Coordinates are read by LatLng's own JSON constructor. This helper only decides between null
     * and a built point.
     */
    private LatLng unmarshallLatLng(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        LatLng result;
        JsonObject latLngObject = packetObject.getObjectIfExists(name);
        if (latLngObject != null) {
            result = new LatLng(latLngObject);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Balance, both commissions and the minimal permitted balance are required and kept as
     * strings. The history array is required. Each entry is appended to the list that the fresh
     * BalanceInfo already holds, so history order matches the JSON. An entry's comment may be
     * null, but its date and delta may not.
     */
    private BalanceInfo unmarshallBalanceInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        BalanceInfo result;
        JsonObject balanceInfoObject = packetObject.getObjectIfExists(name);
        if (balanceInfoObject != null) {
            result = new BalanceInfo();
            result.setBalance(balanceInfoObject.getString(JsonObject.FieldNames.BALANCE));
            result.setDsOrderCommission(balanceInfoObject.getString(JsonObject.FieldNames.DS_ORDER_COMMISSION));
            result.setMinimalPermittedBalance(balanceInfoObject.getString(JsonObject.FieldNames.MINIMAL_PERMITTED_BALANCE));
            result.setEtaximoOrderCommission(balanceInfoObject.getString(JsonObject.FieldNames.ETAXIMO_ORDER_COMMISSION));
            for (JsonObject entryObject : balanceInfoObject.<JsonObject>getArray(JsonObject.FieldNames.BALANCE_HISTORY)) {
                String date = entryObject.getString(JsonObject.FieldNames.DATE);
                String comment = entryObject.getStringIfExists(JsonObject.FieldNames.COMMENT);
                String delta = entryObject.getString(JsonObject.FieldNames.DELTA);
                BalanceHistoryEntry entry = new BalanceHistoryEntry(date, comment, delta);
                result.getHistory().add(entry);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Only the balance string is taken.
     */
    private BriefBalanceInfo unmarshallBriefBalanceInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        BriefBalanceInfo result;
        JsonObject briefBalanceInfoObject = packetObject.getObjectIfExists(name);
        if (briefBalanceInfoObject != null) {
            result = new BriefBalanceInfo();
            result.setBalance(briefBalanceInfoObject.getString(JsonObject.FieldNames.BALANCE));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The commission and the history array are required. Every history entry needs its date,
     * status, amount and currency, and entries are appended in JSON order.
     */
    private WithdrawalInfo unmarshallWithdrawalInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        WithdrawalInfo result;
        JsonObject withdrawalInfoObject = packetObject.getObjectIfExists(name);
        if (withdrawalInfoObject != null) {
            result = new WithdrawalInfo();
            result.setWithdrawalCommission(withdrawalInfoObject.getString(JsonObject.FieldNames.WITHDRAWAL_COMMISSION));
            for (JsonObject entryObject : withdrawalInfoObject.<JsonObject>getArray(JsonObject.FieldNames.WITHDRAWAL_HISTORY)) {
                String date = entryObject.getString(JsonObject.FieldNames.WITHDRAWAL_HISTORY_DATE);
                String status = entryObject.getString(JsonObject.FieldNames.WITHDRAWAL_HISTORY_STATUS);
                String amount = entryObject.getString(JsonObject.FieldNames.WITHDRAWAL_HISTORY_AMOUNT);
                String currency = entryObject.getString(JsonObject.FieldNames.WITHDRAWAL_HISTORY_CURRENCY);
                WithdrawalHistoryEntry entry = new WithdrawalHistoryEntry(date, status, amount, currency);
                result.getHistory().add(entry);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Dispatches on the numeric type code. Both known types read the same sector name and id and
     * differ only in the class they build. Any other code throws IllegalStateException; this is
     * not a JSONException, so the public entry point does not wrap it.
     */
    private Confirmation unmarshallConfirmation(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        Confirmation result;
        JsonObject confirmationObject = packetObject.getObjectIfExists(name);
        if (confirmationObject != null) {
            int type = confirmationObject.getInt(JsonObject.FieldNames.TYPE);
            if (type == Confirmation.ASSIGN_TO_SECTOR_USING_GPS) {
                String sectorName = confirmationObject.getString(JsonObject.FieldNames.CONFIRMATION_SECTOR_NAME);
                int sectorId = confirmationObject.getInt(JsonObject.FieldNames.CONFIRMATION_SECTOR_ID);
                result = new AssignToSectorUsingGpsConfirmation(sectorName, sectorId);
            } else if (type == Confirmation.ASSIGN_TO_SECTOR_USING_ORDER_TO_FIELD) {
                String sectorName = confirmationObject.getString(JsonObject.FieldNames.CONFIRMATION_SECTOR_NAME);
                int sectorId = confirmationObject.getInt(JsonObject.FieldNames.CONFIRMATION_SECTOR_ID);
                result = new AssignToSectorUsingOrderToFieldConfirmation(sectorName, sectorId);
            } else {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The type and done flag are required; only the data string may be missing.
     */
    private ActionInProgress unmarshallActionInProgress(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        ActionInProgress result;
        JsonObject actionInProgressObject = packetObject.getObjectIfExists(name);
        if (actionInProgressObject != null) {
            int type = actionInProgressObject.getInt(JsonObject.FieldNames.TYPE);
            String data = actionInProgressObject.getStringIfExists(JsonObject.FieldNames.DATA);
            boolean done = actionInProgressObject.getBoolean(JsonObject.FieldNames.DONE);
            result = new ActionInProgress(type, data, done);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Each element goes through the same single-message builder used for the lone message field.
     */
    private List<Message> unmarshallMessages(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        List<Message> result;
        JsonArray<JsonObject> messages = packetObject.getArrayIfExists(name);
        if (messages != null) {
            result = new ArrayList<>();
            for (JsonObject object : messages) {
                result.add(unmarshallMessage(object));
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Elements are built by the object form of unmarshallSector, which the driver's nested sector
     * also uses.
     */
    private List<Sector> unmarshallSectors(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        List<Sector> result;
        JsonArray<JsonObject> sectors = packetObject.getArrayIfExists(name);
        if (sectors != null) {
            result = new ArrayList<>();
            for (JsonObject object : sectors) {
                result.add(unmarshallSector(object));
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The sector id, name and queue array are required. Driver ids are added in array order, so
     * queue position follows the server's ordering.
     */
    private SectorQueue unmarshallSectorQueue(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        SectorQueue result;
        JsonObject object = packetObject.getObjectIfExists(name);
        if (object != null) {
            int sectorId = object.getInt(JsonObject.FieldNames.ID);
            String sectorName = object.getString(JsonObject.FieldNames.NAME);
            result = new SectorQueue(sectorId, sectorName);
            for (String driverId : object.<String>getArray(JsonObject.FieldNames.DRIVER_QUEUE)) {
                result.addDriver(driverId);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The array order is kept; each element gets the full order defaults from the object form of
     * unmarshallOrder.
     */
    private List<Order> unmarshallOrders(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        List<Order> result;
        JsonArray<JsonObject> orders = packetObject.getArrayIfExists(name);
        if (orders != null) {
            result = new ArrayList<>();
            for (JsonObject object : orders) {
                result.add(unmarshallOrder(object));
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The order part is parsed from the same object as the proposal fields, so any order field
     * rule also applies to proposals. The proposal type is required. A missing ETA becomes
     * OrderProposal.UNDEF_ETA, while distance and comment stay null. Custom extras are read
     * straight from the proposal object, not from a nested extras object as in
     * unmarshallOrderExtras.
     */
    private List<OrderProposal> unmarshallOrderProposals(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        List<OrderProposal> result;
        JsonArray<JsonObject> arrayObject = packetObject.getArrayIfExists(name);
        if (arrayObject != null) {
            result = new ArrayList<>();
            for (JsonObject orderProposalObject : arrayObject) {
                Order order = unmarshallOrder(orderProposalObject);
                int type = orderProposalObject.getInt(JsonObject.FieldNames.ORDER_PROPOSAL_TYPE);
                Integer eta = orderProposalObject.getIntegerIfExists(JsonObject.FieldNames.ORDER_PROPOSAL_ETA);
                String distanceToPickup = orderProposalObject.getStringIfExists(JsonObject.FieldNames.ORDER_PROPOSAL_DISTANCE_TO_PICKUP);
                String additionalComment = orderProposalObject.getStringIfExists(JsonObject.FieldNames.ORDER_PROPOSAL_COMMENT);
                List<OrderCustomExtra> availableList = unmarshallOrderCustomExtras(orderProposalObject, JsonObject.FieldNames.ORDER_EXTRAS_CUSTOM_EXTRAS);
                OrderProposal proposal;
                proposal = new OrderProposal(order, type,
                        eta != null ? eta : OrderProposal.UNDEF_ETA,
                        distanceToPickup, additionalComment,
                        availableList);
                result.add(proposal);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Each car class needs its id, name, short name and display color. The selected flag may be
     * null, and the five-argument CarClass constructor carries it. The list follows the JSON
     * order.
     */
    private SupportedCarClasses unmarshallSupportedCarClasses(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        SupportedCarClasses supportedCarClasses;
        JsonObject object = packetObject.getObjectIfExists(name);
        if (object != null) {
            JsonArray<JsonObject> carClassesObject = object.getArrayIfExists(JsonObject.FieldNames.CAR_CLASSES);
            List<CarClass> carClasses = new ArrayList<>();
            for (JsonObject carClassObject : carClassesObject) {
                int id = carClassObject.getInt(JsonObject.FieldNames.ID);
                String carClassName = carClassObject.getString(JsonObject.FieldNames.NAME);
                String shortName = carClassObject.getString(JsonObject.FieldNames.CAR_CLASS_SHORT_NAME);
                String displayColor = carClassObject.getString(JsonObject.FieldNames.CAR_CLASS_DISPLAY_COLOR);
                Boolean selected = carClassObject.getBooleanIfExists(JsonObject.FieldNames.CAR_CLASS_SELECTED);
                CarClass carClass = new CarClass(id, carClassName, shortName, displayColor, selected);
                carClasses.add(carClass);
            }
            supportedCarClasses = new SupportedCarClasses(carClasses);
        } else {
            supportedCarClasses = null;
        }
        return supportedCarClasses;
    }

    /**
     * For each item, the order id and ETA may be null, origin and destination are null when their
     * objects are missing, and distance is a required string. Items keep array order.
     */
    private ArrivalDataInfo unmarshallArrivalDataInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        ArrivalDataInfo arrivalDataInfo;
        JsonObject object = packetObject.getObjectIfExists(name);
        if (object != null) {
            JsonArray<JsonObject> arrivalDataObject = object.getArrayIfExists(JsonObject.FieldNames.ARRIVAL_DATA);
            List<ArrivalData> arrivalDatas = new ArrayList<>();
            for (JsonObject arrivalDataItemObject : arrivalDataObject) {
                Long orderId = arrivalDataItemObject.getLongIfExists(JsonObject.FieldNames.ARRIVAL_DATA_ORDER_ID);
                LatLng origin = unmarshallLatLng(arrivalDataItemObject, JsonObject.FieldNames.ARRIVAL_DATA_ORIGIN);
                LatLng destination = unmarshallLatLng(arrivalDataItemObject, JsonObject.FieldNames.ARRIVAL_DATA_DESTINATION);
                String distance = arrivalDataItemObject.getString(JsonObject.FieldNames.ARRIVAL_DATA_DISTANCE);
                Long eta = arrivalDataItemObject.getLongIfExists(JsonObject.FieldNames.ARRIVAL_DATA_ETA);

                ArrivalData arrivalData = new ArrivalData(orderId, origin, destination, distance, eta);
                arrivalDatas.add(arrivalData);
            }
            arrivalDataInfo = new ArrivalDataInfo(arrivalDatas);
        } else {
            arrivalDataInfo = null;
        }
        return arrivalDataInfo;
    }

    /**
     * Builds the full startup state. Version, locale, the status and car-class arrays, the city
     * and permission objects, both serve-time variant arrays, the update URL and the general
     * driver properties are required, so any one missing aborts the packet. Arrays are appended to
     * the lists StartupInfo already holds, in JSON order. Country currency, alias, phone code,
     * validation flag, card commission, priority info and card number are optional.
     */
    private StartupInfo unmarshallStartupInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        StartupInfo result;
        JsonObject startupInfoObject = packetObject.getObjectIfExists(name);
        if (startupInfoObject != null) {
            result = new StartupInfo();
            result.setCurrentClientVersion(startupInfoObject.getString(JsonObject.FieldNames.CURRENT_CLIENT_VERSION));
            result.setLocale(startupInfoObject.getString(JsonObject.FieldNames.LOCALE));
            for (JsonObject statusObject : startupInfoObject.<JsonObject>getArray(JsonObject.FieldNames.COMPLETION_STATUSES)) {
                int id = statusObject.getInt(JsonObject.FieldNames.ID);
                String statusName = statusObject.getString(JsonObject.FieldNames.NAME);
                OrderCompletionStatus completionStatus = new OrderCompletionStatus(id, statusName);
                result.getCompletionStatuses().add(completionStatus);
            }
            // These car classes use the four-argument constructor, so no selected flag is read
            // here, unlike unmarshallSupportedCarClasses.
            for (JsonObject carClassObject : startupInfoObject.<JsonObject>getArray(JsonObject.FieldNames.CAR_CLASSES)) {
                int id = carClassObject.getInt(JsonObject.FieldNames.ID);
                String carClassName = carClassObject.getString(JsonObject.FieldNames.NAME);
                String shortName = carClassObject.getString(JsonObject.FieldNames.CAR_CLASS_SHORT_NAME);
                String displayColor = carClassObject.getString(JsonObject.FieldNames.CAR_CLASS_DISPLAY_COLOR);
                CarClass carClass = new CarClass(id, carClassName, shortName, displayColor);
                result.getCarClasses().add(carClass);
            }
            // All five city limits are required ints; only the currency may be missing.
            JsonObject cityInfoObject = startupInfoObject.getObject(JsonObject.FieldNames.CITY_INFO);
            int minReachTime = cityInfoObject.getInt(JsonObject.FieldNames.MIN_REACH_TIME);
            int maxReachTime = cityInfoObject.getInt(JsonObject.FieldNames.MAX_REACH_TIME);
            int minReachLinearRadius = cityInfoObject.getInt(JsonObject.FieldNames.MIN_REACH_LINIAR_RADIUS);
            int maxReachLinearRadius = cityInfoObject.getInt(JsonObject.FieldNames.MAX_REACH_LINIAR_RADIUS);
            int timeZoneOffset = cityInfoObject.getInt(JsonObject.FieldNames.TIME_ZONE_OFFSET);
            String countryCurrency = cityInfoObject.getStringIfExists(JsonObject.FieldNames.COUNTRY_CURRENCY);
            result.setCityInfo(new CityInfo(minReachTime, maxReachTime, minReachLinearRadius, maxReachLinearRadius, timeZoneOffset, countryCurrency));
            JsonObject driverPermissionsObject = startupInfoObject.getObject(JsonObject.FieldNames.DRIVER_PERMISSIONS);
            boolean canSetIdle = driverPermissionsObject.getBoolean(JsonObject.FieldNames.DRIVER_CAN_SET_IDLE);
            boolean canSetIntownAdditionalDist = driverPermissionsObject.getBoolean(JsonObject.FieldNames.DRIVER_CAN_SET_INTOWN_ADDITIONAL_DIST);
            boolean canSetOuttownAdditionalDist = driverPermissionsObject.getBoolean(JsonObject.FieldNames.DRIVER_CAN_SET_OUTTOWN_ADDITIONAL_DIST);
            boolean canSetToll = driverPermissionsObject.getBooleanIfExists(JsonObject.FieldNames.DRIVER_CAN_SET_TOLL);
            result.setDriverPermissions(new DriverPermissions(canSetIdle, canSetIntownAdditionalDist, canSetOuttownAdditionalDist, canSetToll));
            // The serve-time variants are copied value by value, keeping the server's order.
            for (Integer variantValue : startupInfoObject.<Integer>getArray(JsonObject.FieldNames.IMPERATIVE_ORDER_SERVE_TIME_VARIANTS)) {
                result.getImperativeOrderServeTimeVariants().add(variantValue);
            }
            for (Integer variantValue : startupInfoObject.<Integer>getArray(JsonObject.FieldNames.PROPOSED_ORDER_SERVE_TIME_VARIANTS)) {
                result.getProposedOrderServeTimeVariants().add(variantValue);
            }
            result.setAppUpdateUrl(startupInfoObject.getString(JsonObject.FieldNames.APP_UPDATE_URL));
            String dsAlias = startupInfoObject.getStringIfExists(JsonObject.FieldNames.DS_ALIAS);
            // A missing alias is stored as an empty string, so setDsAlias never receives null.
            if (dsAlias == null) {
                dsAlias = "";
            }
            result.setDsAlias(dsAlias);

            // Both location-tracking settings are required: the minimum time as a long, the
            // minimum distance as an int.
            JsonObject generalDriverPropertiesObject = startupInfoObject.getObject(JsonObject.FieldNames.GENERAL_DRIVER_PROPERTIES);
            long propLocationTrackingMinTime = generalDriverPropertiesObject.getLong(JsonObject.FieldNames.PROP_LOCATION_TRACKING_MIN_TIME);
            int propLocationTrackingMinDistance = generalDriverPropertiesObject.getInt(JsonObject.FieldNames.PROP_LOCATION_TRACKING_MIN_DISTANCE);
            result.setGeneralDriverProperties(new GeneralDriverProperties(propLocationTrackingMinTime, propLocationTrackingMinDistance));

            result.setPhoneCountryCode(startupInfoObject.getStringIfExists(JsonObject.FieldNames.PHONE_COUNTRY_CODE));
            result.setFinancialPhoneValidated(startupInfoObject.getBooleanIfExists(JsonObject.FieldNames.FINANCIAL_PHONE_VALIDATED));
            result.setPaymentCardDsCommission(startupInfoObject.getStringIfExists(JsonObject.FieldNames.PAYMENT_CARD_DS_COMMISSION));

            // Same parser as the top-level priority info, so this copy also gets its own
            // parse-time timestamp.
            result.setDriverPriorityInfo(unmarshallDriverPriorityInfo(startupInfoObject, JsonObject.FieldNames.DRIVER_PRIORITY_INFO));

            result.setPersonalPaymentCardNumber(startupInfoObject.getStringIfExists(JsonObject.FieldNames.PERSONAL_PAYMENT_CARD_NUMBER));
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Static because it uses no instance state. The permanent and temporal-allowed flags and the
     * remaining count are required, and the cost may be null. The timestamp is this device's clock
     * at parse time, not a value from the server. Two copies parsed from one packet can therefore
     * differ by a few milliseconds.
     */
    private static DriverPriorityInfo unmarshallDriverPriorityInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        JsonObject driverPriorityInfoObject = packetObject.getObjectIfExists(name);
        if (driverPriorityInfoObject != null) {
            boolean permanentPriority = driverPriorityInfoObject.getBoolean(JsonObject.FieldNames.DRIVER_PRIORITY_INFO_PERMANENT_PRIORITY);
            boolean temporalPriorityAllowed = driverPriorityInfoObject.getBoolean(JsonObject.FieldNames.DRIVER_PRIORITY_INFO_TEMPORAL_PRIORITY_ALLOWED);
            int temporalPriorityRemaining = driverPriorityInfoObject.getInt(JsonObject.FieldNames.DRIVER_PRIORITY_INFO_TEMPORAL_PRIORITY_REMAINING);
            String temporalPriorityCost = driverPriorityInfoObject.getStringIfExists(JsonObject.FieldNames.DRIVER_PRIORITY_INFO_TEMPORAL_PRIORITY_COST);
            long readTimestamp = System.currentTimeMillis();
            return new DriverPriorityInfo(permanentPriority, temporalPriorityAllowed, temporalPriorityRemaining, temporalPriorityCost, readTimestamp);
        } else {
            return null;
        }
    }

    /**
     * Fills a StartupInfo with only the client version and the update URL, both required. Every
     * other field stays at whatever the StartupInfo constructor sets.
     */
    private StartupInfo unmarshallAppUpdateInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        StartupInfo result;
        JsonObject appUpdateInfoObject = packetObject.getObjectIfExists(name);
        if (appUpdateInfoObject != null) {
            result = new StartupInfo();
            result.setCurrentClientVersion(appUpdateInfoObject.getString(JsonObject.FieldNames.CURRENT_CLIENT_VERSION));
            result.setAppUpdateUrl(appUpdateInfoObject.getString(JsonObject.FieldNames.APP_UPDATE_URL));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns null when the named order object is absent; otherwise it delegates to the object
     * form.
     */
    private Order unmarshallOrder(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        Order result;
        JsonObject orderObject = packetObject.getObjectIfExists(name);
        if (orderObject != null) {
            result = unmarshallOrder(orderObject);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Builds an order, replacing missing values with defaults instead of nulls wherever a constant
     * exists. Only the type and the from address are required. For an object holding just those
     * two, the id becomes UNDEF_ID (0), status STATUS_UNDEF, payment type PAYMENT_TYPE_UNDEF, car
     * class DEFAULT_CAR_CLASS_ID, origin SOURCE_ORDER_ORIGIN_UNDEF, both flags false, all three
     * points NaN and the buildings path an empty list. The remaining optional blocks stay unset.
     */
    private Order unmarshallOrder(JsonObject orderObject) throws JSONException {
        Order result;
        result = new Order();

        Long orderId = orderObject.getLongIfExists(JsonObject.FieldNames.ID);
        result.setId(orderId != null ? orderId : UNDEF_ID);
        result.setType(orderObject.getInt(JsonObject.FieldNames.ORDER_TYPE));
        result.setAcceptToken(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_ACCEPT_TOKEN));
        Integer statusValue = orderObject.getIntegerIfExists(JsonObject.FieldNames.ORDER_STATUS);
        result.setStatus(statusValue != null ? statusValue : Order.STATUS_UNDEF);
        Integer paymentTypeValue = orderObject.getIntegerIfExists(JsonObject.FieldNames.ORDER_PAYMENT_TYPE);
        result.setPaymentType(paymentTypeValue != null ? paymentTypeValue : Order.PAYMENT_TYPE_UNDEF);
        result.setCurrency(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_CURRENCY));
        result.setCashlessPrice(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_CASHLESS));
        result.setFromAddress(orderObject.getString(JsonObject.FieldNames.ORDER_FROM_ADDR));
        result.setTaximeterData(unmarshallTaximeterData(orderObject, JsonObject.FieldNames.ORDER_TAXIMETER));
        result.setToAddress(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_TO_ADDR));
        JsonArray<JsonObject> pathPoints = orderObject.getArrayIfExists(JsonObject.FieldNames.ORDER_PATH_POINTS);
        // Path points are set only when the array is present, so a missing array leaves the
        // order's own default. Each point object contributes only its address string.
        if (pathPoints != null) {
            List<String> pathPointsList = new ArrayList<>();
            for (JsonObject pathPointObject : pathPoints) {
                String pathPoint = pathPointObject.getString(JsonObject.FieldNames.ADDRESS);
                pathPointsList.add(pathPoint);
            }
            result.setPathPoints(pathPointsList);
        }
        result.setServeTime(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_SERVE_TIME));
        result.setPrice(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_PRICE));
        result.setBasePrice(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_BASE_PRICE));
        result.setExtraPrice(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_EXTRA_PRICE));
        result.setPriceExtra(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_PRICE_EXTRA));
        result.setPricePerKilometer(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_PRICE_PER_KILOMETER));
        result.setMeterDistance(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_METER_DISTANCE));
        result.setRouteDistance(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_ROUTE_DISTANCE));
        Boolean isAgent = orderObject.getBooleanIfExists(JsonObject.FieldNames.ORDER_AGENT);
        // A null-safe unboxing: a missing flag is stored as false.
        result.setAgent(isAgent != null && isAgent);
        result.setAgentComission(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_AGENT_COMISSION));
        Integer carClassId = orderObject.getIntegerIfExists(JsonObject.FieldNames.ORDER_CAR_CLASS_ID);
        result.setCarClassId(carClassId != null ? carClassId : Order.DEFAULT_CAR_CLASS_ID);
        result.setClientPhone(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_CLIENT_PHONE));
        result.setNote(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_NOTE));
        result.setDsName(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_DS_NAME));
        result.setNearestSector(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_NEAREST_SECTOR));
        Boolean hasUndeliveredClientSms = orderObject.getBooleanIfExists(JsonObject.FieldNames.ORDER_HAS_UNDELIVERED_CLIENT_SMS);
        result.setHasUndeliveredClientSms(hasUndeliveredClientSms != null && hasUndeliveredClientSms);
        Integer sourceOrderOrigin = orderObject.getIntegerIfExists(JsonObject.FieldNames.ORDER_SOURCE_ORDER_ORIGIN);
        result.setSourceOrderOrigin(sourceOrderOrigin != null ? sourceOrderOrigin : Order.SOURCE_ORDER_ORIGIN_UNDEF);

        JsonObject buildingFromObject = orderObject.getObjectIfExists(JsonObject.FieldNames.BUILDING_FROM);
        // A missing point becomes LatLng(NaN, NaN) instead of null, so readers always get an
        // object and must check for NaN before using the coordinates. The same rule applies to the
        // building-to point and the pickup point.
        result.setBuildingFrom(buildingFromObject == null ? new LatLng(Double.NaN, Double.NaN) : new LatLng(buildingFromObject));

        JsonObject buildingToObject = orderObject.getObjectIfExists(JsonObject.FieldNames.BUILDING_TO);
        result.setBuildingTo(buildingToObject == null ? new LatLng(Double.NaN, Double.NaN) : new LatLng(buildingToObject));

        JsonObject clientPickupCoordinates = orderObject.getObjectIfExists(JsonObject.FieldNames.CLIENT_PICKUP_COORDINATES);
        result.setClientPickupCoordinates(clientPickupCoordinates == null ? new LatLng(Double.NaN, Double.NaN) : new LatLng(clientPickupCoordinates));

        JsonArray<JsonObject> buildingsPath = orderObject.getArrayIfExists(JsonObject.FieldNames.BUILDINGS_PATH);
        // Unlike path points, the buildings path is always set: it is empty when the array is
        // absent.
        List<LatLng> buildingsAlongWay = new LinkedList<>();
        if (buildingsPath != null) {
            for (JsonObject buildingPathPoint : buildingsPath) {
                buildingsAlongWay.add(new LatLng(buildingPathPoint));
            }
        }
        result.setBuildingsPath(buildingsAlongWay);
        OrderDetailsVisibility orderDetailsVisibility = unmarshallOrderDetailsVisibility(orderObject, JsonObject.FieldNames.ORDER_DETAILS_VISIBILITY);
        // These optional blocks are set only when present, so a missing block keeps whatever Order
        // already holds rather than being overwritten with null. The same applies to extras,
        // client info, reject info and the route list.
        if (orderDetailsVisibility != null) {
            result.setOrderDetailsVisibility(orderDetailsVisibility);
        }
        result.setMaxCashChange(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_MAX_CASH_CHANGE));
        result.setTimeDrivingWithClient(orderObject.getStringIfExists(JsonObject.FieldNames.ORDER_TIME_DRIVING_WITH_CLIENT));

        OrderExtras extras = unmarshallOrderExtras(orderObject, JsonObject.FieldNames.ORDER_EXTRAS);
        if (extras != null)
            result.setExtras(extras);

        OrderClientInfo clientInfo = unmarshallOrderClientInfo(orderObject, JsonObject.FieldNames.ORDER_CLIENT_INFO);
        if (clientInfo != null) {
            result.setClientInfo(clientInfo);
        }

        ProposalRejectInfo proposalRejectInfo = unmarshalProposalRejectInfo(orderObject,
                JsonObject.FieldNames.ORDER_PROPOSAL_REJECT_INFO);
        if (proposalRejectInfo != null) {
            result.setProposalRejectInfo(proposalRejectInfo);
        }

        List<OrderRoute> orderRouteList = unmarshalOrderRouteList(orderObject, JsonObject.FieldNames.ORDER_ROUTE_LIST);
        if (orderRouteList != null) {
            result.setOrderRouteList(orderRouteList);
        }

        // Stays nullable; no default constant is used for this status.
        Integer clientCardPaymentStatus = orderObject.getIntegerIfExists(JsonObject.FieldNames.CLIENT_CARD_PAYMENT_STATUS);
        result.setClientCardPaymentStatus(clientCardPaymentStatus);

        return result;
    }

    /**
     * The id, version, callsign and status are required. Rating and home location may be null.
     */
    private Driver unmarshallDriver(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        Driver result;
        JsonObject driverObject = packetObject.getObjectIfExists(name);
        if (driverObject != null) {
            result = new Driver();
            result.setId(driverObject.getInt(JsonObject.FieldNames.ID));
            result.setVersion(driverObject.getLong(JsonObject.FieldNames.DRIVER_VERSION));
            result.setCallsign(driverObject.getString(JsonObject.FieldNames.DRIVER_CALLSIGN));
            result.setStatus(driverObject.getInt(JsonObject.FieldNames.DRIVER_STATUS));
            JsonObject sectorObject = driverObject.getObjectIfExists(JsonObject.FieldNames.DRIVER_SECTOR);
            // The sector position is read only when a sector is present, and it is then required.
            if (sectorObject != null) {
                Sector sector = unmarshallSector(sectorObject);
                result.setSector(sector);
                int sectorPosition = driverObject.getInt(JsonObject.FieldNames.DRIVER_SECTOR_POSITION);
                result.setSectorPosition(sectorPosition);
            }
            result.setRating(unmarshallDriverRating(driverObject, JsonObject.FieldNames.DRIVER_RATING));
            // A present autoprocessing string must match an OrderAutoprocessingFilterType
            // constant, or valueOf throws IllegalArgumentException. An absent one leaves the
            // driver's setting untouched.
            String autoprocessingFilterType = driverObject.getStringIfExists(JsonObject.FieldNames.DRIVER_AUTOPROCESSING_FILTER_TYPE);
            if (autoprocessingFilterType != null) {
                result.setAutoprocessingFilterType(OrderAutoprocessingFilterType.valueOf(autoprocessingFilterType));
            }
            result.setHomeLocation(unmarshallLatLng(driverObject, JsonObject.FieldNames.DRIVER_HOME_LOCATION));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns null when the named message object is absent; otherwise it delegates to the object
     * form.
     */
    private Message unmarshallMessage(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        Message result;
        JsonObject messageObject = packetObject.getObjectIfExists(name);
        if (messageObject != null) {
            result = unmarshallMessage(messageObject);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The type and text are required. A missing id becomes UNDEF_ID, and the related driver
     * version, sender and date may be null.
     */
    private Message unmarshallMessage(JsonObject messageObject) throws JSONException {
        Message result;
        Long id = messageObject.getLongIfExists(JsonObject.FieldNames.ID);
        int type = messageObject.getInt(JsonObject.FieldNames.TYPE);
        String text = messageObject.getString(JsonObject.FieldNames.TEXT);
        boolean skipNotification = messageObject.getBooleanIfExists(JsonObject.FieldNames.MESSAGE_SKIP_NOTIFICATION);
        Long relatedDriverVersion = messageObject.getLongIfExists(JsonObject.FieldNames.RELATED_DRIVER_VERSION);
        String from = messageObject.getStringIfExists(JsonObject.FieldNames.MESSAGE_FROM);
        Long date = messageObject.getLongIfExists(JsonObject.FieldNames.MESSAGE_DATE);
        result = new Message(id != null ? id : UNDEF_ID, type, text, skipNotification, relatedDriverVersion,
                from, date);
        return result;
    }

    /**
     * Returns null when the named sector object is absent; otherwise it delegates to the object
     * form.
     */
    private Sector unmarshallSector(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        Sector result;
        JsonObject sectorObject = packetObject.getObjectIfExists(name);
        if (sectorObject != null) {
            result = unmarshallSector(sectorObject);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The id, name, address and driver count are required. The center and polygon are null when
     * missing; unlike order points, no NaN placeholder is used. The polygon is built by Polygon's
     * own JSON constructor.
     */
    private Sector unmarshallSector(JsonObject sectorObject) throws JSONException {
        int id = sectorObject.getInt(JsonObject.FieldNames.ID);
        String name = sectorObject.getString(JsonObject.FieldNames.NAME);
        String address = sectorObject.getString(JsonObject.FieldNames.ADDRESS);
        int driverCount = sectorObject.getInt(JsonObject.FieldNames.DRIVER_COUNT);
        JsonObject sectorCenterObject = sectorObject.getObjectIfExists(JsonObject.FieldNames.SECTOR_CENTER);
        LatLng sectorCenter = sectorCenterObject == null ? null : new LatLng(sectorCenterObject);
        JsonObject sectorPolygonObject = sectorObject.getObjectIfExists(JsonObject.FieldNames.SECTOR_POLYGON);
        Polygon sectorPolygon = sectorPolygonObject == null ? null : new Polygon(sectorPolygonObject);
        return new Sector(
                id, name, address, driverCount,
                sectorCenter, sectorPolygon);
    }

    /**
     * The current rating string and the order count are required; the previous rating may be null.
     */
    private DriverRating unmarshallDriverRating(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        DriverRating result;
        JsonObject driverRatingObject = packetObject.getObjectIfExists(name);
        if (driverRatingObject != null) {
            String current = driverRatingObject.getString(JsonObject.FieldNames.DRIVER_RATING_CURRENT);
            String previous = driverRatingObject.getStringIfExists(JsonObject.FieldNames.DRIVER_RATING_PREVIOUS);
            int orderCount = driverRatingObject.getInt(JsonObject.FieldNames.DRIVER_RATING_ORDER_COUNT);
            result = new DriverRating(current, previous, orderCount);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns null when the named taximeter object is absent, both at packet level and inside an
     * order.
     */
    private TaximeterData unmarshallTaximeterData(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        TaximeterData result;
        JsonObject taximeterDataObject = packetObject.getObjectIfExists(name);
        if (taximeterDataObject != null) {
            result = unmarshallTaximeterData(taximeterDataObject);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Price, distance and time are all required and kept as strings, with no unit or number
     * conversion.
     */
    private TaximeterData unmarshallTaximeterData(JsonObject orderTaximeterDataObject) throws JSONException {
        TaximeterData result;
        String taximeterPrice = orderTaximeterDataObject.getString(JsonObject.FieldNames.TAXIMETER_PRICE);
        String taximeterDistance = orderTaximeterDataObject.getString(JsonObject.FieldNames.TAXIMETER_DISTANCE);
        String taximeterTime = orderTaximeterDataObject.getString(JsonObject.FieldNames.TAXIMETER_TIME);
        result = new TaximeterData(taximeterPrice, taximeterDistance, taximeterTime);
        return result;
    }

    /**
     * Returns null when the visibility object is absent; unmarshallOrder then leaves the order's
     * default visibility in place.
     */
    private OrderDetailsVisibility unmarshallOrderDetailsVisibility(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        OrderDetailsVisibility result;
        JsonObject orderDetailsVisibilityObject = packetObject.getObjectIfExists(name);
        if (orderDetailsVisibilityObject != null) {
            result = unmarshallOrderDetailsVisibility(orderDetailsVisibilityObject);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Both visibility flags are required once the object is present.
     */
    private OrderDetailsVisibility unmarshallOrderDetailsVisibility(JsonObject orderDetailsVisibilityObject) throws JSONException {
        OrderDetailsVisibility result;
        boolean priceIsVisible = orderDetailsVisibilityObject.getBoolean((JsonObject.FieldNames.ORDER_DETAILS_VISIBILITY_PRICE));
        boolean paymentTypeIsVisible = orderDetailsVisibilityObject.getBoolean((JsonObject.FieldNames.ORDER_DETAILS_VISIBILITY_PAYMENT_TYPE));
        result = new OrderDetailsVisibility(priceIsVisible, paymentTypeIsVisible);
        return result;
    }

    /**
     * All five distance, time and toll values are optional strings. The custom extras list is null
     * when absent and empty when the array is empty.
     */
    private OrderExtras unmarshallOrderExtras(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        OrderExtras result;
        JsonObject orderExtrasObject = packetObject.getObjectIfExists(name);
        if (orderExtrasObject != null) {
            result = new OrderExtras();
            String routeDistance = orderExtrasObject.getStringIfExists(JsonObject.FieldNames.ORDER_EXTRAS_ROUTE_DISTANCE);
            result.setRouteDistance(routeDistance);
            String intownAdditionalDistance = orderExtrasObject.getStringIfExists(JsonObject.FieldNames.ORDER_EXTRAS_INTOWN_ADDITIONAL_DISTANCE);
            result.setIntownAdditionalDistance(intownAdditionalDistance);
            String outtownAdditionalDistance = orderExtrasObject.getStringIfExists(JsonObject.FieldNames.ORDER_EXTRAS_OUTTOWN_ADDITIONAL_DISTANCE);
            result.setOuttownAdditionalDistance(outtownAdditionalDistance);
            String idleTime = orderExtrasObject.getStringIfExists(JsonObject.FieldNames.ORDER_EXTRAS_IDLE_TIME);
            result.setIdleTime(idleTime);
            String toll = orderExtrasObject.getStringIfExists(JsonObject.FieldNames.ORDER_EXTRAS_TOLL);
            result.setToll(toll);

            List<OrderCustomExtra> customExtras = unmarshallOrderCustomExtras(orderExtrasObject, JsonObject.FieldNames.ORDER_EXTRAS_CUSTOM_EXTRAS);
            result.setCustomExtras(customExtras);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Every custom extra needs all six fields: id, name, modifier type, value, selected and
     * editable. The modifier type and value stay strings, and elements keep the JSON order.
     */
    private List<OrderCustomExtra> unmarshallOrderCustomExtras(JsonObject orderExtrasObject, JsonObject.FieldNames name) throws JSONException {
        List<OrderCustomExtra> result;
        JsonArray<JsonObject> arrayObject = orderExtrasObject.getArrayIfExists(name);
        if (arrayObject != null) {
            result = new ArrayList<>();
            for (JsonObject customExtraObject : arrayObject) {
                OrderCustomExtra customExtra = new OrderCustomExtra();
                customExtra.setId(customExtraObject.getInt(JsonObject.FieldNames.ORDER_CUSTOM_EXTRA_ID));
                customExtra.setName(customExtraObject.getString(JsonObject.FieldNames.ORDER_CUSTOM_EXTRA_NAME));
                customExtra.setModifierType(customExtraObject.getString(JsonObject.FieldNames.ORDER_CUSTOM_EXTRA_MODIFIER_TYPE));
                customExtra.setValue(customExtraObject.getString(JsonObject.FieldNames.ORDER_CUSTOM_EXTRA_VALUE));
                customExtra.setSelected(customExtraObject.getBoolean(JsonObject.FieldNames.ORDER_CUSTOM_EXTRA_SELECTED));
                customExtra.setEditable(customExtraObject.getBoolean(JsonObject.FieldNames.ORDER_CUSTOM_EXTRA_EDITABLE));
                result.add(customExtra);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Both the client name and the order count may be missing and stay null.
     */
    private OrderClientInfo unmarshallOrderClientInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        OrderClientInfo result;
        JsonObject orderClientInfoObject = packetObject.getObjectIfExists(name);
        if (orderClientInfoObject != null) {
            result = new OrderClientInfo();
            result.setClientName(orderClientInfoObject.getStringIfExists(JsonObject.FieldNames.CLIENT_NAME));
            result.setClientOrderCount(orderClientInfoObject.getIntegerIfExists(
                    JsonObject.FieldNames.CLIENT_ORDER_COUNT));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The current and maximum values may each be missing and stay null; no comparison between them
     * is made here.
     */
    private ProposalRejectInfo unmarshalProposalRejectInfo(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        ProposalRejectInfo result;
        JsonObject proposalRejectInfoObject = packetObject.getObjectIfExists(name);
        if (proposalRejectInfoObject != null) {
            result = new ProposalRejectInfo();
            result.setCurrentValue(proposalRejectInfoObject.getIntegerIfExists(
                    JsonObject.FieldNames.ORDER_PROPOSAL_REJECT_INFO_CURENT));
            result.setMaxValue(proposalRejectInfoObject.getIntegerIfExists(
                    JsonObject.FieldNames.ORDER_PROPOSAL_REJECT_INFO_MAX));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Every field of this prefs block is optional. A present but empty object yields a prefs
     * instance with all fields null.
     */
    private MasterPassPrefs unmarshallMasterPassPrefs(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        MasterPassPrefs result;
        JsonObject masterPassPrefsObject = packetObject.getObjectIfExists(name);
        if (masterPassPrefsObject != null) {
            result = new MasterPassPrefs();
            result.setClientId(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_CLIENT_ID));
            result.setOwnerNumber(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_OWNER_NUMBER));
            result.setOwnerName(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_OWNER_NAME));
            result.setSponsorNumber(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_SPONSOR_NUMBER));
            result.setSponsorName(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_SPONSOR_NAME));
            result.setParticipantNumber(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_PARTICIPANT_NUMBER));
            result.setParticipantName(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_PARTICIPANT_NAME));
            result.setMacroMerchantId(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_MACRO_MERCHANT_ID));
            result.setMnoId(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_MNO_ID));
            result.setClientAppUrl(masterPassPrefsObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_PREFS_CLIENT_APP_URL));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The token value may be missing, which gives a token object holding null.
     */
    private MasterPassToken unmarshallMasterPassToken(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        MasterPassToken result;
        JsonObject masterPassTokenObject = packetObject.getObjectIfExists(name);
        if (masterPassTokenObject != null) {
            result = new MasterPassToken();
            result.setToken(masterPassTokenObject.getStringIfExists(JsonObject.FieldNames.MASTER_PASS_TOKEN_VALUE));
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Only the payment URL is read, and it may be null.
     */
    private WfpPaymentData unmarshallWfpPaymentData(JsonObject packetObject, JsonObject.FieldNames name) throws JSONException {
        WfpPaymentData result;
        JsonObject wfpPaymentDataObject = packetObject.getObjectIfExists(name);
        if (wfpPaymentDataObject != null) {
            result = new WfpPaymentData();
            result.setPaymentUrl(wfpPaymentDataObject.getStringIfExists(JsonObject.FieldNames.WFP_PAYMENT_DATA_PAYMENT_URL));
        } else {
            result = null;
        }
        return result;
    }
}
