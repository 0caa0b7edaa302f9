/*
 * Runs a started Android service that turns GPS and network fixes into tracking, routing and
 * statistics uploads suited to the driver's current state. Static helpers only build
 * package-scoped intents, and onStartCommand dispatches each action by name; a handler loop
 * started by init posts a non-forced send every three seconds while the static isRunning flag is
 * set. Driver notifications pick a LocationUpdateMode, and processModeChange enables it, switches
 * off incompatible modes and registers one listener per enabled provider with the parameters of
 * the highest-priority enabled mode. Each fix is time-corrected, stored in the shared Model, and
 * then requestDataSend decides whether to upload.
 */
package com.fenrolix.android.driverapp.geo;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.comm.notifications.ModelUpdateNotification;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.GeneralDriverProperties;
import com.fenrolix.android.driverapp.model.LatLng;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.AppInfoHelper;
import com.fenrolix.android.driverapp.util.GeoUtil;
import com.fenrolix.android.driverapp.util.ReceiverUtil;
import com.fenrolix.android.driverapp.util.ServiceHelper;
import com.fenrolix.android.driverapp.util.SystemNotificationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationService extends Service {
    private static final String LOG_TAG = "LocationService";

    /**
     * Published through Model.setCurrentLocationStatus and LocationStatusChangedNotification;
     * UNDEF covers no enabled provider, no current fix, or a fix without an accuracy value.
     */
    public static final int LOCATION_STATUS_UNDEF = 0;
    public static final int LOCATION_STATUS_ACCURACY_LOW = 1;
    public static final int LOCATION_STATUS_ACCURACY_HIGH = 2;

    private static final long MILLIS_IN_SECOND = 1000;
    private static final long MILLIS_IN_MINUTE = 60 * MILLIS_IN_SECOND;

    /**
     * Accuracy radius in meters that splits HIGH from LOW: a fix reporting 35 m is HIGH, while one
     * reporting exactly 100 m is LOW because updateLocationStatus tests strictly less than.
     */
    private static final int LOCATION_ACCURACY_LOW_HIGH_LIMIT = 100;

    /**
     * Passed as minTime and minDistance to requestLocationUpdates while routing is the current
     * mode.
     */
    private static final long ROUTING_MIN_TIME = 1 * MILLIS_IN_SECOND;
    private static final int ROUTING_MIN_DISTANCE = 5;

    /**
     * Parameters for the ETAXIMO_TRACKING mode, used while an order of that kind is heading to or
     * waiting for the client.
     */
    private static final long ETAXIMO_TRACKING_MIN_TIME = 5 * MILLIS_IN_SECOND;
    private static final int ETAXIMO_TRACKING_MIN_DISTANCE = 15;

    /**
     * Defaults for regular tracking; startup info from the server can replace them through
     * changeLocationUpdateMode.
     */
    private static final long TRACKING_MIN_TIME = 1 * MILLIS_IN_MINUTE;
    private static final int TRACKING_MIN_DISTANCE = 200;

    // Период отправки данных маршрутизации
    private static final long LOCATION_ROUTE_MODE_DATA_SEND_PERIOD = 30 * MILLIS_IN_SECOND;

    /**
     * Minimum gap between routine tracking uploads; a routine send also needs an unsent location,
     * so a device with no new fix sends nothing until the inactivity resend period passes.
     */
    private static final long TRACKING_DATA_SEND_PERIOD = 10 * MILLIS_IN_SECOND;
    // Период повторной отправки данных при бездействии локатора
    private static final long TRACKING_ON_INACTIVITY_RESEND_PERIOD = 10 * MILLIS_IN_MINUTE;
    // Время посылки статистики местоположения
    private static final long LOCATION_STAT_SEND_PERIOD = 10 * MILLIS_IN_MINUTE;
    /**
     * Only these two providers are probed by getPresentProviders, so no other provider is ever
     * registered.
     */
    private static final List<String> ALL_PROVIDERS = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

    /**
     * Interval in milliseconds of the send loop scheduled by init.
     */
    private static final long CHECK_PERIOD = 3000;

    private static final boolean ALLOW_MOCK_LOCATION_PROVIDERS = true;

    /**
     * Static so that the static helpers, the handler loop and the service instance share it; init
     * sets it, stop clears it, and most actions in onStartCommand are ignored while it is false.
     */
    private static boolean isRunning = false;

    /**
     * Static, so enabled flags and changed min values outlive any single service instance;
     * DISABLED's -1 values never reach LocationManager because requestLocationUpdates returns
     * early for that name.
     */
    private static LocationUpdateMode ROUTING = new LocationUpdateMode(LocationUpdateMode.Name.REGULAR_ROUTING, ROUTING_MIN_TIME, ROUTING_MIN_DISTANCE);
    private static LocationUpdateMode ETAXIMO_TRACKING = new LocationUpdateMode(LocationUpdateMode.Name.ETAXIMO_TRACKING, ETAXIMO_TRACKING_MIN_TIME, ETAXIMO_TRACKING_MIN_DISTANCE);
    private static LocationUpdateMode TRACKING = new LocationUpdateMode(LocationUpdateMode.Name.REGULAR_TRACKING, TRACKING_MIN_TIME, TRACKING_MIN_DISTANCE);
    private static LocationUpdateMode DISABLED = new LocationUpdateMode(LocationUpdateMode.Name.DISABLED, -1, -1);

    /**
     * Searched linearly by name; changeLocationUpdateMode may add an entry if a name is not found.
     */
    private static Set<LocationUpdateMode> locationUpdateModes = new HashSet<LocationUpdateMode>(Arrays.asList(ROUTING, ETAXIMO_TRACKING, TRACKING, DISABLED));

    /**
     * Snapshot of enabled providers taken at INIT and CHECK_PROVIDERS; registrations, single
     * updates and last-known lookups all iterate over it.
     */
    private Set<String> enabledProviders = new HashSet<String>();
    /**
     * At most one active listener per provider; it is replaced only when the requested time or
     * distance differs.
     */
    private Map<String, LocationChangedListener> locationListeners = new HashMap<String, LocationChangedListener>();
    private LocationTimeCorrector locationTimeCorrector = new LocationTimeCorrector();
    BroadcastReceiver notificationBroadcastReceiver;
    IntentFilter notificationIntentFilter;

    /**
     * Zero makes the first statistics check pass, since the current time is far more than ten
     * minutes past zero.
     */
    long lastLocationStatSendingTime = 0;

    /**
     * Keeps, per provider, the offset between the device clock and the time stamped on that
     * provider's fixes.
     */
    private static class LocationTimeCorrector {
        private Map<String, Long> correctionValues = new HashMap<String, Long>();

        /**
         * Providers with no stored offset leave the fix time unchanged.
         */
        public void correctTime(Location location, String provider) {
            Long corretionValue = correctionValues.get(provider);
            if (corretionValue != null) {
                location.setTime(location.getTime() + corretionValue);
            }
        }

        /**
         * Example: the clock reads 1,000,500 and the fix says 1,000,000, so the offset is 500 and
         * a later fix stamped 1,002,000 is corrected to 1,002,500; a new call overwrites the
         * provider's previous offset.
         */
        public void updateCorrectionValue(Location location, String provider) {
            long correctionValue = System.currentTimeMillis() - location.getTime();
            correctionValues.put(provider, correctionValue);
        }
    }

    /**
     * Starts the service with INIT, then schedules a runnable that reposts itself before sending
     * SEND_DATA, so it keeps firing every CHECK_PERIOD until isRunning turns false; stop ends the
     * loop at its next tick without removing the callback.
     */
    public static void init(final Handler handler, final Context context) {
        // The long-lived runnable captures the application context rather than the caller's
        // context.
        final Context applicationContext = context.getApplicationContext();

        final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_INIT");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        ServiceHelper.startService(applicationContext, intent);
        isRunning = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    handler.postDelayed(this, CHECK_PERIOD);
                    final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SEND_DATA");
                    intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
                    intent.putExtra("forceSend", false);
                    ServiceHelper.startService(applicationContext, intent);
                }
            }
        }, CHECK_PERIOD);
    }

    /**
     * Clears the flag first so the loop and gated actions stop, then sends STOP, which disables
     * every mode and stops the service.
     */
    public static void stop(final Context context) {
        isRunning = false;
        final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_STOP");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        ServiceHelper.startService(context, intent);
    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * ignores; an unrecognized action throws IllegalArgumentException.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SEND_DATA":
                        if (isRunning) {
                            final Bundle extras = intent.getExtras();
                            // Missing extras mean a non-forced send.
                            requestDataSend(extras == null ? false : extras.getBoolean("forceSend"));
                        }
                        break;
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_CHECK_PROVIDERS":
                        if (isRunning) {
                            processCheckProviders();
                        }
                        break;
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_INIT":
                        // INIT and STOP run whatever the flag says.
                        processInit();
                        break;
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_STOP":
                        processStop();
                        break;
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SINGLE_UPDATE":
                        if (isRunning) {
                            sendSingleData();
                        }
                        // Rebuilds the PendingIntent registered by requestSingleUpdate from this
                        // intent, with the same request code 100 and flags, and cancels it so that
                        // no further single-update deliveries arrive.
                        PendingIntent.getService(
                                getApplicationContext(), 100, intent,
                                SystemNotificationHelper.getInstance().getMutablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
                                .cancel();
                        break;
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SET_MANUAL_LOCATION":
                        if (isRunning) {
                            final Bundle extras = intent.getExtras();
                            // A missing bundle or parcel leaves the manual location unchanged.
                            final LatLng manualLocation = extras != null ? (LatLng) extras.getParcelable("manualLocation") : null;
                            if (manualLocation != null) {
                                innerSetManualLocation(manualLocation);
                            }
                        }
                        break;
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_CLEAR_MANUAL_LOCATION":
                        if (isRunning) {
                            innerClearManualLocation();
                        }
                        break;
                    case "com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_STOP_ROUTING":
                        // Clears the routing mode's enabled flag, so requestDataSend stops sending
                        // route data and onLocationChanged stops appending fixes to the route.
                        LocationUpdateMode oldMode = getLocationUpdateMode(LocationUpdateMode.Name.REGULAR_ROUTING);
                        if (oldMode != null) {
                            oldMode.setEnabled(false);
                        }
                        oldMode = getLocationUpdateMode(LocationUpdateMode.Name.REGULAR_ROUTING);
                        if (oldMode != null) {
                            oldMode.setEnabled(false);
                        }
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown action: " + action);
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Both manual-location helpers force a send; while a manual location is set, sendTrackingData
     * uploads it in place of real fixes.
     */
    private void innerSetManualLocation(final LatLng manualLocation) {
        Model.getInstance().setManualLocation(manualLocation);
        requestDataSend(true);
    }

    private void innerClearManualLocation() {
        Model.getInstance().setManualLocation(null);
        requestDataSend(true);
    }

    /**
     * forceSend true makes requestDataSend bypass the send periods of tracking and routing data.
     */
    public static void forceSendCurrentLocation(final Context context) {
        final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SEND_DATA");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        intent.putExtra("forceSend", true);
        ServiceHelper.startService(context, intent);
    }

    public static void stopRouting(final Context context) {
        final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_STOP_ROUTING");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        ServiceHelper.startService(context, intent);
    }

    public static void setManualLocation(final LatLng manualLocation, final Context context) {
        final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SET_MANUAL_LOCATION");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        intent.putExtra("manualLocation", manualLocation);
        ServiceHelper.startService(context, intent);
    }

    public static void clearManualLocation(final Context context) {
        final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_CLEAR_MANUAL_LOCATION");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        ServiceHelper.startService(context, intent);
    }

    public static void checkProviders(final Context context) {
        final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_CHECK_PROVIDERS");
        intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        ServiceHelper.startService(context, intent);
    }

    /**
     * True when the GPS or network provider exists on the device, whether or not the user has it
     * switched on.
     */
    public static boolean isLocationServicesPresent(final Context context) {
        return !getPresentProviders(context).isEmpty();
    }

    /**
     * True as soon as any present provider is switched on.
     */
    public static boolean isLocationServicesEnabled(final Context context) {
        final List<String> presentProviders = getPresentProviders(context);
        final LocationManager locationManager = getLocationManager(context);
        for (String provider : presentProviders) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    private static LocationManager getLocationManager(final Context context) {
        return (LocationManager) context.getSystemService(LOCATION_SERVICE);
    }

    /**
     * Providers must be read before the mode change, because requestLocationUpdates registers
     * listeners only for providers in enabledProviders.
     */
    private void processInit() {
        initReceivers();

        enabledProviders = getEnabledProviders(this);

        processModeChange(LocationUpdateMode.Name.REGULAR_TRACKING);
    }

    private void initReceivers() {
        // Null filter marks the first call, so repeated INIT in the same instance registers the
        // receiver once.
        if (notificationIntentFilter == null) {
            notificationIntentFilter = new IntentFilter("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION");
            // Priority orders this receiver among those of the ordered broadcast; notifications
            // are ignored until the Model is initialized.
            notificationIntentFilter.setPriority(110);
            notificationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Model.isInitialized()) {
                        final Notification notification = intent.getParcelableExtra("notification");
                        processNotification(notification);
                    }
                }
            };
            ReceiverUtil.registerReceiver(notificationBroadcastReceiver, notificationIntentFilter, this);
        }
    }

    /**
     * Example: switching to REGULAR_ROUTING enables routing, leaves both tracking modes as they
     * were since their lists contain routing, and disables DISABLED; switching to DISABLED turns
     * every other mode off, because no list contains DISABLED.
     */
    private void processModeChange(final LocationUpdateMode.Name newModeName) {
        for (LocationUpdateMode mode : locationUpdateModes) {
            if (mode.getModeName() == newModeName) {
                mode.setEnabled(true);
            } else if (!mode.getCanEnabledWith().contains(newModeName)) {
                mode.setEnabled(false);
            }
        }

        // Listener parameters come from the highest-priority enabled mode, not necessarily from
        // the mode just requested.
        final LocationUpdateMode.Name currentModeName = getCurrentLocationUpdateModeName();
        requestLocationUpdates(currentModeName);

        updateLocationStatFlags();
        updateLocationStatus();
    }

    /**
     * Mirrors the three mode flags into the statistics object that sendLocationStatistics uploads.
     */
    private void updateLocationStatFlags() {
        if (Model.isInitialized()) {
            final LocationStat locationStat = Model.getInstance().getLocationStat();
            locationStat.setRoutingEnabled(isLocationUpdateModeActive(LocationUpdateMode.Name.REGULAR_ROUTING));
            locationStat.setEtaximoTrackingEnabled(isLocationUpdateModeActive(LocationUpdateMode.Name.ETAXIMO_TRACKING));
            locationStat.setTrackingEnabled(isLocationUpdateModeActive(LocationUpdateMode.Name.REGULAR_TRACKING));
        }
    }

    /**
     * Clearing the map makes the next requestLocationUpdates call register fresh listeners for
     * every provider.
     */
    private void removeLocationUpdates() {
        final LocationManager locationManager = getLocationManager(this);
        for (LocationChangedListener listener : locationListeners.values()) {
            locationManager.removeUpdates(listener);
        }
        locationListeners.clear();
    }

    /**
     * Every provider's request uses request code 100 and FLAG_UPDATE_CURRENT with the same intent,
     * so they all resolve to one PendingIntent that delivers SINGLE_UPDATE to this service.
     */
    private void requestSingleUpdate() {
        final LocationManager locationManager = getLocationManager(this);
        for (String provider : enabledProviders) {
            final Intent intent = new Intent("com.fenrolix.android.driverapp.ACTION_LOCATION_SERVICE_SINGLE_UPDATE");
            intent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
            final int flags = SystemNotificationHelper.getInstance().getMutablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);

            locationManager.requestSingleUpdate(provider, PendingIntent.getService(getApplicationContext(), 100, intent, flags));
        }
    }

    /**
     * DISABLED drops all listeners; any other name applies that mode's current minTime and
     * minDistance.
     */
    private void requestLocationUpdates(final LocationUpdateMode.Name modeName) {
        if (LocationUpdateMode.Name.DISABLED == modeName) {
            removeLocationUpdates();
            return; // custom branch for DISABLED mode
        }
        final LocationUpdateMode mode = getLocationUpdateMode(modeName);
        if (mode == null) {
            throw new NullPointerException("LocationUpdateMode NOT found for name: " + modeName);
        }
        requestLocationUpdates(mode.getMinTime(), mode.getMinDistance());
    }

    /**
     * Example: with tracking listeners at 60000 ms and 200 m, switching to routing replaces each
     * with a 1000 ms and 5 m listener; re-applying unchanged values leaves existing listeners in
     * place.
     */
    private void requestLocationUpdates(final long minTime, final int minDistance) {
        final LocationManager locationManager = getLocationManager(this);
        for (String provider : enabledProviders) {
            final LocationChangedListener listener = locationListeners.get(provider);
            if (listener == null || !listener.isParamsEqual(minTime, minDistance)) {
                if (listener != null) {
                    locationManager.removeUpdates(listener);
                }
                final LocationChangedListener newListener = new LocationChangedListener(provider, minTime, minDistance);
                locationManager.requestLocationUpdates(provider, minTime, minDistance, newListener);
                locationListeners.put(provider, newListener);
            }
        }
    }

    /**
     * The DISABLED mode change removes every listener and clears the statistics flags before the
     * service stops; onDestroy then unregisters the receiver.
     */
    private void processStop() {
        processModeChange(LocationUpdateMode.Name.DISABLED);
        stopSelf();
    }

    /**
     * Removes listeners of the previously enabled providers and drops their map entries, so the
     * mode change at the end registers a fresh listener for each currently enabled provider.
     */
    private void processCheckProviders() {
        final Set<String> currentProviders = getEnabledProviders(this);
        final LocationManager locationManager = getLocationManager(this);
        for (String provider : enabledProviders) {
            final LocationChangedListener listener = locationListeners.get(provider);
            if (listener != null) {
                locationManager.removeUpdates(listener);
                locationListeners.remove(provider);
            }
        }
        enabledProviders = currentProviders;

        // Forced send runs on the new provider snapshot before listeners are re-registered.
        requestDataSend(true);
        processModeChange(getCurrentLocationUpdateModeName());
    }

    private void processNotification(final Notification notification) {
        final Model model = Model.getInstance();
        // Only model-update notifications are handled; other types and null are ignored.
        if (notification != null && notification.getType() == Notification.TYPE_MODEL_UPDATE) {
            final int updateType = ((ModelUpdateNotification) notification).getUpdateType();
            switch (updateType) {
                case ModelUpdateNotification.UPDATE_TYPE_DRIVER_STATUS_CHANGED:
                case ModelUpdateNotification.UPDATE_TYPE_DRIVER_EXECUTING_ORDER_CHANGED:
                    LocationUpdateMode.Name newModeName = null;
                    // The mode is chosen from the driver status, and for a busy driver also from
                    // the executing order.
                    switch (model.getDriver().getStatus()) {
                        case Driver.STATUS_OFFLINE:
                            // Clearing the manual location forces one last send before all modes
                            // are disabled and the service stops.
                            innerClearManualLocation();
                            processStop();
                            return;
                        case Driver.STATUS_FREE:
                        case Driver.STATUS_HOLD:
                            newModeName = LocationUpdateMode.Name.REGULAR_TRACKING;
                            break;
                        case Driver.STATUS_BUSY:
                            // A busy driver never reports a manual location; tracking is the
                            // default unless the order calls for routing or ETAXIMO tracking.
                            innerClearManualLocation();

                            newModeName = LocationUpdateMode.Name.REGULAR_TRACKING;
                            final Order executingOrder = model.getExecutingOrder();
                            if (executingOrder != null) {
                                if (executingOrder.isGpsTaximeterUsed() && executingOrder.getStatus() == Order.STATUS_DRIVING_WITH_CLIENT) {
                                    // Seeds the route with the last known fixes so it starts at
                                    // the current position before the first routing fix arrives.
                                    model.getRouteData().add(getLastKnownLocations());
                                    newModeName = LocationUpdateMode.Name.REGULAR_ROUTING;
                                } else if (executingOrder.isEtaximoOrder() &&
                                        (executingOrder.getStatus() == Order.STATUS_CAR_DRIVES_TO_CLIENT ||
                                                executingOrder.getStatus() == Order.STATUS_DRIVER_AWAITS ||
                                                executingOrder.getStatus() == Order.STATUS_DRIVER_LATES
                                        )) {
                                    newModeName = LocationUpdateMode.Name.ETAXIMO_TRACKING;
                                }
                            }
                            break;
                        default:
                            // Any other status leaves the modes unchanged.
                            return;
                    }
                    processModeChange(newModeName);
                    break;
                // Server-supplied tracking parameters replace the defaults; with no properties
                // nothing changes.
                case ModelUpdateNotification.UPDATE_TYPE_STARTUP_INFO:
                    final GeneralDriverProperties props = model.getGeneralDriverProperties();
                    if (props != null) {
                        final int minDistance = props.getLocationTrackingMinDistance();
                        final long minTime = props.getLocationTrackingMinTime();
                        changeLocationUpdateMode(LocationUpdateMode.Name.REGULAR_TRACKING, minTime, minDistance);
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing until the Model is initialized and online; tracking and routing are checked
     * separately, so both can upload on the same call, while statistics throttle themselves.
     */
    private void requestDataSend(final boolean compulsive) {
        if (Model.isInitialized() && Model.getInstance().isOnline()) {
            if (isLocationUpdateModeActive(LocationUpdateMode.Name.REGULAR_TRACKING) || isLocationUpdateModeActive(LocationUpdateMode.Name.ETAXIMO_TRACKING)) {
                sendTrackingData(compulsive);
            }
            if (isLocationUpdateModeActive(LocationUpdateMode.Name.REGULAR_ROUTING)) {
                sendRoutingData(compulsive);
            }
            sendLocationStatistics();
        }
    }

    /**
     * Nulls are skipped, so the list is empty when no enabled provider has a cached fix; each fix
     * gets its provider's time correction.
     */
    private List<Location> getLastKnownLocations() {
        final LocationManager locationManager = getLocationManager(this);
        final List<Location> lastKnownLocations = new ArrayList<Location>();
        for (String provider : enabledProviders) {
            final Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
            if (lastKnownLocation != null) {
                locationTimeCorrector.correctTime(lastKnownLocation, provider);
                lastKnownLocations.add(lastKnownLocation);
            }
        }
        return lastKnownLocations;
    }

    private void sendLocationStatistics() {
        final long currentMillis = System.currentTimeMillis();
        // The timestamp is updated before the request goes out, so at most one statistics upload
        // is attempted per ten-minute period.
        if (currentMillis - lastLocationStatSendingTime > LOCATION_STAT_SEND_PERIOD) {
            lastLocationStatSendingTime = currentMillis;

            final OutputRequest Request = new OutputRequest("sendLocationStat");
            final String locationStatData = Model.getInstance().getLocationStat().getStatAsString(false);
            Request.getParams().setLocationStat(locationStatData);

            sendRequest(Request);
        }
    }

    private void sendRequest(final OutputRequest request) {
        ActivityCommunicationHelper.doBackgroundServerRequest(request, getApplicationContext());
    }

    /**
     * Handles the result of a single-update request; the stored data is refreshed from the last
     * known fixes only when a current location already exists.
     */
    private void sendSingleData() {
        final LocationData locationData = Model.getInstance().getLocationData();
        if (locationData.getCurrentLocation() != null) {
            locationData.set(getLastKnownLocations());
        }

        final OutputRequest Request = new OutputRequest("sendCurrentLocation");
        Request.getParams().setLocationData(locationData.getDataForSending());

        sendRequest(Request);
    }


    private void sendTrackingData(final boolean compulsive) {
        final LocationData locationData = Model.getInstance().getLocationData();
        final long currentMillis = System.currentTimeMillis();
        // Example: an unforced call 11 minutes after the last send is compulsive by period, while
        // a forced call never is.
        final boolean compulsiveByPeriod = !compulsive && currentMillis - locationData.getDataSentTime() > TRACKING_ON_INACTIVITY_RESEND_PERIOD;
        final boolean isManualModeOn = Model.getInstance().getManualLocation() != null;

        // Forced or period sends first refresh the data from the last known fixes when a real fix
        // exists and no manual location is set; a forced send also re-applies the current location
        // and asks for a single update so a fresh fix follows.
        if ((compulsive || compulsiveByPeriod) && locationData.getCurrentLocation() != null && !isManualModeOn) {
            locationData.set(getLastKnownLocations());
            if (compulsive) {
                locationData.set(locationData.getCurrentLocation());
                requestSingleUpdate();
            }
        }
        // Since && binds tighter, forced and period sends always go out; otherwise more than 10 s
        // since the last send and an unsent location are both needed, so a fix sent 12 s ago
        // qualifies while one sent 8 s ago waits.
        if (compulsive || compulsiveByPeriod
                || currentMillis - locationData.getDataSentTime() > TRACKING_DATA_SEND_PERIOD && locationData.hasUnsentLocation()) {
            // A set manual location is sent instead of the tracked data.
            final String locationDataToSend = isManualModeOn ? GeoUtil.toHtmlParameter(GeoUtil.convertManualLocation(Model.getInstance().getManualLocation())) : locationData.getDataForSending();

            final OutputRequest Request = new OutputRequest("sendCurrentLocation");
            Request.getParams().setLocationData(locationDataToSend);
            sendRequest(Request);
        }
    }

    /**
     * Sends route data only while the executing order uses the GPS taximeter.
     */
    private void sendRoutingData(final boolean compulsive) {
        final Model model = Model.getInstance();

        final long currentMillis = System.currentTimeMillis();

        final RouteData routeData = model.getRouteData();
        final Order executingOrder = model.getExecutingOrder();
        if (executingOrder != null && executingOrder.isGpsTaximeterUsed()) {
            // Example: with the last route send 31 s ago an unforced call sends, at 29 s it waits
            // unless forced.
            if (compulsive || currentMillis - routeData.getDataSentTime() >= LOCATION_ROUTE_MODE_DATA_SEND_PERIOD) {
                final String locationDataToSend = routeData.getDataForSending();

                final OutputRequest request = new OutputRequest("updateRoute");
                request.getParams().setLocationData(locationDataToSend);
                // The order id is attached only when an executing order is present at this point.
                if (model.getExecutingOrder() != null) {
                    request.getParams().setOrderId(model.getExecutingOrder().getIdAsString());
                }
                sendRequest(request);
            }
        }
    }

    /**
     * A provider counts as present when LocationManager knows it, in the order of ALL_PROVIDERS.
     */
    private static List<String> getPresentProviders(final Context context) {
        final LocationManager locationManager = getLocationManager(context);
        final List<String> providers = new ArrayList<String>();
        for (String provider : ALL_PROVIDERS) {
            if (locationManager.getProvider(provider) != null) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Subset of the present providers that are currently switched on.
     */
    private static Set<String> getEnabledProviders(final Context context) {
        final LocationManager locationManager = getLocationManager(context);
        final Set<String> enabledProviders = new HashSet<String>();
        for (String provider : getPresentProviders(context)) {
            if (locationManager.isProviderEnabled(provider)) {
                enabledProviders.add(provider);
            }
        }
        return enabledProviders;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationBroadcastReceiver != null) {
            unregisterReceiver(notificationBroadcastReceiver);
        }
    }

    /**
     * Example: with a provider enabled and a current fix accurate to 35 m the status is HIGH;
     * without a fix it is UNDEF.
     */
    private void updateLocationStatus() {
        if (!Model.isInitialized()) {
            return;
        }

        final int locationStatus;
        final Model model = Model.getInstance();
        if (enabledProviders == null || enabledProviders.isEmpty()) {
            locationStatus = LOCATION_STATUS_UNDEF;
        } else {
            final Location locationData = model.getLocationData().getCurrentLocation();
            if (locationData == null || !locationData.hasAccuracy()) {
                locationStatus = LOCATION_STATUS_UNDEF;
            } else {
                if (locationData.getAccuracy() < LOCATION_ACCURACY_LOW_HIGH_LIMIT) {
                    locationStatus = LOCATION_STATUS_ACCURACY_HIGH;
                } else {
                    locationStatus = LOCATION_STATUS_ACCURACY_LOW;
                }

            }
        }

        model.setCurrentLocationStatus(locationStatus);
        final Intent notificationIntent = new Intent("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION");
        notificationIntent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
        notificationIntent.putExtra("notification", new LocationStatusChangedNotification(locationStatus));
        // Sent as an ordered broadcast so receivers run in priority order, including this
        // service's own receiver at priority 110.
        sendOrderedBroadcast(notificationIntent, null);
    }

    public Set<LocationUpdateMode> getLocationUpdateModes() {
        return locationUpdateModes;
    }

    /**
     * A name with no registered mode counts as inactive.
     */
    public boolean isLocationUpdateModeActive(final LocationUpdateMode.Name modeName) {
        final LocationUpdateMode mode = getLocationUpdateMode(modeName);
        return mode != null && mode.isEnabled();
    }

    public LocationUpdateMode getLocationUpdateMode(final LocationUpdateMode.Name modeName) {
        for (LocationUpdateMode mode : locationUpdateModes) {
            if (mode.modeName == modeName) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Picks the enabled mode with the highest priority, so routing (100) wins over tracking (50)
     * when both are on; equal priorities keep the first met, and with none enabled the result is
     * DISABLED.
     */
    public LocationUpdateMode.Name getCurrentLocationUpdateModeName() {
        LocationUpdateMode currentMode = null;
        for (LocationUpdateMode mode : locationUpdateModes) {
            if (!mode.isEnabled()) {
                continue;
            }
            if (currentMode == null) {
                currentMode = mode;
            }
            if (mode.getPriority() > currentMode.getPriority()) {
                currentMode = mode;
            }
        }
        return currentMode != null ? currentMode.getModeName() : LocationUpdateMode.Name.DISABLED;
    }

    /**
     * Re-applies the current mode, so new parameters reach the listeners only when the changed
     * mode is the highest-priority enabled one.
     */
    private void changeLocationUpdateMode(final LocationUpdateMode.Name modeName, final long minTime, final int minDistance) {
        final LocationUpdateMode mode = getLocationUpdateMode(modeName);
        if (mode != null) {
            mode.setMinTime(minTime);
            mode.setMinDistance(minDistance);
        } else {
            locationUpdateModes.add(new LocationUpdateMode(modeName, minTime, minDistance));
        }
        processModeChange(getCurrentLocationUpdateModeName());
    }

    /**
     * Holds a mode's update parameters and enabled flag; priority and the compatible-mode list are
     * fixed at construction from the name.
     */
    public static class LocationUpdateMode {
        private final int priority;
        private final Name modeName;
        private long minTime;
        private int minDistance;
        private boolean enabled;
        private final List<Name> canEnabledWith;

        LocationUpdateMode(final Name modeName, final long minTime, final int minDistance) {
            this.priority = definePriority(modeName);
            this.modeName = modeName;
            this.minTime = minTime;
            this.minDistance = minDistance;
            this.canEnabledWith = defineSupportedNameList(modeName);
        }

        /**
         * Higher number wins in getCurrentLocationUpdateModeName.
         */
        private int definePriority(final Name modeName) {
            switch (modeName) {
                case REGULAR_ROUTING:
                    return 100;
                case ETAXIMO_TRACKING:
                    return 75;
                case REGULAR_TRACKING:
                    return 50;
                case DISABLED:
                    return 0;
                default:
                    throw new IllegalStateException("Unexpected value: " + modeName);
            }
        }

        /**
         * Lists the modes that may be enabled without switching this one off; processModeChange
         * disables a mode when the new mode is missing from its list.
         */
        private List<Name> defineSupportedNameList(final Name modeName) {
            switch (modeName) {
                case REGULAR_TRACKING:
                case ETAXIMO_TRACKING:
                    return Collections.singletonList(Name.REGULAR_ROUTING);
                case REGULAR_ROUTING:
                    return Arrays.asList(Name.ETAXIMO_TRACKING, Name.REGULAR_TRACKING);
                case DISABLED:
                    return Collections.emptyList();
                default:
                    throw new IllegalStateException("Unexpected value: " + modeName);
            }
        }

        public int getPriority() {
            return priority;
        }

        public Name getModeName() {
            return modeName;
        }

        public void setMinTime(final long minTime) {
            this.minTime = minTime;
        }

        public long getMinTime() {
            return minTime;
        }

        public int getMinDistance() {
            return minDistance;
        }

        public void setMinDistance(final int minDistance) {
            this.minDistance = minDistance;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(final boolean enabled) {
            this.enabled = enabled;
        }

        public List<Name> getCanEnabledWith() {
            return canEnabledWith;
        }

        private enum Name {
            REGULAR_ROUTING,
            ETAXIMO_TRACKING,
            REGULAR_TRACKING,
            DISABLED
        }
    }

    /**
     * Reacts to one provider's fixes with the parameters it was registered with, which
     * requestLocationUpdates compares before replacing it.
     */
    private class LocationChangedListener implements LocationListener {

        private final String provider;
        private final long minTime;
        private final float minDistance;

        /**
         * The offset is taken once per listener, so every re-registration recalculates it on the
         * first fix received.
         */
        private volatile boolean correctionValueUpdated = false;

        private LocationChangedListener(final String provider, final long minTime, final float minDistance) {
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The first fix sets the offset, so its own corrected time equals the device clock at
            // arrival.
            if (!correctionValueUpdated) {
                locationTimeCorrector.updateCorrectionValue(location, provider);
                correctionValueUpdated = true;
            }
            locationTimeCorrector.correctTime(location, provider);

            if (Model.isInitialized()) {
                final Model model = Model.getInstance();
                // Tracking modes update the current location and the accuracy status; routing
                // appends to the route; statistics record every fix whatever the mode.
                if (isLocationUpdateModeActive(LocationUpdateMode.Name.REGULAR_TRACKING) || isLocationUpdateModeActive(LocationUpdateMode.Name.ETAXIMO_TRACKING)) {
                    model.getLocationData().set(location);
                    model.getLocationStat().setCurrentLocation(model.getLocationData().getCurrentLocation());

                    updateLocationStatus();
                }
                if (isLocationUpdateModeActive(LocationUpdateMode.Name.REGULAR_ROUTING)) {
                    model.getRouteData().add(location);
                }
                model.getLocationStat().addLocation(location);

                // Unforced, so uploads still follow the tracking and routing send periods.
                requestDataSend(false);
            }
        }

        /**
         * The int distance is widened to float for the comparison with the stored value.
         */
        public boolean isParamsEqual(final long minTime, final int minDistance) {
            return this.minTime == minTime && this.minDistance == minDistance;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
