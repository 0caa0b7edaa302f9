/*
 * Holds one order as the driver app sees it, with identity, status, addresses, prices, payment,
 * coordinates and routes, and passes it between components as a Parcelable. writeToParcel and the
 * Parcel constructor write and read the same fields in one fixed order, so the two must always
 * change together. Helper methods turn the numeric status, type and payment codes into localized
 * labels or icons, and pick the map target and waypoints according to status. Two caches keyed by
 * route type, one for point lists and one for drawn polylines, are never parcelled. After a Parcel
 * round trip the point cache stays empty until initOrderRouteMap runs.
 */
package com.fenrolix.android.driverapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.google.android.gms.maps.model.Polyline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * <code>Order</code> in a parcelable form.
 * 
 */
public class Order implements Parcelable, Idable<Long> {

	private static final String LOG_TAG = "Order";

	/**
	 * Undefined status
	 */
	public static final int STATUS_UNDEF = 0;
	/**
	 * Being processed.
	 */
	public static final int STATUS_PRELIMINARY = 1;
	/**
	 * Searching for the car.
	 */
	public static final int STATUS_CAR_SEARCHING = 2;
	/**
	 * Order is in the exchange.
	 */
	public static final int STATUS_IN_EXCHANGE = 3;
	/**
	 * Driver is on the way.
	 */
	public static final int STATUS_CAR_DRIVES_TO_CLIENT = 4;
	/**
	 * Driver is at the place and waiting for the client.
	 */
	public static final int STATUS_DRIVER_AWAITS = 5;
	/**
	 * Driver is late to the 'pickup'.
	 */
	public static final int STATUS_DRIVER_LATES = 6;
	/**
	 * Driver is driving with client.
	 */
	public static final int STATUS_DRIVING_WITH_CLIENT = 7;
	/**
	 * No driver accepted the order on exchange.
	 */
	public static final int STATUS_EXCHANGE_FAILED = 8;
	/**
	 * Order successfully reached an executing driver.
	 */
	public static final int STATUS_EXCHANGE_SUCCESS = 9;
	/**
	 * Order is done.
	 */
	public static final int STATUS_ARCHIVED = 10;
	/**
	 * getStatusMsg gives a label for each status code declared here and throws
	 * IllegalArgumentException for any other int, including STATUS_UNDEF, so a new code also needs
	 * a matching case there.
	 */
	public static final int STATUS_AUTOMATED = 11;
	public static final int STATUS_BOOKED = 12;
	/**
	 * Waiting for the payment from the client.
	 */
	public static final int STATUS_WAITING_FOR_PAYMENT = 19;

	/**
	 * Order is ready for execution.
	 */
	public static final int STATUS_READY_FOR_EXECUTION = 17;

	/**
	 * isGpsTaximeterUsed counts types 3 and 4 as GPS metering and isManualTaximeterUsed counts
	 * only type 2. getTypeMsg throws for any value outside 1 to 5, including the 0 a
	 * default-constructed order holds.
	 */
	public static final int TYPE_REGULAR = 1;
	public static final int TYPE_MANUAL_TAXIMETER = 2;
	public static final int TYPE_GPS_TAXIMETER = 3;
	public static final int TYPE_GPS_WITH_OPTIONAL_TO_ADDR = 4;
	public static final int TYPE_MANUALLY_PRICED = 5;

	/**
	 * Undefined type.
	 */
	public static final int PAYMENT_TYPE_UNDEF = 0;
	/**
	 * Cash payment type
	 */
	public static final int PAYMENT_TYPE_CASH = 1;
	/**
	 * Only PAYMENT_TYPE_CASH lets isCashChangeApplicable return true. getPaymentTypeMsg and
	 * getIconResIdForPaymentType handle cash, cashless and card, and throw for PAYMENT_TYPE_UNDEF
	 * or any other value.
	 */
	public static final int PAYMENT_TYPE_CASHLESS = 2;
	/**
	 * Card payment type
	 */
	public static final int PAYMENT_TYPE_CARD = 3;

	/**
	 * Values for carClassId, which takes part in equals and toString.
	 */
	public static final int CAR_CLASS_STANDARD = 1;
	public static final int CAR_CLASS_COMFORT = 2;
	public static final int CAR_CLASS_BUSINESS = 3;

	public static final int DEFAULT_CAR_CLASS_ID = CAR_CLASS_STANDARD;

	/**
	 * Order generation source id. Undefined source id.
	 */
	public static final int SOURCE_ORDER_ORIGIN_UNDEF = 0;

	/**
	 * Order generation source id. Created by operator.
	 */
	public static final int SOURCE_ORDER_ORIGIN_OPERATOR = 1;

