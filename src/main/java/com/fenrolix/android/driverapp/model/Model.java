/*
 * Holds the driver app's in-memory state in one instance for the whole process. This covers
 * settings copied from the default shared preferences, driver and permission data, order, sector
 * and message lists, payment and location data, and pending notifications. init must run once
 * before getInstance. It builds the instance, loads five stored preference values and registers a
 * listener that keeps those fields in step with later edits. Order, sector and message lists are
 * LinkedLists changed by id through addOrUpdateItem and removeItem, which lock on the list object
 * itself. clearInstance unregisters the listener and allows a fresh init.
 */
package com.fenrolix.android.driverapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.communication.LoginParams;
import com.fenrolix.android.driverapp.comm.listeners.NetworkStatusListener;
import com.fenrolix.android.driverapp.comm.notifications.ModelUpdateNotification;
import com.fenrolix.android.driverapp.comm.notifications.NotifId;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.geo.LocationData;
import com.fenrolix.android.driverapp.geo.LocationService;
import com.fenrolix.android.driverapp.geo.LocationStat;
import com.fenrolix.android.driverapp.geo.RouteData;
import com.fenrolix.android.driverapp.util.MasterPassHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Model {
    private static final String LOG_TAG = Model.class.getSimpleName();

    /**
     * Null until init runs and again after clearInstance; isInitialized and getInstance both read
     * this field.
     */
    @Nullable
    private static Model instance;

    private final Context appContext;
    /**
     * Kept in a static field as a strong reference, because the shared preferences store holds its
     * change listeners only weakly and would otherwise let the lambda be collected and stop
     * firing.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    /**
     * Theme and font size strings start out from the stored preferences, with "DARK" and "MEDIUM"
     * when a key is absent, and then follow the preference listener.
     */
    private volatile String currentThemeType;
    private volatile String currentFontSize;
    /**
     * Starts as a fresh Driver, so isLoggedIn, isOnline and isOffline can delegate to it before
     * any server data arrives.
     */
    private volatile Driver driver = new Driver();
    private volatile Order executingOrder;
    /**
     * Each of these list fields is re-wrapped with Collections.synchronizedList by its setter, so
     * the field always holds a synchronized wrapper around whatever list the caller passed in.
     */
    private volatile List<OrderCompletionStatus> completionStatuses = Collections.synchronizedList(new ArrayList<>());
    private volatile List<CarClass> carClasses = Collections.synchronizedList(new ArrayList<>());
    private volatile List<Integer> imperativeOrderServeTimeVariants = Collections.synchronizedList(new ArrayList<>());
    private volatile List<Integer> proposedOrderServeTimeVariants = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each setter for these LinkedLists copies its argument into a new LinkedList, so later
     * changes to the caller's list do not reach the model. In-place updates go through
     * addOrUpdateItem and removeItem, which synchronize on the list object.
     */
    private volatile LinkedList<Order> reservedOrders = new LinkedList<>();
    private volatile LinkedList<Order> ordersOnAir = new LinkedList<>();
    private volatile LinkedList<Order> preliminaryOrders = new LinkedList<>();
    private volatile LinkedList<Order> activeProposalOrders = new LinkedList<>();
    /**
     * Keyed by order id and handed out directly by getArrivalDataByOrderIds, so callers read and
     * write this live map rather than a copy.
     */
    private final ConcurrentHashMap<Long, ArrivalData> arrivalDataByOrderIds = new ConcurrentHashMap<>();
    private volatile List<Order> completedOrders = Collections.synchronizedList(new ArrayList<>());
    private volatile LinkedList<Sector> sectors = new LinkedList<>();
    private volatile LinkedList<Message> commonMessages = new LinkedList<>();
    private volatile LinkedList<Message> requestMessages = new LinkedList<>();
    private volatile LinkedList<Message> noticeMessages = new LinkedList<>();
    private volatile LinkedList<Message> personalMessages = new LinkedList<>();
    private volatile String dsAlias;
    private volatile String financialPhone;
    private volatile String financialPhoneAuthorizedToken;
    private volatile boolean financialPhoneValidated;
    private volatile String personalPaymentCardNumber;
    private volatile String phoneCountryCode;
    private volatile DriverPermissions driverPermissions;
    private volatile BalanceInfo balanceInfo;
    private volatile WithdrawalInfo withdrawalInfo;
    private volatile LatLng clientLocation;
    private volatile String availableAppVersion;
    private volatile String appUpdateUrl;
    private volatile Long mapOrderId;
    private volatile SectorQueue sectorQueue;
    private volatile GeneralDriverProperties generalDriverProperties;
    private volatile CityInfo cityInfo;
    private volatile MasterPassPrefs masterPassPrefs;
    private volatile MasterPassToken masterPassToken;
    private volatile MasterPassHelper.MasterPassStatus masterPassStatus;
    private volatile WfpPaymentData wfpPaymentData;
    private volatile PaymentCardInfo paymentCardInfo;
    private volatile OrderFilters orderFilters;
    private volatile String paymentCardDsCommission;
    private volatile DriverPriorityInfo driverPriorityInfo;
    private volatile SupportedCarClasses supportedCarClasses;
    private volatile boolean splashShown;
    private volatile LatLng manualLocation;

    /**
     * Copy-on-write means any iteration over the view from getDoneActionInProgresses sees the
     * contents as they were when it began, even while other threads add or remove entries.
     */
    private final List<ActionInProgress> doneActionsInProgresses = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one notification per NotifId. addMustSeeNotification keeps the first one seen,
     * and getMustSeeNotifications empties the map.
     */
    private final ConcurrentHashMap<NotifId, Notification> mustSeeNotifications = new ConcurrentHashMap<>();
    /**
     * Maps a NotifId to the int id given when it was shown, so removeShownSystemNotification can
     * hand that id back, or null if none was recorded.
     */
    private final ConcurrentHashMap<NotifId, Integer> shownSystemNotifications = new ConcurrentHashMap<>();

    private final TransientData transientData = new TransientData();

    /**
     * Both status values start at their service's unknown or undefined constant until a setter
     * reports a real status.
     */
    private volatile int currentNetworkStatus = NetworkStatusListener.NETWORK_STATUS_UNKNOWN;

    private volatile int currentLocationStatus = LocationService.LOCATION_STATUS_UNDEF;

    /**
     * Created once with the model and never replaced; getters return these same objects, which
     * callers update in place.
     */
    private final LocationData locationData = new LocationData();
    private final RouteData routeData = new RouteData();
    private final LocationStat locationStat = new LocationStat();

    /**
     * Keeps only the application context, so the long-lived model never holds on to a
     * shorter-lived context such as an activity.
     */
    private Model(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * A second call without clearInstance throws IllegalStateException. The instance is assigned
     * before readStoredPrefs because that method and its listener reach the model through the
     * static field.
     */
    public static void init(Context context) {
        if (Model.isInitialized()) {
            throw new IllegalStateException("Model already initialized");
        }

        instance = new Model(context);
        instance.readStoredPrefs();
    }

    /**
     * Reads the field once into a local, so the null check and the returned value see the same
     * reference.
     */
    public static Model getInstance() {
        Model current = instance;
        if (current == null) {
            throw new IllegalStateException("Model is not initialized. Method init() should be called first.");
        }

        return current;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Loads callsign, font size, theme, financial phone and its token from the default
     * preferences, then registers a listener for the same keys. A missing callsign falls back to a
     * localized "not specified" string, and a missing phone or token falls back to null.
     */
    private void readStoredPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Computed once and captured by the listener, so the callsign fallback is the same at
        // start-up and after a later edit.
        final String callsignDefault = appContext.getString(R.string.common_not_specified);

        instance.getDriver().setCallsign(
                prefs.getString("SETTINGS_CONN_LOGIN", callsignDefault)
        );
        instance.setCurrentFontSize(
                prefs.getString("SETTINGS_INTERFACE_FONT_SIZE",
                        "MEDIUM")
        );
        instance.setCurrentThemeType(
                prefs.getString("SETTINGS_INTERFACE_THEME_TYPE",
                        "DARK")
        );
        instance.setFinancialPhone(prefs.getString("SETTINGS_PREFS_FINANCIAL_PHONE", null));
        instance.setFinancialPhoneAuthorizedToken(prefs.getString("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN", null));

        // The checks are independent rather than else-if. A key that matches one of the five names
        // and is also in BASE_LOGIN_PARAMS both updates its field and clears personal data. A
        // removed key reads back as its default, for example null for the financial phone.
        preferenceChangeListener = (sharedPreferences, key) -> {
            if ("SETTINGS_CONN_LOGIN".equals(key)) {
                instance.getDriver().setCallsign(
                        sharedPreferences.getString("SETTINGS_CONN_LOGIN", callsignDefault)
                );
            }
            if ("SETTINGS_INTERFACE_FONT_SIZE".equals(key)) {
                instance.setCurrentFontSize(
                        sharedPreferences.getString("SETTINGS_INTERFACE_FONT_SIZE",
                                "MEDIUM")
                );
            }
            if ("SETTINGS_INTERFACE_THEME_TYPE".equals(key)) {
                instance.setCurrentThemeType(
                        sharedPreferences.getString("SETTINGS_INTERFACE_THEME_TYPE",
                                "DARK")
                );
            }
            if ("SETTINGS_PREFS_FINANCIAL_PHONE".equals(key)) {
                instance.setFinancialPhone(sharedPreferences.getString("SETTINGS_PREFS_FINANCIAL_PHONE", null));
            }
            if ("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN".equals(key)) {
                instance.setFinancialPhoneAuthorizedToken(sharedPreferences.getString("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN", null));
            }
            // Changing any base login parameter drops data tied to the previous account: balance,
            // card info and supported car classes are nulled and the driver version is reset.
            if (LoginParams.BASE_LOGIN_PARAMS.contains(key)) {
                instance.clearPersonalData();
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Does nothing when no listener was ever registered.
     */
    private void unregisterListeners() {
        if (preferenceChangeListener != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    /**
     * Does nothing when the model is not initialized. The listener is unregistered before the
     * instance is dropped, so later preference edits no longer reach the old model, and init may
     * then be called again.
     */
    public static void clearInstance() {
        if (isInitialized()) {
            getInstance().unregisterListeners();
            instance = null;
        }
    }

    /**
     * The null check on the driver guards against setDriver(null) having been called.
     */
    private void clearPersonalData() {
        setBalanceInfo(null);
        setPaymentCardInfo(null);
        setSupportedCarClasses(null);
        Driver driver = getDriver();
        if (driver != null)
            driver.resetVersion();
    }

    /**
     * Marks the phone as unvalidated and writes null for both keys, which removes them from the
     * preferences. The fields themselves are cleared by the registered listener, which then reads
     * null for each removed key. The two separate apply calls fire the listener once per key.
     */
    public void clearOnFinancialPhoneChange(@NonNull Context context) {
        setFinancialPhoneValidated(false);
        Context appContext = context.getApplicationContext();
        PreferenceManager
                .getDefaultSharedPreferences(appContext)
                .edit().putString("SETTINGS_PREFS_FINANCIAL_PHONE", null).apply();
        PreferenceManager
                .getDefaultSharedPreferences(appContext)
                .edit().putString("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN", null).apply();
    }

    public String getCurrentFontSize() {
        return currentFontSize;
    }

    public void setCurrentFontSize(String currentFontSize) {
        this.currentFontSize = currentFontSize;
    }

    public String getCurrentThemeType() {
        return currentThemeType;
    }

    public void setCurrentThemeType(String currentThemeType) {
        this.currentThemeType = currentThemeType;
    }

    @Nullable
    public String getDsAlias() {
        return dsAlias;
    }

    public void setDsAlias(String dsAlias) {
        this.dsAlias = dsAlias;
    }

    @Nullable
    public String getFinancialPhone() {
        return financialPhone;
    }

    public void setFinancialPhone(@Nullable String financialPhone) {
        this.financialPhone = financialPhone;
    }

    @Nullable
    public String getFinancialPhoneAuthorizedToken() {
        return financialPhoneAuthorizedToken;
    }

    public void setFinancialPhoneAuthorizedToken(@Nullable String financialPhoneAuthorizedToken) {
        this.financialPhoneAuthorizedToken = financialPhoneAuthorizedToken;
    }

    /**
     * Sets the field at once and then persists the value. The persisted write also triggers the
     * preference listener, which stores the same value again.
     */
    public void setAndPersistFinancialPhoneAuthorizedToken(@Nullable String financialPhoneAuthorizedToken) {
        setFinancialPhoneAuthorizedToken(financialPhoneAuthorizedToken);
        persistString("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN", financialPhoneAuthorizedToken);
    }

    @Nullable
    public String getPersonalPaymentCardNumber() {
        return personalPaymentCardNumber;
    }

    public void setPersonalPaymentCardNumber(@Nullable String personalPaymentCardNumber) {
        this.personalPaymentCardNumber = personalPaymentCardNumber;
    }

    @Nullable
    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    public boolean isFinancialPhoneValidated() {
        return financialPhoneValidated;
    }

    public void setFinancialPhoneValidated(boolean financialPhoneValidated) {
        this.financialPhoneValidated = financialPhoneValidated;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Order getExecutingOrder() {
        return executingOrder;
    }

    public void setExecutingOrder(Order executingOrder) {
        this.executingOrder = executingOrder;
    }

    @Nullable
    public List<OrderCompletionStatus> getCompletionStatuses() {
        return completionStatuses;
    }

    public void setCompletionStatuses(@NonNull List<OrderCompletionStatus> completionStatuses) {
        this.completionStatuses = Collections.synchronizedList(completionStatuses);
    }

    @Nullable
    public List<CarClass> getCarClasses() {
        return carClasses;
    }

    public void setCarClasses(@NonNull List<CarClass> carClasses) {
        this.carClasses = Collections.synchronizedList(carClasses);
    }

    /**
     * Scans the car classes in list order and returns the first whose id equals the order's car
     * class id, or null when none matches. For example, with classes of ids 1 and 3 and an order
     * with id 3, the second class is returned. The order must not be null.
     */
    @Nullable
    public CarClass findCarClass(Order order) {
        final int carClassId = order.getCarClassId();
        for (CarClass item : carClasses) {
            if (carClassId == item.getId()) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    public CityInfo getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(@NonNull CityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }

    @Nullable
    public List<Integer> getImperativeOrderServeTimeVariants() {
        return imperativeOrderServeTimeVariants;
    }

    public void setImperativeOrderServeTimeVariants(@NonNull List<Integer> imperativeOrderServeTimeVariants) {
        this.imperativeOrderServeTimeVariants = Collections.synchronizedList(imperativeOrderServeTimeVariants);
    }

    @Nullable
    public List<Integer> getProposedOrderServeTimeVariants() {
        return proposedOrderServeTimeVariants;
    }

    public void setProposedOrderServeTimeVariants(@NonNull List<Integer> proposedOrderServeTimeVariants) {
        this.proposedOrderServeTimeVariants = Collections.synchronizedList(proposedOrderServeTimeVariants);
    }

    /**
     * Copies the list while holding its lock, so callers get a snapshot they can iterate while
     * other threads update reserved orders.
     */
    @Nullable
    public List<Order> getReservedOrders() {
        LinkedList<Order> list = reservedOrders;
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    public void setReservedOrders(@NonNull List<Order> reservedOrders) {
        this.reservedOrders = new LinkedList<>(Collections.synchronizedList(reservedOrders));
    }

    /**
     * Replaces the reserved order with the same id where it stands, or puts a new one at the
     * front.
     */
    public void updateReservedOrders(@NonNull Order order) {
        addOrUpdateItem(reservedOrders, order, true);
    }

    public void removeReservedOrder(Long id) {
        removeItem(reservedOrders, id);
    }

    @Nullable
    public List<Order> getOrdersOnAir() {
        // Returns a synchronized wrapper around the live list rather than a copy, so changes made
        // through it change the model's list.
        return Collections.synchronizedList(ordersOnAir);
    }

    public void setOrdersOnAir(@NonNull List<Order> ordersOnAir) {
        this.ordersOnAir = new LinkedList<>(Collections.synchronizedList(ordersOnAir));
    }

    public void updateOrdersOnAir(@NonNull Order order) {
        addOrUpdateItem(ordersOnAir, order, true);
    }

    public void removeOrderOnAir(Long id) {
        removeItem(ordersOnAir, id);
    }

    @Nullable
    public List<Order> getPreliminaryOrders() {
        return Collections.synchronizedList(preliminaryOrders);
    }

    public void setPreliminaryOrders(@NonNull List<Order> preliminaryOrders) {
        this.preliminaryOrders = new LinkedList<>(Collections.synchronizedList(preliminaryOrders));
    }

    public void updatePreliminaryOrders(@NonNull Order order) {
        addOrUpdateItem(preliminaryOrders, order, true);
    }

    public void removePreliminaryOrder(Long id) {
        removeItem(preliminaryOrders, id);
    }

    @Nullable
    public List<Order> getActiveProposalOrders() {
        return Collections.synchronizedList(activeProposalOrders);
    }

    public void setActiveProposalOrders(@NonNull List<Order> activeProposalOrders) {
        this.activeProposalOrders = new LinkedList<>(Collections.synchronizedList(activeProposalOrders));
    }

    public void updateActiveProposalOrders(@NonNull Order order) {
        addOrUpdateItem(activeProposalOrders, order, true);
    }

    public void removeActiveProposalOrders(Long id) {
        removeItem(activeProposalOrders, id);
    }

    public ConcurrentHashMap<Long, ArrivalData> getArrivalDataByOrderIds() {
        return arrivalDataByOrderIds;
    }

    @Nullable
    public List<Sector> getSectors() {
        return Collections.synchronizedList(sectors);
    }

    public void setSectors(@NonNull List<Sector> sectors) {
        this.sectors = new LinkedList<>(Collections.synchronizedList(sectors));
    }

    /**
     * Unlike orders and messages, a sector with a new id is appended at the end rather than put at
     * the front.
     */
    public void updateSectors(@NonNull Sector sector) {
        addOrUpdateItem(sectors, sector, false);
    }

    public SectorQueue getSectorQueue() {
        return sectorQueue;
    }

    public void setSectorQueue(@Nullable SectorQueue sectorQueue) {
        this.sectorQueue = sectorQueue;
    }

    @Nullable
    public List<Message> getCommonMessages() {
        return Collections.synchronizedList(commonMessages);
    }

    public void setCommonMessages(@NonNull List<Message> commonMessages) {
        this.commonMessages = new LinkedList<>(Collections.synchronizedList(commonMessages));
    }

    public List<Message> getRequestMessages() {
        return Collections.synchronizedList(requestMessages);
    }

    public void setRequestMessages(@NonNull List<Message> requestNoticeMessages) {
        this.requestMessages = new LinkedList<>(Collections.synchronizedList(requestNoticeMessages));
    }

    public List<Message> getNoticeMessages() {
        return Collections.synchronizedList(noticeMessages);
    }

    public void setNoticeMessages(@NonNull List<Message> requestNoticeMessages) {
        this.noticeMessages = new LinkedList<>(Collections.synchronizedList(requestNoticeMessages));
    }

    @Nullable
    public List<Message> getPersonalMessages() {
        return Collections.synchronizedList(personalMessages);
    }

    public void setPersonalMessages(@NonNull List<Message> personalMessages) {
        this.personalMessages = new LinkedList<>(Collections.synchronizedList(personalMessages));
    }

    /**
     * Each type goes to its own list, with new messages put at the front. Any other type throws
     * IllegalArgumentException and changes nothing.
     */
    public void updateMessages(@NonNull Message message) {
        // 4: common, 5: personal, 9: notice, 10: request
        switch (message.getType()) {
            case Message.TYPE_COMMON:
                addOrUpdateItem(commonMessages, message, true);
                break;
            case Message.TYPE_PERSONAL:
                addOrUpdateItem(personalMessages, message, true);
                break;
            case Message.TYPE_REQUEST:
                addOrUpdateItem(requestMessages, message, true);
                break;
            case Message.TYPE_NOTICE:
                addOrUpdateItem(noticeMessages, message, true);
                break;
            default:
                throw new IllegalArgumentException("Unsupported type: " + message.getType());
        }
    }

    /**
     * Each id is tried against all four lists, and at most one item per list is removed for it.
     * One type entry is added per removal, so types can repeat. For example, ids 7 and 8 that are
     * both personal messages give two PERSONAL_MESSAGES entries, and an empty id list gives an
     * empty result.
     */
    public List<Integer> deleteMessages(List<Long> ids) {
        List<Integer> deletedMessageTypes = new ArrayList<>();
        for (Long item : ids) {
            if (removeItem(personalMessages, item)) {
                deletedMessageTypes.add(ModelUpdateNotification.UPDATE_TYPE_PERSONAL_MESSAGES);
            }
            if (removeItem(commonMessages, item)) {
                deletedMessageTypes.add(ModelUpdateNotification.UPDATE_TYPE_COMMON_MESSAGES);
            }
            if (removeItem(noticeMessages, item)) {
                deletedMessageTypes.add(ModelUpdateNotification.UPDATE_TYPE_NOTICE_MESSAGES);
            }
            if (removeItem(requestMessages, item)) {
                deletedMessageTypes.add(ModelUpdateNotification.UPDATE_TYPE_REQUEST_MESSAGES);
            }
        }
        return deletedMessageTypes;
    }

    public boolean isLoggedIn() {
        return driver.isLoggedIn();
    }

    public boolean isOnline() {
        return driver.isOnline();
    }

    public boolean isOffline() {
        return driver.isOffline();
    }

    @Nullable
    public DriverPermissions getDriverPermissions() {
        return driverPermissions;
    }

    public void setDriverPermissions(@Nullable DriverPermissions driverPermissions) {
        this.driverPermissions = driverPermissions;
    }

    @Nullable
    public BalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    public void setBalanceInfo(@Nullable BalanceInfo balanceInfo) {
        this.balanceInfo = balanceInfo;
    }

    @Nullable
    public WithdrawalInfo getWithdrawalInfo() {
        return withdrawalInfo;
    }

    public void setWithdrawalInfo(@Nullable WithdrawalInfo withdrawalInfo) {
        this.withdrawalInfo = withdrawalInfo;
    }

    public LatLng getClientLocation() {
        return clientLocation;
    }

    public void setClientLocation(@Nullable LatLng clientLocation) {
        this.clientLocation = clientLocation;
    }

    public String getAvailableAppVersion() {
        return availableAppVersion;
    }

    public void setAvailableAppVersion(String availableAppVersion) {
        this.availableAppVersion = availableAppVersion;
    }

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public void setAppUpdateUrl(String appUpdateUrl) {
        this.appUpdateUrl = appUpdateUrl;
    }

    @Nullable
    public List<Order> getCompletedOrders() {
        return completedOrders;
    }

    public void setCompletedOrders(@NonNull List<Order> completedOrders) {
        this.completedOrders = Collections.synchronizedList(completedOrders);
    }

    public void setMapOrderId(Long mapOrderId) {
        this.mapOrderId = mapOrderId;
    }

    @Nullable
    public Long getMapOrderId() {
        return mapOrderId;
    }

    @Nullable
    public GeneralDriverProperties getGeneralDriverProperties() {
        return generalDriverProperties;
    }

    public void setGeneralDriverProperties(@NonNull GeneralDriverProperties generalDriverProperties) {
        this.generalDriverProperties = generalDriverProperties;
    }

    public void addDoneActionInProgress(ActionInProgress action) {
        doneActionsInProgresses.add(action);
    }

    /**
     * The view is read-only but live: it reflects later additions and removals made through the
     * other two methods.
     */
    public List<ActionInProgress> getDoneActionInProgresses() {
        return Collections.unmodifiableList(doneActionsInProgresses);
    }

    public void doneActionInProgressProcessed(ActionInProgress action) {
        doneActionsInProgresses.remove(action);
    }

    public TransientData getTransientData() {
        return transientData;
    }

    public int getCurrentNetworkStatus() {
        return currentNetworkStatus;
    }

    public void setCurrentNetworkStatus(int currentNetworkStatus) {
        this.currentNetworkStatus = currentNetworkStatus;
    }

    public int getCurrentLocationStatus() {
        return currentLocationStatus;
    }

    public void setCurrentLocationStatus(int currentLocationStatus) {
        this.currentLocationStatus = currentLocationStatus;
    }

    public LocationData getLocationData() {
        return locationData;
    }

    public RouteData getRouteData() {
        return routeData;
    }

    public LocationStat getLocationStat() {
        return locationStat;
    }

    /**
     * Treats a message as relevant when the driver, its version or the message version is null.
     * Otherwise the message version must be at least the driver's. With driver version 5, a
     * message at version 4 is rejected and one at version 5 or 6 is accepted.
     */
    public boolean isRelevantToCurrentDriver(Long messageVersion) {
        return (driver == null)
                || (driver.getVersion() == null)
                || (messageVersion == null)
                || (messageVersion >= driver.getVersion());
    }

    /**
     * Notifications not flagged must-see are ignored. For a NotifId already present, the stored
     * notification is kept and the new one dropped.
     */
    public void addMustSeeNotification(Notification notification) {
        if (notification.isMustSee()) {
            mustSeeNotifications.putIfAbsent(notification.getNotifId(), notification);
        }
    }

    public void removeMustSeeNotification(NotifId notifId) {
        mustSeeNotifications.remove(notifId);
    }

    public void addShownSystemNotification(NotifId notifId, int notifyId) {
        shownSystemNotifications.putIfAbsent(notifId, notifyId);
    }

    public Integer removeShownSystemNotification(NotifId notifId) {
        return shownSystemNotifications.remove(notifId);
    }

    /**
     * Drains the map as it reads, so each notification is returned once and a second call returns
     * only ones added since. The result is sorted by creation time, oldest first. Notifications
     * added during the drain may or may not be included.
     */
    @NonNull
    public List<Notification> getMustSeeNotifications() {
        List<Notification> result = new ArrayList<>();
        Iterator<Notification> it = mustSeeNotifications.values().iterator();
        while (it.hasNext()) {
            result.add(it.next());
            it.remove();
        }
        Collections.sort(result, (n1, n2) -> n1.getCreationTime().compareTo(n2.getCreationTime()));
        return result;
    }

    @Nullable
    public MasterPassPrefs getMasterPassPrefs() {
        return masterPassPrefs;
    }

    public void setMasterPassPrefs(@Nullable MasterPassPrefs masterPassPrefs) {
        this.masterPassPrefs = masterPassPrefs;
    }

    @Nullable
    public MasterPassToken getMasterPassToken() {
        return masterPassToken;
    }

    public void setMasterPassToken(@Nullable MasterPassToken masterPassToken) {
        this.masterPassToken = masterPassToken;
    }

    @Nullable
    public MasterPassHelper.MasterPassStatus getMasterPassStatus() {
        return masterPassStatus;
    }

    public void setMasterPassStatus(@Nullable MasterPassHelper.MasterPassStatus status) {
        this.masterPassStatus = status;
    }


    public void setWfpPaymentData(WfpPaymentData wfpPaymentData) {
        this.wfpPaymentData = wfpPaymentData;
    }

    public WfpPaymentData getWfpPaymentData() {
        return wfpPaymentData;
    }

    public PaymentCardInfo getPaymentCardInfo() {
        return paymentCardInfo;
    }

    public void setPaymentCardInfo(@Nullable PaymentCardInfo paymentCardInfo) {
        this.paymentCardInfo = paymentCardInfo;
    }

    @Nullable
    public OrderFilters getOrderFilters() {
        return orderFilters;
    }

    public void setOrderFilters(@Nullable OrderFilters orderFilters) {
        this.orderFilters = orderFilters;
    }

    public String getPaymentCardDsCommission() {
        return paymentCardDsCommission;
    }

    public void setPaymentCardDsCommission(String dsCommission) {
        this.paymentCardDsCommission = dsCommission;
    }

    @Nullable
    public DriverPriorityInfo getDriverPriorityInfo() {
        return driverPriorityInfo;
    }

    public void setDriverPriorityInfo(@Nullable DriverPriorityInfo driverPriorityInfo) {
        this.driverPriorityInfo = driverPriorityInfo;
    }

    /**
     * True only when card info is present and names a current payment aggregator.
     */
    public boolean isPaymentCardsSupportEnabled() {
        return paymentCardInfo != null && paymentCardInfo.getCurrentPaymentAggregator() != null;
    }

    @Nullable
    public SupportedCarClasses getSupportedCarClasses() {
        return supportedCarClasses;
    }

    public void setSupportedCarClasses(@Nullable SupportedCarClasses supportedCarClasses) {
        this.supportedCarClasses = supportedCarClasses;
    }

    public boolean isSplashShown() {
        return splashShown;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    @Nullable
    public LatLng getManualLocation() {
        return manualLocation;
    }

    public void setManualLocation(@Nullable LatLng manualLocation) {
        this.manualLocation = manualLocation;
    }

    /**
     * Under the list's own lock, replaces the first element whose id equals the item's id, keeping
     * its position. Otherwise the item is inserted at the front or the back. For example, with
     * [A(1), B(2)], an item with id 2 gives [A, B'], and a new C(3) with toFront gives [C, A, B].
     * Every stored element must have a non-null id.
     */
    private static <T extends Idable<?>> void addOrUpdateItem(
            LinkedList<T> list, T item, boolean toFront) {
        synchronized (list) {
            boolean updated = false;
            for (ListIterator<T> it = list.listIterator(); it.hasNext(); ) {
                T current = it.next();
                if (current.getId().equals(item.getId())) {
                    it.set(item);
                    updated = true;
                    break;
                }
            }
            if (!updated) {
                if (toFront)
                    list.addFirst(item);
                else
                    list.addLast(item);
            }
        }
    }

    /**
     * Under the list's lock, removes only the first element whose id equals the given id and
     * reports whether one was removed. The loop returns from inside the synchronized block, so
     * false is reached only after a full scan without a match.
     */
    private static <ID, T extends Idable<ID>> boolean removeItem(LinkedList<T> list, ID id) {
        synchronized (list) {
            Iterator<T> it;
            for (it = list.iterator(); it.hasNext(); ) {
                T item = it.next();
                if (item.getId().equals(id)) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. The
     * registered listener fires for the key, so listened keys flow back into the matching fields.
     */
    private void persistString(String key, String val) {
        PreferenceManager
                .getDefaultSharedPreferences(appContext)
                .edit().putString(key, val).apply();
    }
}
