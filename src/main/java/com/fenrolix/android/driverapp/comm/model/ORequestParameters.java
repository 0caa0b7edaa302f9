/*
 * Holds the parameters of one outgoing request as plain fields, most of them strings, and moves
 * them across Android Parcel boundaries. Callers fill only what a request needs through setters
 * that assign without checks. writeToParcel and the private Parcel constructor walk every field in
 * one fixed sequence. Strings go through Parcel directly, enums and lists through ParcelUtil
 * helpers, and nested model objects as Parcelables. CREATOR sends unparcelling into that
 * constructor. Jackson skips a property named "stability", and toString lists every field by
 * reflection.
 */
package com.fenrolix.android.driverapp.comm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrolix.android.driverapp.model.AndroidDeviceInfo;
import com.fenrolix.android.driverapp.model.BriefOrderCustomExtra;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.OrderAutoprocessingFilterType;
import com.fenrolix.android.driverapp.model.OrderFilter;
import com.fenrolix.android.driverapp.model.OrderRoute;
import com.fenrolix.android.driverapp.model.PaymentAggregatorName;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.util.MasterPassHelper;
import com.fenrolix.android.driverapp.util.ParcelUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Класс, в котором хранятся параметры исходящего запроса.
 *
 */
@JsonIgnoreProperties("stability")
public class ORequestParameters implements Parcelable {

	/**
	 * Numbers, flags and times are kept as strings, and no setter parses or validates them. For
	 * example, a distance stays whatever text the caller passed, such as "12.5", and is written
	 * and read back unchanged.
	 */
	private String orderId;
	private String completionStatusId;
	private String orderProposalType;
	private String cityName;
	private String dsName;
	private String driverCallsign;
	private String password;
	private String clientVersion;
	private String protocolVersion;
	private String appFeatureSet;
	private String additionalDataRequests;
	private String sectorId;
	private String routeDistance;
	private String intownAdditionalDist;
	private String outtownAdditionalDist;
	private String idle;
	private String toll;
	/**
	 * The setter stores the caller's list reference and the getter returns it as is, so changing
	 * the list after setExtras also changes what this object writes to a Parcel.
	 */
	private List<BriefOrderCustomExtra> extras;
	private String loginTime;
	private String currentTimezone;
	private String messageText;
	private String messageType;
	private String messageImportance;
	private String messageRecipientType;
	private String messageRecipientId;
	private String time;
	private String requestedData;
	private String deviceInfo;
	private String deviceId;
	private String pageNumber;
	private String useGpsTaximeter;
	private String timelineInitialValue;
	private String useGpsForSectorAssigning;
	private String useOrderToFieldForSectorAssigning;
	private String messageId;
	private String locationData;
	private String locationStat;
	private String changeToBonuses;
	private String financialPhone;
	private String financialPhoneVerificationCode;
	private String financialPhoneAuthorizedToken;
	private String masterPassPaymentToken;
	/**
	 * The four enum-typed fields go through ParcelUtil.writeEnum and ParcelUtil.readEnum. These
	 * are masterPassAction, paymentAggregator, autoprocessingFilterType and routeType. The read
	 * side names the enum class so the stored value can be turned back into a constant.
	 */
	private MasterPassHelper.MasterPassAction masterPassAction;
	private String amount;
	private String cardId;
	private PaymentAggregatorName paymentAggregator;
	private List<PaymentCard> paymentCards;
	/**
	 * androidDeviceInfo, location and orderFilter are written as nested Parcelables. On reading,
	 * each is rebuilt through the class loader of its own class.
	 */
	private AndroidDeviceInfo androidDeviceInfo;
	private String deviceFirebaseToken;
	private OrderAutoprocessingFilterType autoprocessingFilterType;
	private LatLng location;
	private String profilePhoto;
	private OrderRoute.RouteType routeType;
	private List<LatLng> waypoints;
	private String acceptToken;
	/**
	 * Boxed Integers are used so the list can go through the same generic nullable-list helper as
	 * the object lists. On the reading side the helper is handed Integer.class.
	 */
	private List<Integer> selectedCarClassIds;
	private OrderFilter orderFilter;
	private String orderFilterId;
	private String personalPaymentCardNumber;