	/**
	 * Order generation source id. Created by exchange.
	 */
	public static final int SOURCE_ORDER_ORIGIN_EXCHANGE = 2;

	/**
	 * Order generation source id. Forced by exchange.
	 */
	public static final int SOURCE_ORDER_ORIGIN_EXCHANGE_FORCED = 3;

	/**
	 * Order generation source id. Created via web.
	 */
	public static final int SOURCE_ORDER_ORIGIN_WEB = 4;

	/**
	 * Order generation source id. Created via API.
	 */
	public static final int SOURCE_ORDER_ORIGIN_API = 5;

	/**
	 * Order generation source id. Created by client app.
	 */
	public static final int SOURCE_ORDER_ORIGIN_CLIENT_APP = 7;

	/**
	 * Details visibility, contains flags whether details are visible or not.
	 */
	private volatile OrderDetailsVisibility orderDetailsVisibility;

	/**
	 * Order identifier.
	 */
	private volatile Long id;

	/**
	 * Type of order execution.
	 */
	private volatile int type;

	/**
	 * Carried through parcels and compared in equals, and nothing else in this class reads it.
	 * Volatile fields make each read see the latest write from any thread, but updates spanning
	 * several fields are not atomic.
	 */
	private volatile String acceptToken;

	/**
	 * Order status.
	 */
	private volatile int status = STATUS_UNDEF;

	/**
	 * Pickup address.
	 */
	private volatile String fromAddress;

	/**
	 * Destination address.
	 */
	private volatile String toAddress;

	/**
	 * Middle points of the route.
	 */
	private volatile List<String> pathPoints;

	/**
	 * Distances and serve time are kept as the text they arrive in. This class never parses them;
	 * it only parcels and compares them.
	 */
	private volatile String meterDistance;

	private volatile String routeDistance;

	private volatile String serveTime;

	/**
	 * Name of the nearest sector.
	 */
	private volatile String nearestSector;

	/**
	 * Note.
	 */
	private volatile String note;

	/**
	 * Order price.
	 */
	private volatile String price;

	/**
	 * basePrice and extraPrice travel through parcels but take no part in equals or toString,
	 * unlike priceExtra.
	 */
	private volatile String basePrice;

	private volatile String extraPrice;

	/**
	 * Extra charges price.
	 */
	private volatile String priceExtra;

	/**
	 * Price per kilometer.
	 */ 
	private volatile String pricePerKilometer;

	/**
	 * Cashless part of the price.
	 */
	private volatile String cashlessPrice;

	/**
	 * Payment type
	 */
	private volatile Integer paymentType;

	/**
	 * Boxed SOURCE_ORDER_ORIGIN_* code. writeToParcel unboxes it and isEtaximoOrder dereferences
	 * it, so it must be set before either is called.
	 */
	private volatile Integer sourceOrderOrigin;

	/**
	 * Order currency
	 */
	private volatile String currency;

	/**
	 * Agent flag whether order is agent's or not for current driver.
	 */
	private volatile boolean agent;

	/**
	 * Commission charge for the order (in case it is agent's, and current driver is the agent).
	 */
	private volatile String agentComission;

	/**
	 * Car class, one of values {@link #CAR_CLASS_STANDARD}, {@link #CAR_CLASS_COMFORT}, {@link #CAR_CLASS_BUSINESS}
	 */
	private volatile int carClassId;

	/**
	 * Client phone number.
	 */
	private volatile String clientPhone;

	/**
	 * Compared in equals, so a change in this flag alone makes two snapshots with the same id
	 * unequal.
	 */
	private volatile boolean hasUndeliveredClientSms;

	/**
	 * Dispatcher name.
	 */
	private volatile String dsName;

	/**
	 * getRelevantDirection chooses among buildingFrom, buildingTo and clientPickupCoordinates
	 * according to status and whether the pickup coordinates are usable.
	 */
	private volatile LatLng buildingFrom;
	private volatile LatLng buildingTo;
	private volatile LatLng clientPickupCoordinates;
	/**
	 * Always stored wrapped by setBuildingsPath in a synchronized list.
	 * getRelevantNavigationPathPoints turns each point into a URL parameter.
	 */
	private volatile List<LatLng> buildingsPath;

	/**
	 * Taximeter data.
	 */
	private volatile TaximeterData taximeterData;

	/**
	 * Null or one of CLIENT_CARD_PAYMENT_STATUS_*. It is parcelled with -1 marking null, and it
	 * only affects the output of getPaymentTypeMsg for card payments.
	 */
	private Integer clientCardPaymentStatus;

    /**
     * Decimal text parsed by getMaxCashChangeAsAmount; null or empty text yields no amount at all.
     */
    private String maxCashChange;

