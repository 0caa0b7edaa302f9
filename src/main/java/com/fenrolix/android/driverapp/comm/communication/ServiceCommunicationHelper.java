/*
 * A process-wide singleton that sits between app code and a ConnectionThread. It hands outgoing
 * packets to the thread and records, for each packet id, whether a failed send should raise an
 * error notification. It turns network, packet and error callbacks into ordered broadcasts within
 * the app's package. Incoming packets are parsed on the caller's thread, and the resulting Model
 * updates are applied on the main thread through a Handler. Login parameters are built from
 * default shared preferences on the first send and rebuilt when a listed key changes. A repeating
 * alarm and a check-alive service run from the first successful hand-off until disconnect or
 * shutdown.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.connection.ConnectionThread;
import com.fenrolix.android.driverapp.comm.listeners.ErrorListener;
import com.fenrolix.android.driverapp.comm.listeners.NetworkStatusListener;
import com.fenrolix.android.driverapp.comm.listeners.PacketProcessingListener;
import com.fenrolix.android.driverapp.comm.listeners.ServerDataListener;
import com.fenrolix.android.driverapp.comm.model.InputPacket;
import com.fenrolix.android.driverapp.comm.model.OutputPacket;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.comm.model.OutputResponse;
import com.fenrolix.android.driverapp.comm.notifications.ErrorNotification;
import com.fenrolix.android.driverapp.comm.notifications.ModelUpdateNotification;
import com.fenrolix.android.driverapp.comm.notifications.NetworkStatusChangedNotification;
import com.fenrolix.android.driverapp.comm.notifications.Notification;
import com.fenrolix.android.driverapp.model.AlwaysNewerAskChoice;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.AppInfoHelper;
import com.fenrolix.android.driverapp.util.ErrorProneResult;
import com.fenrolix.android.driverapp.util.ServiceHelper;
import com.fenrolix.android.driverapp.util.SystemNotificationHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceCommunicationHelper implements ServerDataListener, NetworkStatusListener, ErrorListener, PacketProcessingListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String LOG_TAG = "ServiceCommHelper";
	/**
	 * This caps the number of tracked packet ids; removeEldestEntry drops the oldest entry once
	 * the cap is passed. For example, the 21st pending put evicts the first id, so a later failure
	 * of that first packet raises no error notification.
	 */
	private static final int MAX_WAITED_REQUEST_COUNT = 20;
	private static final Object instanceMutex = new Object();
	private static ServiceCommunicationHelper instance = null;
	
	private final Context applicationContext;
	private final Handler mainThreadHandler;
	private final ConnectionThread connectionThread;
	private final InputPacketProcessingHelper inputPacketProcessingHelper = new InputPacketProcessingHelper();
	/**
	 * Maps a packet id to whether its failure should be reported. Insertion order makes eviction
	 * drop the oldest pending id. Every access synchronizes on the map itself, because callers and
	 * connection callbacks reach it from different threads.
	 */
	private final LinkedHashMap<Integer, Boolean> waitedPackets = new LinkedHashMap<Integer, Boolean>() {
        @Override
        protected boolean removeEldestEntry(final Map.Entry<Integer, Boolean> eldest) {
            return size() > MAX_WAITED_REQUEST_COUNT;
        }
    };
	/**
	 * These are the preference keys whose change makes onSharedPreferenceChanged rebuild the login
	 * parameters.
	 */
	private final Set<String> loginParamsAffectingPrefs; 
    
    /**
     * A non-null alarmManager means the watcher alarm is scheduled; startConnectivityWatcher sets
     * it and stopConnectivityWatcher clears it.
     */
    private volatile AlarmManager alarmManager;
    private volatile boolean isCheckAlive; 
    private volatile PendingIntent connectivityWatcherIntent;
	
	/**
	 * The interval of the check-alive alarm, in milliseconds (15 s).
	 */
	private static final long CHECK_ALIVE_PERIOD = 15000;
	
	/**
	 * Holding the application context keeps the singleton from retaining an Activity. This object
	 * is passed as all four listeners of the connection thread, and the thread is started right
	 * away.
	 */
	private ServiceCommunicationHelper(Context context) {
		applicationContext = context.getApplicationContext();
		mainThreadHandler = new Handler(applicationContext.getMainLooper());
		PreferenceManager.getDefaultSharedPreferences(applicationContext).registerOnSharedPreferenceChangeListener(this);
		connectionThread = new ConnectionThread(this, this, this, this);
		connectionThread.start();
		loginParamsAffectingPrefs = createLoginParamsAffectingPrefs();
	}

	private static Set<String> createLoginParamsAffectingPrefs() {
		Set<String> loginParamsAffectingPrefs = new HashSet<String>();
		loginParamsAffectingPrefs.add("SETTINGS_CONN_DEPLOYMENT");
		loginParamsAffectingPrefs.add("SETTINGS_CONN_DS_NAME");
		loginParamsAffectingPrefs.add("SETTINGS_CONN_LOGIN");
		loginParamsAffectingPrefs.add("SETTINGS_CONN_PASSWORD");
		loginParamsAffectingPrefs.add("SETTINGS_CONN_SERVER_PORT");
		loginParamsAffectingPrefs.add("SETTINGS_PREFS_USE_GPS_TAXIMETER");
		loginParamsAffectingPrefs.add("SETTINGS_PREFS_USE_GPS_FOR_SECTOR_ASSIGNING");
		loginParamsAffectingPrefs.add("SETTINGS_PREFS_USE_COMPLETED_ORDER_TO_FIELD_FOR_SECTOR_ASSIGNING");
		loginParamsAffectingPrefs.add("SETTINGS_FINANCIAL_PHONE_AUTHORIZED_TOKEN");
		return Collections.synchronizedSet(Collections.unmodifiableSet(loginParamsAffectingPrefs));
	}
	
	/**
	 * The first call creates the instance under instanceMutex; later calls return it and ignore
	 * their context argument.
	 */
	public static ServiceCommunicationHelper getInstance(Context context) {
		synchronized (instanceMutex) {
			if (instance == null)
				instance = new ServiceCommunicationHelper(context);
			return instance;
		}
	}
	
	/**
	 * отключение от сервера
	 */
	public void doDisconnect() {
		stopConnectivityWatcher();
		connectionThread.disconnect();
	}

	/**
	 * Same as doDisconnect, except that the connection thread is told to quit rather than
	 * disconnect.
	 */
	public void doShutdown() {
		stopConnectivityWatcher();
		connectionThread.quit();
	}

	/**
	 * The id is recorded before any check, so every failure path below can find its notification
	 * flag in packetSendingFailed. With no connected network, or with preferences that cannot
	 * yield login params, the packet is reported as failed and never reaches the thread.
	 */
	public void sendPacket(OutputPacket packet, boolean errorNotificationRequired) {
		synchronized (waitedPackets) {
			waitedPackets.put(packet.getId(), errorNotificationRequired);
		}
		if (!isNetworkAvailable()) {
			packetSendingFailed(packet.getId(), applicationContext.getString(R.string.error_network_unavailable), null);
		} else {
			// Login params are built here only while the thread has none; after that, preference
			// edits update them through onSharedPreferenceChanged.
			if (!connectionThread.isLoginParamsSet()) {
				ErrorProneResult<LoginParams> result = createLoginParams();
				if (!result.isSuccessfull()) {
					packetSendingFailed(packet.getId(), result.getErrorsAsString(), null);
					return;	
				}
				connectionThread.setLoginParams(result.getResult());
			}
			
			connectionThread.sendPacket(packet);
			// This has no effect when the watcher is already running.
			startConnectivityWatcher();
		}
	}	

	/**
	 * Preferences are read on each call, so the result reflects current settings; the caller
	 * checks isSuccessfull before using it.
	 */
	private ErrorProneResult<LoginParams> createLoginParams() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		return LoginParams.create(applicationContext, settings); 
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// If the rebuild fails, the thread keeps its previous login params.
		if (loginParamsAffectingPrefs.contains(key)) {
			ErrorProneResult<LoginParams> result = createLoginParams();
			if (result.isSuccessfull()) {
				connectionThread.setLoginParams(result.getResult());
			}
		}
		
		// Only while the driver is online is a change to one of these three keys pushed as an
		// "updatePrefs" request, with no error notification on failure.
		if (Model.getInstance().getDriver().isOnline()) {
			if (key.equals("SETTINGS_PREFS_USE_GPS_TAXIMETER")) {
				OutputRequest packet = new OutputRequest("updatePrefs");
				// The flag travels as its string form, e.g. "true".
				Boolean useGpsTaximeter = sharedPreferences.getBoolean("SETTINGS_PREFS_USE_GPS_TAXIMETER", false);
				packet.getParams().setUseGpsTaximeter(useGpsTaximeter.toString());
				sendPacket(packet, false);

			} else if (key.equals("SETTINGS_PREFS_USE_GPS_FOR_SECTOR_ASSIGNING")) {
				OutputRequest packet = new OutputRequest("updatePrefs");
				// An unset key sends the name of NEVER.
				String useGpsForSectorAssigning = sharedPreferences.getString("SETTINGS_PREFS_USE_GPS_FOR_SECTOR_ASSIGNING", AlwaysNewerAskChoice.NEVER.name());
				packet.getParams().setUseGpsForSectorAssigning(useGpsForSectorAssigning);
				sendPacket(packet, false);
				
			} else if (key.equals("SETTINGS_PREFS_USE_COMPLETED_ORDER_TO_FIELD_FOR_SECTOR_ASSIGNING")) {
				OutputRequest packet = new OutputRequest("updatePrefs");
				String useOrderToFieldForSectorAssigning = sharedPreferences.getString("SETTINGS_PREFS_USE_COMPLETED_ORDER_TO_FIELD_FOR_SECTOR_ASSIGNING", AlwaysNewerAskChoice.NEVER.name());
				packet.getParams().setUseOrderToFieldForSectorAssigning(useOrderToFieldForSectorAssigning);
				sendPacket(packet, false);
				
			}	 
		}
	}

	
	@Override
	public void onNetworkStatusChanged(int oldNetworkStatus, int newNetworkStatus) {
		// Status changes that arrive before the Model exists are dropped, not queued.
		if (!Model.isInitialized())
			return;
		
		Model model = Model.getInstance();
		model.setCurrentNetworkStatus(newNetworkStatus);

		Notification notification = new NetworkStatusChangedNotification(oldNetworkStatus, newNetworkStatus);
		sendNotification(notification);
	}

	public void showFenrolixMap() {
		sendNotification(new ModelUpdateNotification(ModelUpdateNotification.UPDATE_TYPE_SHOW_FENROLIX_MAP, Notification.UNDEF_ID));
	}
	
	
	/**
	 * Returns true only for an active network in state CONNECTED; a network that is still
	 * CONNECTING counts as unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null)
			return false;
		return info.getState() == NetworkInfo.State.CONNECTED;
	}
	
	/**
	 * Parsing runs on the calling thread, while updateModel is posted to the main thread. The
	 * notifications in processingResult are broadcast at once, so they can reach receivers before
	 * the posted model updates have been applied.
	 */
	@Override
	public void serverDataReceived(final InputPacket inputPacket) {
		InputPacketProcessingHelper.ProcessingResult processingResult = inputPacketProcessingHelper.processInputPacket(inputPacket);
		final List modelUpdates = Collections.synchronizedList(processingResult.getModelUpdates());
		// requestId is the packet's own id when getRequestId() is null, and null otherwise; a
		// non-null value leads to an OutputResponse carrying that id.
		final Integer requestId = inputPacket.getRequestId() == null ? inputPacket.getId() : null;
		
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!Model.isInitialized())
					return;
				
				Model model = Model.getInstance();
				List<Notification> modelChangeNotifications = inputPacketProcessingHelper.updateModel(modelUpdates, model);
	            // If the update left the driver logged out, the connection is dropped first, and
	            // the response below is then skipped because isLoggedIn is false.
	            if (!model.getDriver().isLoggedIn()) { 
	            	doDisconnect();
	            }
	            
	            for (Notification notification : modelChangeNotifications) {
		        	sendNotification(notification);
		        }
	            
	            if (requestId != null && model.getDriver().isLoggedIn()) {
	            	OutputResponse outputResponse = new OutputResponse(requestId);
	            	sendPacket(outputResponse, false);
	            }
			}
		});
		
        for (Notification notification : processingResult.getNotifications()) {
        	sendNotification(notification);
        }
	}
	
	/**
	 * Notifications go out as an ordered broadcast limited to the app's own package, so this app's
	 * receivers get them one at a time in priority order.
	 */
	private void sendNotification(Notification notification) {
		Intent broadcastIntent = new Intent("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION");
    	broadcastIntent.setPackage(AppInfoHelper.getInstance().getAppPackageName());
    	broadcastIntent.putExtra("notification", notification);
    	applicationContext.sendOrderedBroadcast(broadcastIntent, null);
	}
	
	/**
	 * Packet id 0 is what onError passes for errors that belong to no packet.
	 */
	private void sendError(String errorMessage, Exception e, int packetId) {
		Notification notification = new ErrorNotification(errorMessage, packetId);
		sendNotification(notification);
	}
	
	@Override
	public void onPacketSendingSuccess(int packetId) {
		// Removing the id keeps the map to packets that are still pending.
		synchronized (waitedPackets) {
			Boolean errorNotificationRequired = waitedPackets.remove(packetId);
		}
	}
	
	@Override
	public void onPacketSendingFailed(int packetId, int errorMessageId, Exception e) {
		packetSendingFailed(packetId, applicationContext.getString(errorMessageId), e);
	}
	
	/**
	 * Removing the id makes a repeated failure report for the same id find null and stay silent.
	 * Ids that were evicted or sent with false also produce no notification.
	 */
	private void packetSendingFailed(int packetId, String errorMessage, Exception e) {
		Boolean errorNotificationRequired;
		synchronized (waitedPackets) {
			errorNotificationRequired = waitedPackets.remove(packetId);
		}
		if (errorNotificationRequired != null && errorNotificationRequired)
			sendError(errorMessage, e, packetId);
	}

	@Override
	public void onError(String errorMessage, Exception e) {
		sendError(errorMessage, e, 0);
	}
	
	/**
	 * Starts the check-alive service, then schedules a PendingIntent to CommunicationService with
	 * the extra checkAlive=true. The alarm first fires at the current time and repeats every
	 * CHECK_ALIVE_PERIOD; RTC_WAKEUP lets it wake the device.
	 */
	private void startConnectivityWatcher() {
		if (alarmManager != null) {
			return;
		}
		
		Intent checkAliveServiceIntent = new Intent(applicationContext, CheckAliveService.class);
		checkAliveServiceIntent.setAction("com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_START");
		ServiceHelper.startService(applicationContext, checkAliveServiceIntent);

		Intent checkAliveIntent = new Intent(applicationContext, CommunicationService.class);
		checkAliveIntent.putExtra("checkAlive", true);
		connectivityWatcherIntent = PendingIntent.getService(applicationContext, 100, checkAliveIntent, SystemNotificationHelper.getInstance().getImmutablePendingIntentFlags(0));

		alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);      
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), CHECK_ALIVE_PERIOD, connectivityWatcherIntent);
	}
	
	/**
	 * Cancels the same PendingIntent that was scheduled and clears both fields so the next start
	 * schedules again, then sends CheckAliveService its stop action. Does nothing if the watcher
	 * is not running.
	 */
	private void stopConnectivityWatcher() {
		if (alarmManager != null) {
			alarmManager.cancel(connectivityWatcherIntent);
			alarmManager = null;
			connectivityWatcherIntent = null;
			
			Intent checkAliveServiceIntent = new Intent(applicationContext, CheckAliveService.class);
			checkAliveServiceIntent.setAction("com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_STOP");
			ServiceHelper.startService(applicationContext, checkAliveServiceIntent);
		}
	}


	/**
	 * A getStatus request is sent only while the connection thread reports NETWORK_STATUS_UNKNOWN;
	 * failures stay silent.
	 */
	public void checkConnectionAlive() {
		if (connectionThread.getNetworkStatus() == NetworkStatusListener.NETWORK_STATUS_UNKNOWN) {
			OutputRequest outputPacket = new OutputRequest("getStatus");
			sendPacket(outputPacket, false);
		}
	}

	
}