	/**
	 * Every field starts null. OutputRequest creates its container this way, and a public
	 * no-argument constructor is also what Jackson needs to build an instance from JSON.
	 */
	public ORequestParameters() {
		super();
	}

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getCompletionStatusId() {
		return completionStatusId;
	}
	public void setCompletionStatusId(String completionStatusId) {
		this.completionStatusId = completionStatusId;
	}
	public String getOrderProposalType() {
		return orderProposalType;
	}
	public void setOrderProposalType(String orderProposalType) {
		this.orderProposalType = orderProposalType;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getDsName() {
		return dsName;
	}
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	public String getDriverCallsign() {
		return driverCallsign;
	}
	public void setDriverCallsign(String driverCallsign) {
		this.driverCallsign = driverCallsign;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getProtocolVersion() {
		return protocolVersion;
	}
	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	public String getAppFeatureSet() {
		return appFeatureSet;
	}
	public void setAppFeatureSet(String appFeatureSet) {
		this.appFeatureSet = appFeatureSet;
	}
	public String getAdditionalDataRequests() {
		return additionalDataRequests;
	}
	public void setAdditionalDataRequests(String additionalDataRequests) {
		this.additionalDataRequests = additionalDataRequests;
	}
	public String getSectorId() {
		return sectorId;
	}
	public void setSectorId(String sectorId) {
		this.sectorId = sectorId;
	}
	public String getRouteDistance() {
		return routeDistance;
	}
	public void setRouteDistance(String routeDistance) {
		this.routeDistance = routeDistance;
	}
	public String getIntownAdditionalDist() {
		return intownAdditionalDist;
	}
	public void setIntownAdditionalDist(String intownAdditionalDist) {
		this.intownAdditionalDist = intownAdditionalDist;
	}
	public String getOuttownAdditionalDist() {
		return outtownAdditionalDist;
	}
	public void setOuttownAdditionalDist(String outtownAdditionalDist) {
		this.outtownAdditionalDist = outtownAdditionalDist;
	}
	public String getIdle() {
		return idle;
	}
	public void setIdle(String idle) {
		this.idle = idle;
	}
	public String getToll() {
		return toll;
	}
	public void setToll(String toll) {
		this.toll = toll;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so edits through it change this object.
	 */
	public List<BriefOrderCustomExtra> getExtras() { return extras; }
	
	public void setExtras(List<BriefOrderCustomExtra> extras) { this.extras = extras; }

	public String getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
	public String getCurrentTimezone() {
		return currentTimezone;
	}
	public void setCurrentTimezone(String currentTimezone) {
		this.currentTimezone = currentTimezone;
	}
	public String getMessageText() {
		return messageText;
	}
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	public String getMessageType() {
		return messageType;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public String getMessageImportance() {
		return messageImportance;
	}
	public void setMessageImportance(String messageImportance) {
		this.messageImportance = messageImportance;
	}
	public String getMessageRecipientType() {
		return messageRecipientType;
	}
	public void setMessageRecipientType(String messageRecipientType) {
		this.messageRecipientType = messageRecipientType;
	}
	public String getMessageRecipientId() {
		return messageRecipientId;
	}
	public void setMessageRecipientId(String messageRecipientId) {
		this.messageRecipientId = messageRecipientId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getRequestedData() {
		return requestedData;
	}
	public void setRequestedData(String requestedData) {
		this.requestedData = requestedData;
	}
	public String getDeviceInfo() {
		return deviceInfo;
	}
	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}
	public String getUseGpsTaximeter() {
		return useGpsTaximeter;
	}

	public void setUseGpsTaximeter(String useGpsTaximeter) {
		this.useGpsTaximeter = useGpsTaximeter;
	}

	public String getTimelineInitialValue() {
		return timelineInitialValue;
	}

	public void setTimelineInitialValue(String timelineInitialValue) {
		this.timelineInitialValue = timelineInitialValue;
	}

	public String getUseGpsForSectorAssigning() {
		return useGpsForSectorAssigning;
	}

	public void setUseGpsForSectorAssigning(String useGpsForSectorAssigning) {
		this.useGpsForSectorAssigning = useGpsForSectorAssigning;
	}

	public String getUseOrderToFieldForSectorAssigning() {
		return useOrderToFieldForSectorAssigning;
	}

	public void setUseOrderToFieldForSectorAssigning(String useOrderToFieldForSectorAssigning) {
		this.useOrderToFieldForSectorAssigning = useOrderToFieldForSectorAssigning;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getLocationData() {
		return locationData;
	}

	public void setLocationData(String locationData) {
		this.locationData = locationData;
	}

	public String getLocationStat() {
		return locationStat;
	}

	public void setLocationStat(String locationStat) {
		this.locationStat = locationStat;
	}

	public String getChangeToBonuses() {
		return changeToBonuses;
	}

	public void setChangeToBonuses(String changeToBonuses) {
		this.changeToBonuses = changeToBonuses;
	}

	public String getFinancialPhone() {
		return financialPhone;
	}

	public void setFinancialPhone(String financialPhone) {
		this.financialPhone = financialPhone;
	}

	public String getFinancialPhoneVerificationCode() {
		return financialPhoneVerificationCode;
	}

	public void setFinancialPhoneVerificationCode(String financialPhoneVerificationCode) {
		this.financialPhoneVerificationCode = financialPhoneVerificationCode;
	}

	public String getFinancialPhoneAuthorizedToken() {
		return financialPhoneAuthorizedToken;
	}

	public void setFinancialPhoneAuthorizedToken(String financialPhoneAuthorizedToken) {
		this.financialPhoneAuthorizedToken = financialPhoneAuthorizedToken;
	}

	public String getMasterPassPaymentToken() {
		return masterPassPaymentToken;
	}

	public void setMasterPassPaymentToken(String masterPassPaymentToken) {
		this.masterPassPaymentToken = masterPassPaymentToken;
	}

	public MasterPassHelper.MasterPassAction getMasterPassAction() {
		return masterPassAction;
	}

	public void setMasterPassAction(MasterPassHelper.MasterPassAction masterPassAction) {
		this.masterPassAction = masterPassAction;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public PaymentAggregatorName getPaymentAggregator() {
		return paymentAggregator;
	}

	public void setPaymentAggregator(PaymentAggregatorName paymentAggregator) {
		this.paymentAggregator = paymentAggregator;
	}

	public List<PaymentCard> getPaymentCards() {
		return paymentCards;
	}

	public void setPaymentCards(List<PaymentCard> paymentCards) {
		this.paymentCards = paymentCards;
	}

	public AndroidDeviceInfo getAndroidDeviceInfo() { return androidDeviceInfo; }

	public void setAndroidDeviceInfo(AndroidDeviceInfo androidDeviceInfo) { this.androidDeviceInfo = androidDeviceInfo; }

	public String getDeviceFirebaseToken() { return deviceFirebaseToken; }

	public void setDeviceFirebaseToken(String deviceFirebaseToken) { this.deviceFirebaseToken = deviceFirebaseToken; }

	public OrderAutoprocessingFilterType getAutoprocessingFilterType() { return autoprocessingFilterType; }

	public void setAutoprocessingFilterType(OrderAutoprocessingFilterType autoprocessingFilterType) { this.autoprocessingFilterType = autoprocessingFilterType; }

	public LatLng getLocation() { return location; }

	public void setLocation(LatLng location) { this.location = location; }

	public String getProfilePhoto() { return profilePhoto; }

	public void setProfilePhoto(String profilePhoto) { this.profilePhoto = profilePhoto; }

	public OrderRoute.RouteType getRouteType() { return routeType; }

	public void setRouteType(OrderRoute.RouteType routeType) { this.routeType = routeType; }

	public List<LatLng> getWaypoints() { return waypoints; }

	public void setWaypoints(List<LatLng> waypoints) { this.waypoints = waypoints; }

	public String getAcceptToken() { return acceptToken; }

	public void setAcceptToken(String acceptToken) { this.acceptToken = acceptToken; }

	/**
	 * Like the other list getters, this hands back the stored reference, and the setter keeps the
	 * caller's list.
	 */
	public List<Integer> getSelectedCarClassIds() {
		return selectedCarClassIds;
	}

	public void setSelectedCarClassIds(List<Integer> selectedCarClassIds) {
		this.selectedCarClassIds = selectedCarClassIds;
	}

	public OrderFilter getOrderFilter() { return orderFilter; }

	public void setOrderFilter(OrderFilter orderFilter) { this.orderFilter = orderFilter; }

	public String getOrderFilterId() { return orderFilterId; }

	public void setOrderFilterId(String orderFilterId) { this.orderFilterId = orderFilterId; }

	public String getPersonalPaymentCardNumber() { return personalPaymentCardNumber; }

	public void setPersonalPaymentCardNumber(String personalPaymentCardNumber) { this.personalPaymentCardNumber = personalPaymentCardNumber; }

	@Override
	public String toString() {
		// Reflection picks up every field, including ones added later, in
		// "ORequestParameters[orderId=15,completionStatusId=<null>,...]" form. Commons Lang prints
		// <null> for unset fields.
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

	@Override
	public int describeContents() {
		// Zero declares no special contents such as file descriptors in what this object writes.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence here is a contract with the private Parcel constructor. Each value must be
		// read back at the same position, because Parcel stores values back to back with no field
		// names. writeString accepts null, so unset strings survive the round trip as null.
		dest.writeString(orderId);
		dest.writeString(completionStatusId);
		dest.writeString(orderProposalType);
		dest.writeString(cityName);
		dest.writeString(dsName);
		dest.writeString(driverCallsign);
		dest.writeString(password);
		dest.writeString(clientVersion);
		dest.writeString(protocolVersion);
		dest.writeString(appFeatureSet);
		dest.writeString(additionalDataRequests);
		dest.writeString(sectorId);
		dest.writeString(routeDistance);
		dest.writeString(intownAdditionalDist);
		dest.writeString(outtownAdditionalDist);
		dest.writeString(idle);
		dest.writeString(toll);
		// The element class is not written here. The reading side supplies
		// BriefOrderCustomExtra.class to rebuild the list.
		ParcelUtil.writeNullableList(dest, extras);
		dest.writeString(loginTime);
		dest.writeString(currentTimezone);
		dest.writeString(messageText);
		dest.writeString(messageType);
		dest.writeString(messageImportance);
		dest.writeString(messageRecipientType);
		dest.writeString(messageRecipientId);
		dest.writeString(time);
		dest.writeString(requestedData);
		dest.writeString(deviceInfo);
		dest.writeString(deviceId);
		dest.writeString(pageNumber);
		dest.writeString(useGpsTaximeter);
		dest.writeString(timelineInitialValue);
		dest.writeString(useGpsForSectorAssigning);
		dest.writeString(useOrderToFieldForSectorAssigning);
		dest.writeString(messageId);
		dest.writeString(locationData);
		dest.writeString(locationStat);
		dest.writeString(changeToBonuses);
		dest.writeString(financialPhone);
		dest.writeString(financialPhoneVerificationCode);
		dest.writeString(financialPhoneAuthorizedToken);
		dest.writeString(masterPassPaymentToken);
		// Enums are written through the helper, not as strings. The matching read must therefore
		// use ParcelUtil.readEnum at this same position.
		ParcelUtil.writeEnum(dest, masterPassAction);
		dest.writeString(amount);
		dest.writeString(cardId);
		ParcelUtil.writeEnum(dest, paymentAggregator);
		ParcelUtil.writeNullableList(dest, paymentCards);
		// Parcel records the concrete class name and then calls the nested object's writeToParcel,
		// passing the same flags along. A null reference is written as a null marker and read back
		// as null.
		dest.writeParcelable(androidDeviceInfo, flags);
		dest.writeString(deviceFirebaseToken);
		ParcelUtil.writeEnum(dest, autoprocessingFilterType);
		dest.writeParcelable(location, flags);
		dest.writeString(profilePhoto);
		ParcelUtil.writeEnum(dest, routeType);
		// The waypoint list goes through the same helper as extras. It is read back with
		// LatLng.class as the element type.
		ParcelUtil.writeNullableList(dest, waypoints);
		dest.writeString(acceptToken);
		ParcelUtil.writeNullableList(dest, selectedCarClassIds);
		dest.writeParcelable(orderFilter, flags);
		dest.writeString(orderFilterId);
		// This is the last value written. A new field added after it must also be read after
		// personalPaymentCardNumber in the Parcel constructor, or the two sides fall out of step.
		dest.writeString(personalPaymentCardNumber);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. If one read were skipped or
	 * swapped, every later value would shift. For example, reading completionStatusId before
	 * orderId would give each the other's value, and an enum read could land on string data. Only
	 * CREATOR calls this constructor.
	 */
	private ORequestParameters(Parcel in) {
		orderId = in.readString();
		completionStatusId = in.readString();
		orderProposalType = in.readString();
		cityName = in.readString();
		dsName = in.readString();
		driverCallsign = in.readString();
		password = in.readString();
		clientVersion = in.readString();
		protocolVersion = in.readString();
		appFeatureSet = in.readString();
		additionalDataRequests = in.readString();
		sectorId = in.readString();
		routeDistance = in.readString();
		intownAdditionalDist = in.readString();
		outtownAdditionalDist = in.readString();
		idle = in.readString();
		toll = in.readString();
		// The element class passed here must match the type of the list written at this position
		// by writeNullableList.
		extras = ParcelUtil.readNullableList(in, BriefOrderCustomExtra.class);
		loginTime = in.readString();
		currentTimezone = in.readString();
		messageText = in.readString();
		messageType = in.readString();
		messageImportance = in.readString();
		messageRecipientType = in.readString();
		messageRecipientId = in.readString();
		time = in.readString();
		requestedData = in.readString();
		deviceInfo = in.readString();
		deviceId = in.readString();
		pageNumber = in.readString();
		useGpsTaximeter = in.readString();
		timelineInitialValue = in.readString();
		useGpsForSectorAssigning = in.readString();
		useOrderToFieldForSectorAssigning = in.readString();
		messageId = in.readString();
		locationData = in.readString();
		locationStat = in.readString();
		changeToBonuses = in.readString();
		financialPhone = in.readString();
		financialPhoneVerificationCode = in.readString();
		financialPhoneAuthorizedToken = in.readString();
		masterPassPaymentToken = in.readString();
		// The enum class given here must be the same type written by writeEnum at this point, or
		// the value is decoded against the wrong constants.
		masterPassAction = ParcelUtil.readEnum(in, MasterPassHelper.MasterPassAction.class);
		amount = in.readString();
		cardId = in.readString();
		paymentAggregator = ParcelUtil.readEnum(in, PaymentAggregatorName.class);
		paymentCards = ParcelUtil.readNullableList(in, PaymentCard.class);
		// The class loader lets Parcel locate the CREATOR of the class name stored by
		// writeParcelable. This matters when the default loader cannot see app classes.
		androidDeviceInfo = in.readParcelable(AndroidDeviceInfo.class.getClassLoader());
		deviceFirebaseToken = in.readString();
		autoprocessingFilterType = ParcelUtil.readEnum(in, OrderAutoprocessingFilterType.class);
		location = in.readParcelable(LatLng.class.getClassLoader());
		profilePhoto = in.readString();
		routeType = ParcelUtil.readEnum(in, OrderRoute.RouteType.class);
		waypoints = ParcelUtil.readNullableList(in, LatLng.class);
		acceptToken = in.readString();
		// Integer.class matches the boxed list written by writeNullableList for
		// selectedCarClassIds.
		selectedCarClassIds = ParcelUtil.readNullableList(in, Integer.class);
		orderFilter = in.readParcelable(OrderFilter.class.getClassLoader());
		orderFilterId = in.readString();
		// The final read pairs with the final write of personalPaymentCardNumber. Nothing follows
		// it in the Parcel.
		personalPaymentCardNumber = in.readString();
	}

	/**
	 * Android locates the unparcelling factory through a public static field with exactly this
	 * name. Renaming it makes the class unreadable from a Parcel.
	 */
	public static Parcelable.Creator<ORequestParameters> CREATOR = new Parcelable.Creator<ORequestParameters>() {
		@Override
		public ORequestParameters[] newArray(int size) {
			// The returned array holds nulls. Android fills its slots when it unparcels typed
			// arrays.
			return new ORequestParameters[size];
		}

		@Override
		public ORequestParameters createFromParcel(Parcel in) {
			// Delegates to the private constructor, which consumes values in write order.
			return new ORequestParameters(in);
		}
	};
}