	private String timeDrivingWithClient;

	/**
	 * The nested parcelable parts are each written and read with their own class loader and may be
	 * null.
	 */
	private OrderExtras extras;

	private OrderClientInfo clientInfo;

	private ProposalRejectInfo proposalRejectInfo;

	/**
	 * Routes of the order.
	 */
	private volatile List<OrderRoute> orderRouteList;

	/**
	 * Cache for graphical route representation/map for {@link OrderRoute}
	 */
	private final HashMap<OrderRoute.RouteType, Polyline> orderPolylineMap = new HashMap<>();

	/**
	 * Cache for route representation/map for {@link OrderRoute}
	 */
	private final HashMap<OrderRoute.RouteType, List<LatLng>> orderRouteMap = new HashMap<>();

	/**
	 * Types of client card payments statuses.
	 */
	public static final int CLIENT_CARD_PAYMENT_STATUS_NOT_NEEDED = 1;
	/**
	 * Only NOT_PAYED and PAYED add a suffix in getPaymentTypeMsg; NOT_NEEDED leaves the plain card
	 * label.
	 */
	public static final int CLIENT_CARD_PAYMENT_STATUS_NOT_PAYED = 2;
	public static final int CLIENT_CARD_PAYMENT_STATUS_PAYED = 3;

	/**
	 * Rebuilds an Order through the Parcel constructor; newArray only allocates an array of nulls.
	 */
	public static Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}

		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

	/**
	 * Leaves every field at its default: id and the boxed codes are null and status is
	 * STATUS_UNDEF. So id, paymentType and sourceOrderOrigin must be set before parcelling or
	 * calling the label methods.
	 */
	public Order() {
		super();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Any added, removed or reordered
	 * field must change both methods together, or every later value is read from the wrong
	 * position.
	 */
	public Order(Parcel in) {
		id = in.readLong();
		type = in.readInt();
		acceptToken = in.readString();
		status = in.readInt();
		fromAddress = in.readString();
		toAddress = in.readString();
		// pathPoints is a fresh ArrayList filled by readList, so the field is non-null after
		// reading.
		pathPoints = new ArrayList<String>();
		in.readList(pathPoints, null);
		meterDistance = in.readString();
		routeDistance = in.readString();
		serveTime = in.readString();
		note = in.readString();
		price = in.readString();
		basePrice = in.readString();
		extraPrice = in.readString();
		priceExtra = in.readString();
		pricePerKilometer = in.readString();
		cashlessPrice = in.readString();
		// paymentType comes back from readInt autoboxed, so a parcelled order never has it null;
		// the same holds for sourceOrderOrigin below.
		paymentType = in.readInt();
		currency = in.readString();
		agent = ParcelUtil.readBoolean(in);
		agentComission = in.readString();
		carClassId = in.readInt();
		clientPhone = in.readString();
		dsName = in.readString();
		nearestSector = in.readString();
		taximeterData = in.readParcelable(TaximeterData.class.getClassLoader());
		hasUndeliveredClientSms = ParcelUtil.readBoolean(in);
		sourceOrderOrigin = in.readInt();
		ClassLoader loader = LatLng.class.getClassLoader();
		buildingFrom = in.readParcelable(loader);
		buildingTo = in.readParcelable(loader);
		clientPickupCoordinates = in.readParcelable(loader);
		// setBuildingsPath wraps the empty LinkedList first, and readList then fills it through
		// the synchronized wrapper.
		setBuildingsPath(new LinkedList<LatLng>());
		in.readList(buildingsPath, loader);
		// The pickup coordinates were written a second time at this position, so they are read
		// again here to keep the stream aligned. The value replaces the one read just above.
		clientPickupCoordinates = in.readParcelable(loader);
		orderDetailsVisibility = in.readParcelable(
				OrderDetailsVisibility.class.getClassLoader()
		);
        maxCashChange = in.readString();
		timeDrivingWithClient = in.readString();
		extras = in.readParcelable(
				OrderExtras.class.getClassLoader()
		);
		clientInfo = in.readParcelable(
				OrderClientInfo.class.getClassLoader()
		);
		proposalRejectInfo = in.readParcelable(
				ProposalRejectInfo.class.getClassLoader()
		);
		// -1 is the marker for a null status and must equal the value writeToParcel passes.
		clientCardPaymentStatus = ParcelUtil.readNullableInteger(
				in, -1
		);
		// orderRouteList is assigned directly, not through setOrderRouteList, so orderRouteMap
		// stays empty until initOrderRouteMap is called.
		orderRouteList = ParcelUtil.readNullableList(
				in,
			OrderRoute.class
		);
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Requires a non-null id; on a default-constructed order this throws NullPointerException.
	 */
	public String getIdAsString() {
		return id.toString();
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAcceptToken() {
		return acceptToken;
	}

	public void setAcceptToken(String acceptToken) {
		this.acceptToken = acceptToken;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public List<String> getPathPoints() {
		return pathPoints;
	}

	public void setPathPoints(List<String> pathPoints) {
		this.pathPoints = pathPoints;
	}

	public String getMeterDistance() {
		return meterDistance;
	}

	public void setMeterDistance(String meterDistance) {
		this.meterDistance = meterDistance;
	}

	public String getRouteDistance() {
		return routeDistance;
	}

	public void setRouteDistance(String routeDistance) {
		this.routeDistance = routeDistance;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getServeTime() {
		return serveTime;
	}

	public void setServeTime(String serveTime) {
		this.serveTime = serveTime;
	}

	public String getNearestSector() {
		return nearestSector;
	}

	public void setNearestSector(String nearestSector) {
		this.nearestSector = nearestSector;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public String getExtraPrice() {
		return extraPrice;
	}

	public void setExtraPrice(String extraPrice) {
		this.extraPrice = extraPrice;
	}

	public String getPriceExtra() {
		return priceExtra;
	}

	public void setPriceExtra(String priceExtra) {
		this.priceExtra = priceExtra;
	}

	public String getPricePerKilometer() {
		return pricePerKilometer;
	}

	public void setPricePerKilometer(String pricePerKilometer) {
		this.pricePerKilometer = pricePerKilometer;
	}

	public String getCashlessPrice() {
		return cashlessPrice;
	}

	public void setCashlessPrice(String cashlessPrice) {
		this.cashlessPrice = cashlessPrice;
	}

	public Integer getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public boolean isAgent() {
		return agent;
	}

	public void setAgent(boolean agent) {
		this.agent = agent;
	}

	public String getAgentComission() {
		return agentComission;
	}

	public void setAgentComission(String agentComission) {
		this.agentComission = agentComission;
	}

	public int getCarClassId() {
		return carClassId;
	}

	public void setCarClassId(int carClassId) {
		this.carClassId = carClassId;
	}

	public String getClientPhone() {
		return clientPhone;
	}

	public void setClientPhone(String clientPhone) {
		this.clientPhone = clientPhone;
	}

	public TaximeterData getTaximeterData() {
		return taximeterData;
	}

	public void setTaximeterData(TaximeterData taximeterData) {
		this.taximeterData = taximeterData;
	}

	public OrderDetailsVisibility getOrderDetailsVisibility() {
		return orderDetailsVisibility;
	}

	public void setOrderDetailsVisibility(OrderDetailsVisibility orderDetailsVisibility) {
		this.orderDetailsVisibility = orderDetailsVisibility;
	}

	public boolean isHasUndeliveredClientSms() {
		return hasUndeliveredClientSms;
	}

	public void setHasUndeliveredClientSms(boolean hasUndeliveredClientSms) {
		this.hasUndeliveredClientSms = hasUndeliveredClientSms;
	}

	public Integer getSourceOrderOrigin() {
		return sourceOrderOrigin;
	}

	public void setSourceOrderOrigin(Integer sourceOrderOrigin) {
		this.sourceOrderOrigin = sourceOrderOrigin;
	}

	public boolean isEtaximoOrder() {
		// True only when the origin equals SOURCE_ORDER_ORIGIN_CLIENT_APP (7). The int is boxed
		// for equals, and a null origin throws NullPointerException.
		return getSourceOrderOrigin().equals(SOURCE_ORDER_ORIGIN_CLIENT_APP);
	}

	public Integer getClientCardPaymentStatus() {
		return clientCardPaymentStatus;
	}

	public void setClientCardPaymentStatus(Integer clientCardPaymentStatus) {
		this.clientCardPaymentStatus = clientCardPaymentStatus;
	}

	public List<OrderRoute> getOrderRouteList() {
		return orderRouteList;
	}

	public void setOrderRouteList(List<OrderRoute> orderRouteList) {
		this.orderRouteList = orderRouteList;
        // Each route refreshes its entry in orderRouteMap, and a later route of the same type
        // wins. Entries are added or replaced by route type, never removed. A null list throws
        // NullPointerException here.
        for(OrderRoute orderRoute : orderRouteList) {
            updateOrderRouteMap(orderRoute);
        }
	}

	/**
	 * Checks whether any of the order routes has an encoded route.
	 *
	 * @return true if a route is available
	 */
	public boolean isRouteAvailable() {
		// A null list and an empty list both give false. One route whose encoded text is non-null
		// and non-empty is enough for true.
		if(orderRouteList == null) return false;
		for(OrderRoute orderRoute : orderRouteList) {
			if(!TextUtils.isEmpty(orderRoute.getEncodedRoute())) {
				return true;
			}
		}
		return false;
	}

	public String getStatusMsg(Context context) {
		// Example: status 7 yields the driving-with-client label, while status 0 on a fresh order
		// reaches the default and throws.
		switch (status) {
			case STATUS_PRELIMINARY: {
				return context.getString(R.string.order_status_preliminary);
			}
			case STATUS_IN_EXCHANGE: {
				return context.getString(R.string.order_status_in_exchange);
			}
			case STATUS_CAR_SEARCHING: {
				return context.getString(R.string.order_status_car_searching);
			}
			case STATUS_CAR_DRIVES_TO_CLIENT: {
				return context.getString(R.string.order_status_car_drivers_to_client);
			}
			case STATUS_DRIVER_AWAITS: {
				return context.getString(R.string.order_status_driver_awaits);
			}
			case STATUS_DRIVER_LATES: {
				return context.getString(R.string.order_status_driver_late);
			}
			case STATUS_DRIVING_WITH_CLIENT: {
				return context.getString(R.string.order_status_driving_with_client);
			}
			case STATUS_EXCHANGE_FAILED: {
				return context.getString(R.string.order_status_exchange_failed);
			}
			case STATUS_EXCHANGE_SUCCESS: {
				return context.getString(R.string.order_status_exchange_success);
			}
			case STATUS_ARCHIVED: {
				return context.getString(R.string.order_status_archived);
			}
			case STATUS_AUTOMATED: {
				return context.getString(R.string.order_status_automated);
			}
			case STATUS_BOOKED: {
				return context.getString(R.string.order_status_booked);
			}
			case STATUS_READY_FOR_EXECUTION: {
				return context.getString(R.string.order_status_ready_for_execution);
			}
			case STATUS_WAITING_FOR_PAYMENT: {
				return context.getString(R.string.order_status_waiting_for_payment);
			}
			default: throw new IllegalArgumentException("Unsupported status: " + status);
		}
	}

	public String getTypeMsg(Context context) {
		// Any type outside the five TYPE_* codes, including 0, throws IllegalArgumentException.
		switch (type) {
			case TYPE_REGULAR: {
				return context.getString(R.string.order_type_regular);
			}
			case TYPE_MANUAL_TAXIMETER: {
				return context.getString(R.string.order_type_manual_taximeter);
			}
			case TYPE_GPS_TAXIMETER: {
				return context.getString(R.string.order_type_gps_taximeter);
			}
			case TYPE_GPS_WITH_OPTIONAL_TO_ADDR: {
				return context.getString(R.string.order_type_gps_with_optional_to_addr);
			}
			case TYPE_MANUALLY_PRICED: {
				return context.getString(R.string.order_type_regular);
			}
			default: throw new IllegalArgumentException("Unsupported type: " + type);
		}
	}

	public CharSequence getPaymentTypeMsg(Context context) {
		// Switching on the boxed paymentType unboxes it, so a null value throws
		// NullPointerException before any case is chosen.
		switch (paymentType) {
			case PAYMENT_TYPE_CASH: {
				return context.getString(R.string.order_payment_type_cash);
			}
			case PAYMENT_TYPE_CASHLESS: {
				return context.getString(R.string.order_payment_type_cashless);
			}
			case PAYMENT_TYPE_CARD: {
				// For card payments the label is built from parts. With status PAYED it becomes
				// the card label, a space, and the paid label in parentheses. With NOT_NEEDED,
				// null or any other status only the card label remains. The StringBuilder itself
				// is returned as the CharSequence.
				StringBuilder sb = new StringBuilder();
				sb.append(context.getString(R.string.order_payment_type_card));
				if (clientCardPaymentStatus != null) {
					switch (clientCardPaymentStatus) {
						case CLIENT_CARD_PAYMENT_STATUS_NOT_PAYED: {
							sb.append(" (").append(
									context.getString(R.string.order_payment_not_payed)
							).append(")");
							break;
						}
						case CLIENT_CARD_PAYMENT_STATUS_PAYED: {
							sb.append(" (").append(
									context.getString(R.string.order_payment_payed)
							).append(")");
							break;
						}
					}
				}
				return sb;
			}
			default: throw new IllegalArgumentException(
					"Unsupported payment type: " + paymentType
			);
		}
	}

	public int getIconResIdForPaymentType() {
		// Same cases as getPaymentTypeMsg, mapped to drawable ids; a null paymentType throws on
		// unboxing.
		switch (paymentType) {
			case PAYMENT_TYPE_CASH: return R.drawable.ic_cash_24x16_v;
			case PAYMENT_TYPE_CASHLESS: return R.drawable.ic_cashless_v;
			case PAYMENT_TYPE_CARD: return R.drawable.ic_credit_card_24x16_v;
			default: throw new IllegalArgumentException(
					"Unsupported payment type: " + paymentType
			);
		}
	}

	public LatLng getBuildingFrom() {
		return buildingFrom;
	}

	public void setBuildingFrom(LatLng buildingFrom) {
		this.buildingFrom = buildingFrom;
	}

	public LatLng getBuildingTo() {
		return buildingTo;
	}

	public void setBuildingTo(LatLng buildingTo) {
		this.buildingTo = buildingTo;
	}

	public LatLng getClientPickupCoordinates() {
		return clientPickupCoordinates;
	}

	public void setClientPickupCoordinates(LatLng clientPickupCoordinates) {
		this.clientPickupCoordinates = clientPickupCoordinates;
	}

	public List<LatLng> getBuildingsPath() {
		return buildingsPath;
	}

	public void setBuildingsPath(List<LatLng> buildingsPath) {
		// Collections.synchronizedList returns a view over the argument, so later changes made
		// through the caller's list show up here. A null argument throws NullPointerException.
		this.buildingsPath = Collections.synchronizedList(buildingsPath);
	}

	public void updateOrderPolylineMap(OrderRoute.RouteType routeType, Polyline polyline) {
		// One polyline is kept per route type, and putting a new one replaces the previous entry;
		// polylines are never parcelled.
		orderPolylineMap.put(routeType, polyline);
	}

	public HashMap<OrderRoute.RouteType, Polyline> getOrderPolylineMap() {
		// Returns the live map, so callers' changes affect this order's cache directly.
		return orderPolylineMap;
	}

	public void initOrderRouteMap() {
		// Rebuilds the point cache from orderRouteList, which the Parcel constructor leaves empty;
		// a null list leaves the cache as it is.
		if (orderRouteList == null) {
			return;
		}
		for (OrderRoute orderRoute : orderRouteList) {
			updateOrderRouteMap(orderRoute);
		}
	}

	public void updateOrderRouteMap(OrderRoute.RouteType routeType, List<LatLng> points) {
		orderRouteMap.put(routeType, points);
	}

	public void updateOrderRouteMap(OrderRoute orderRoute) {
		// Stores the route's point list under its route type, replacing any earlier list for that
		// type.
		updateOrderRouteMap(orderRoute.getRouteType(), orderRoute.getRoute());
	}

	public HashMap<OrderRoute.RouteType, List<LatLng>> getOrderRouteMap() {
		return orderRouteMap;
	}

    public String getMaxCashChange() {
        return maxCashChange;
    }

    public BigDecimal getMaxCashChangeAsAmount() {
        // Null or empty text gives null instead of an amount. Otherwise the text is parsed as a
        // decimal, so "150.50" gives 150.50, and non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(maxCashChange) ? null : new BigDecimal(
            maxCashChange
        );
    }

    public void setMaxCashChange(String maxCashChange) {
        this.maxCashChange = maxCashChange;
    }

	public String getTimeDrivingWithClient() {
		return timeDrivingWithClient;
	}

	public void setTimeDrivingWithClient(String timeDrivingWithClient) {
		this.timeDrivingWithClient = timeDrivingWithClient;
	}

	public boolean isCashChangeApplicable() {
        // paymentType is unboxed for this comparison, so it must not be null. Any non-cash order
        // returns false without looking at the change limit.
        if(paymentType != PAYMENT_TYPE_CASH) {
            return false;
        }
        // Example: cash with "200" gives true; cash with "0", empty or null text gives false,
        // since the amount must be strictly positive.
        BigDecimal maxCashChangeAmount = getMaxCashChangeAsAmount();
        return maxCashChangeAmount != null && maxCashChangeAmount
			.compareTo(BigDecimal.ZERO) > 0;
    }

	public OrderExtras getExtras() {
		return extras;
	}

	public void setExtras(OrderExtras extras) {
		this.extras = extras;
	}

	public OrderClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(OrderClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public ProposalRejectInfo getProposalRejectInfo() {
		return proposalRejectInfo;
	}

	public void setProposalRejectInfo(ProposalRejectInfo proposalRejectInfo) {
		this.proposalRejectInfo = proposalRejectInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order the Parcel constructor reads. id, paymentType and sourceOrderOrigin
		// are unboxed by writeLong and writeInt, so a null in any of them throws
		// NullPointerException.
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeString(acceptToken);
		dest.writeInt(status);
		dest.writeString(fromAddress);
		dest.writeString(toAddress);
		dest.writeList(pathPoints);
		dest.writeString(meterDistance);
		dest.writeString(routeDistance);
		dest.writeString(serveTime);
		dest.writeString(note);
		dest.writeString(price);
		dest.writeString(basePrice);
		dest.writeString(extraPrice);
		dest.writeString(priceExtra);
		dest.writeString(pricePerKilometer);
		dest.writeString(cashlessPrice);
		dest.writeInt(paymentType);
		dest.writeString(currency);
		ParcelUtil.writeBoolean(dest, agent);
		dest.writeString(agentComission);
		dest.writeInt(carClassId);
		dest.writeString(clientPhone);
		dest.writeString(dsName);
		dest.writeString(nearestSector);
		dest.writeParcelable(taximeterData, flags);
		ParcelUtil.writeBoolean(dest, hasUndeliveredClientSms);
		dest.writeInt(sourceOrderOrigin);
		dest.writeParcelable(buildingFrom, flags);
		dest.writeParcelable(buildingTo, flags);
		dest.writeParcelable(clientPickupCoordinates, flags);
		dest.writeList(buildingsPath);
		// Pickup coordinates are written again here because the reader expects them at this
		// position too.
		dest.writeParcelable(clientPickupCoordinates, flags);
		dest.writeParcelable(orderDetailsVisibility, flags);
        dest.writeString(maxCashChange);
		dest.writeString(timeDrivingWithClient);
		dest.writeParcelable(extras, flags);
		dest.writeParcelable(clientInfo, flags);
		dest.writeParcelable(proposalRejectInfo, flags);
		// -1 stands for a null status in the stream and must match the argument the reader passes.
		ParcelUtil.writeNullableInteger(dest, clientCardPaymentStatus, -1);
		// The route list goes last; neither cache map is written.
		ParcelUtil.writeNullableList(dest, orderRouteList);
	}

	@Override
	public boolean equals(Object other) {
		// Compares id, type, status, accept token, prices, addresses, path points, distances,
		// serve time, phone, agent flag, taximeter data, SMS flag, payment type, car class and
		// card payment status. Note, currency, basePrice, coordinates, routes and the nested parts
		// are ignored. This order's id must be non-null, because id.equals is called without a
		// null check.
		if (this == other) {
			return true;
		}
		if (!(other instanceof Order)) {
			return false;
		}
		Order otherOrder = (Order) other;
		if (!id.equals(otherOrder.id)) {
			return false;
		}
		if (type != otherOrder.type) {
			return false;
		}
		if (acceptToken == null) {
			if (otherOrder.acceptToken != null) {
				return false;
			}
		} else if (!acceptToken.equals(otherOrder.acceptToken)) {
			return false;
		}
		if (cashlessPrice == null) {
			if (otherOrder.cashlessPrice != null) {
				return false;
			}
		} else if (!cashlessPrice.equals(otherOrder.cashlessPrice)) {
			return false;
		}
		if (fromAddress == null) {
			if (otherOrder.fromAddress != null) {
				return false;
			}
		} else if (!fromAddress.equals(otherOrder.fromAddress)) {
			return false;
		}
		if (pathPoints == null) {
			if (otherOrder.pathPoints != null) {
				return false;
			}
		} else if (!pathPoints.equals(otherOrder.pathPoints)) {
			return false;
		}
		if (price == null) {
			if (otherOrder.price != null) {
				return false;
			}
		} else if (!price.equals(otherOrder.price)) {
			return false;
		}
		if (priceExtra == null) {
			if (otherOrder.priceExtra != null) {
				return false;
			}
		} else if (!priceExtra.equals(otherOrder.priceExtra)) {
			return false;
		}
		if (toAddress == null) {
			if (otherOrder.toAddress != null) {
				return false;
			}
		} else if (!toAddress.equals(otherOrder.toAddress)) {
			return false;
		}
		if (serveTime == null) {
			if (otherOrder.serveTime != null) {
				return false;
			}
		} else if (!serveTime.equals(otherOrder.serveTime)) {
			return false;
		}
		if (meterDistance == null) {
			if (otherOrder.meterDistance != null) {
				return false;
			}
		} else if (!meterDistance.equals(otherOrder.meterDistance)) {
			return false;
		}
		if (routeDistance == null) {
			if (otherOrder.routeDistance != null) {
				return false;
			}
		} else if (!routeDistance.equals(otherOrder.routeDistance)) {
			return false;
		}
		if (agent != otherOrder.agent) {
			return false;
		}
		if (clientPhone == null) {
			if (otherOrder.clientPhone != null) {
				return false;
			}
		} else if (!clientPhone.equals(otherOrder.clientPhone)) {
			return false;
		}
		if (status != otherOrder.status) {
			return false;
		}
		if (taximeterData == null) {
			if (otherOrder.taximeterData != null) {
				return false;
			}
		} else if (!taximeterData.equals(otherOrder.taximeterData)) {
			return false;
		}
		if (hasUndeliveredClientSms != otherOrder.hasUndeliveredClientSms) {
			return false;
		}
		if (paymentType == null) {
			if (otherOrder.paymentType != null) {
				return false;
			}
		} else if (!paymentType.equals(otherOrder.paymentType)) {
			return false;
		}
		if (carClassId != otherOrder.carClassId) {
			return false;
		}
		// The card payment status decides the driver tab's buttons, so its change must count.
		if (clientCardPaymentStatus == null ? otherOrder.clientCardPaymentStatus != null
				: !clientCardPaymentStatus.equals(otherOrder.clientCardPaymentStatus)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Uses only id, which equals also checks, so equal orders share a hash. id is unboxed and
		// boxed again, so a null id throws NullPointerException.
		return Long.valueOf(id).hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Order[");

		// Builds a one-line summary. The via list appears only when pathPoints has entries and to=
		// only when toAddress is non-null, while other null values print as "null".
		sb.append("type=").append(type).append(" ");
		sb.append("status=").append(status).append(" ");
		sb.append("acceptToken").append(acceptToken).append(" ");
		sb.append("from=").append(fromAddress).append(" ");
		if (pathPoints != null && !pathPoints.isEmpty()) {
			sb.append("via");
			for (String pp : pathPoints) {
				sb.append(" ").append(pp);
			}
		}
		if (toAddress != null) {
			sb.append(" to=").append(toAddress).append(" ");
		}
		sb.append("price=").append(price).append(" ");
		sb.append("priceExtra=").append(priceExtra).append(" ");
		sb.append("serveTime=").append(serveTime).append(" ");
		sb.append("paymentType=").append(paymentType).append(" ");
		sb.append("currency=").append(currency).append(" ");
		sb.append("carClassId=").append(carClassId);
		sb.append("]");
		return sb.toString();
	}

	public boolean isGpsTaximeterUsed() {
		// Both GPS types count, including the one whose destination address is optional.
		return type == TYPE_GPS_TAXIMETER || type == TYPE_GPS_WITH_OPTIONAL_TO_ADDR;
	}

	public boolean isManualTaximeterUsed() {
		return type == TYPE_MANUAL_TAXIMETER;
	}

	public LatLng getRelevantDirection() {
		LatLng mapDirection;
		// Points the map at the client's pickup coordinates when they are present and numeric,
		// otherwise at the pickup building. Example: pickup (NaN, 30.3) falls back to
		// buildingFrom.
		if (clientPickupCoordinates == null) {
			mapDirection = buildingFrom;
		} else {
			// NaN coordinates are treated as missing
			if (Double.isNaN(clientPickupCoordinates.getLat())
					|| Double.isNaN(clientPickupCoordinates.getLng())) {
				mapDirection = buildingFrom;
			} else {
				mapDirection = clientPickupCoordinates;
			}
		}
		// Once the client is aboard, the destination building replaces the choice above, and the
		// result is null if buildingTo is unset.
		if (status == STATUS_DRIVING_WITH_CLIENT) {
			mapDirection = buildingTo;
		}
		return mapDirection;
	}

	public ArrayList<String> getRelevantNavigationPathPoints() {
		ArrayList<String> result = new ArrayList<String>();
		// Waypoints are returned only while driving with the client. In any other status, or with
		// no waypoints, the result is an empty list, never null.
		if (buildingsPath != null && !buildingsPath.isEmpty()
				&& status == STATUS_DRIVING_WITH_CLIENT
				) {
			for (LatLng wayPoint : buildingsPath) {
				result.add(wayPoint.toUrlParameter());
			}
		}
		return result;
	}

	public boolean isOrderPriceVisible() {
		// A missing visibility object means the price is shown; only isPriceVisible returning
		// false hides it.
		return orderDetailsVisibility == null || orderDetailsVisibility.isPriceVisible();	
	}
	
	public boolean isOrderPaymentTypeVisible() {
		// Same rule as for the price: with no visibility object the payment type is shown.
		return orderDetailsVisibility == null || orderDetailsVisibility.isPaymentTypeVisible();	
	}

	public boolean isDrivingWithClient() {
		return status == Order.STATUS_DRIVING_WITH_CLIENT;
	}
	
	public boolean isWaitingForPayment() {
		return status == Order.STATUS_WAITING_FOR_PAYMENT;
	}
	
}
