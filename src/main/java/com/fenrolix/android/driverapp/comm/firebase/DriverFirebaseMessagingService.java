/*
 * Turns each incoming push message that has a notification payload into a system notification that
 * opens MainActivity when tapped. onMessageReceived hands the payload to sendNotification.
 * sendNotification takes a new id from an atomic counter, builds the notification with the
 * payload's title and body, attaches a PendingIntent and passes both to SystemNotificationHelper.
 * A new registration token is forwarded to sendRegistrationToServer.
 */
package com.fenrolix.android.driverapp.comm.firebase;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.util.SystemNotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class DriverFirebaseMessagingService extends FirebaseMessagingService {

    private static final String LOG_TAG = "FirebaseMsgService";

    private static final int PENDING_INTENT_DEFAULT = 100;

    /**
     * Starts at 1000 and is incremented before use, so the first id issued is 1001 and the next is
     * 1002.
     */
    private final AtomicInteger nextNonGroupingNotificationId = new AtomicInteger(1000);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        message.getData().size();

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages have no notification payload and produce no notification.
        if (message.getNotification() != null) {
            sendNotification(notification);
        }

    }

    /**
     * Show notification.
     *
     * @param notification notification.
     */
    private void sendNotification(RemoteMessage.Notification notification) {
        int notificationId = getNextNonGroupingNotificationId();

        Intent intent = new Intent(this, MainActivity.class);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // setDefaults(-1) is NotificationCompat's DEFAULT_ALL, which turns on default sound,
        // vibration and lights; auto-cancel removes the notification once it is tapped.
        notificationBuilder
                .setSmallIcon(R.drawable.ic_default_notification)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setColor(getResources().getColor(R.color.accent_alt))
                .setDefaults(-1);

        // Default notification.
        notificationBuilder
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody());

        // Every notification uses request code 100 and an equal intent, so with
        // FLAG_UPDATE_CURRENT they all resolve to one PendingIntent, which is updated rather than
        // duplicated.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                PENDING_INTENT_DEFAULT,
                intent,
                SystemNotificationHelper.getInstance().getImmutablePendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );

        notificationBuilder.setContentIntent(pendingIntent);

        SystemNotificationHelper.getInstance().notify(
                notificationId,
                notificationBuilder,
                this
        );
    }

    /**
     * incrementAndGet is atomic, so concurrent callers each receive a distinct id.
     */
    private synchronized int getNextNonGroupingNotificationId() {
        return nextNonGroupingNotificationId.incrementAndGet();
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

}
