/*
 * Runs as a started Android service that keeps the app in the foreground with an ongoing
 * notification showing a connected or reconnecting text. While it is in the foreground, it holds
 * two broadcast receivers: one for the app's notification actions and one for location provider
 * changes. onCreate builds the filters and receivers. A START intent initializes Model if needed,
 * moves the service to the foreground and registers both receivers. A STOP intent leaves the
 * foreground, unregisters the receivers and stops the service. The receiversRegistered flag is
 * shared by stopService and onDestroy, so the receivers are unregistered at most once.
 */
package com.fenrolix.android.driverapp.comm.communication;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.receivers.LocationProviderChangedBroadcastReceiver;
import com.fenrolix.android.driverapp.receivers.NotificationBroadcastReceiver;
import com.fenrolix.android.driverapp.util.ReceiverUtil;
import com.fenrolix.android.driverapp.util.ServiceHelper;
import com.fenrolix.android.driverapp.util.SystemNotificationHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckAliveService extends Service {

    private static final String LOG_TAG = CheckAliveService.class.getSimpleName();

    /**
     * Set to true after both receivers are registered. stopService and onDestroy both use
     * getAndSet(false), so only the first of them unregisters; unregistering a receiver that is
     * not registered makes Android throw IllegalArgumentException.
     */
    private final AtomicBoolean receiversRegistered = new AtomicBoolean();

    private BroadcastReceiver notificationBroadcastReceiver;
    private IntentFilter notificationIntentFilter;

    private BroadcastReceiver locationBroadcastReceiver;
    private IntentFilter locationIntentFilter;

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is refused, so the service is driven only through start intents handled in
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initBroadcastReceivers();
    }

    private void initBroadcastReceivers() {
        // Makes the setup idempotent. Both filters and both receivers are created together, so a
        // non-null notification filter implies the location filter and receiver exist too.
        if (notificationIntentFilter == null) {
            notificationIntentFilter = new IntentFilter();
            notificationIntentFilter.addAction("com.fenrolix.android.driverapp.ACTION_BROADCAST_NOTIFICATION");
            notificationIntentFilter.addAction("com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_CLICKED");
            notificationIntentFilter.addAction("com.fenrolix.android.driverapp.ACTION_SYSTEM_NOTIFICATION_DELETED");
            notificationIntentFilter.setPriority(0);
            notificationBroadcastReceiver = new NotificationBroadcastReceiver();

            // Matches the system broadcast sent when location providers are enabled or disabled.
            locationIntentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            locationIntentFilter.setPriority(0);
            locationBroadcastReceiver = new LocationProviderChangedBroadcastReceiver();
        }
    }

    @Override
    public void onDestroy() {
        // Skips unregistering when stopService has already done it or the service never went to
        // the foreground.
        if (receiversRegistered.getAndSet(false)) {
            unregisterReceiver(notificationBroadcastReceiver);
            unregisterReceiver(locationBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Because of START_STICKY, the system can recreate a killed service and call this with a
        // null intent. That branch only reposts the notification with the reconnecting text; it
        // neither calls startForeground nor registers receivers.
        if(intent == null) {
            updateCheckAliveServiceNotification(true,getApplicationContext());
        } else {
            final String action = intent.getAction();
            if("com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_START".equals(action)) {
                // Initializes Model only once, with this service as context, so repeated START
                // intents do not reinitialize it.
                if (!Model.isInitialized()) {
                    Model.init(this);
                }
                startForegroundService();
                // startForegroundService posts the connected text only on its first pass. When the
                // service is already in the foreground, this call is what refreshes the
                // notification to the connected text.
                updateCheckAliveServiceNotification(false, getApplicationContext());
            } else if ("com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_STOP".equals(action)) {
                stopService();
            }
        }

        // Asks the system to recreate the service after it is killed, which leads to the
        // null-intent branch above.
        return START_STICKY;
    }

    private NotificationCompat.Builder prepareForegroundNotification(final boolean isWaitingForConnection, final Context context) {
        final Intent notifyIntent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity in a fresh task, clearing any activities
        // already in that task.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Uses a fixed request code with FLAG_UPDATE_CURRENT, so every call reuses the same
        // PendingIntent and updates it instead of creating another. The helper turns that flag
        // into the final flag set.
        final PendingIntent notifyPendingIntent = PendingIntent.getActivity(
                context, NotificationBroadcastReceiver.CHECK_ALIVE_PENDING_INTENT_REQUEST_CODE,
                notifyIntent, SystemNotificationHelper.getInstance().getImmutablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        final String text;
        if (isWaitingForConnection) {
            text = getText(R.string.notif_check_alive_reconnecting).toString();
        } else {
            text = getText(R.string.notif_check_alive_connected).toString();
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(getString(R.string.app_title))
                .setContentText(text)
                .setContentIntent(notifyPendingIntent)
                .setSmallIcon(R.drawable.ic_stat_generic_notif)
                .setOngoing(true);

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Service.NOTIFICATION_SERVICE);
        // Attaches a notification channel only when the NotificationManager is available;
        // otherwise the builder is returned without one.
        if (notificationManager != null) {
            SystemNotificationHelper.getInstance().addChannel(notificationManager, builder, context);
        }
        return builder;
    }

    private void updateCheckAliveServiceNotification(final boolean isWaitingForConnection,
                                                     final Context context) {
        final NotificationCompat.Builder notificationBuilder = prepareForegroundNotification(isWaitingForConnection, context);
        // Passes the same constant that startForeground uses as the notification id, so the helper
        // reposts under that id.
        SystemNotificationHelper.getInstance().notify(NotificationBroadcastReceiver.NOTIF_GROUP_CHECK_ALIVE_SERVICE,
                notificationBuilder, context);
    }

    private void startForegroundService() {
        // Guards against a second START registering the receivers twice; both registrations happen
        // only on the first promotion to the foreground.
        if (!ServiceHelper.isServiceRunningForeground(CheckAliveService.class, this)) {
            startForeground(NotificationBroadcastReceiver.NOTIF_GROUP_CHECK_ALIVE_SERVICE,
                    prepareForegroundNotification(false, this).build());

            ReceiverUtil.registerReceiver(notificationBroadcastReceiver,
                    notificationIntentFilter, this);
            ReceiverUtil.registerReceiver(locationBroadcastReceiver,
                    locationIntentFilter, this);
            // Set only after both registrations, so the unregister paths see true only when both
            // receivers are registered.
            receiversRegistered.set(true);
        }
    }

    private void stopService() {
        // Passing true also removes the foreground notification.
        stopForeground(true);
        // receivers are only registered once the service went foreground
        if (receiversRegistered.getAndSet(false)) {
            unregisterReceiver(notificationBroadcastReceiver);
            unregisterReceiver(locationBroadcastReceiver);
        }
        // stopSelf leads to onDestroy, where the flag is already false, so the receivers are not
        // unregistered a second time.
        stopSelf();
    }

}
