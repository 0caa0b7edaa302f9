/*
 * Posts notifications through the system NotificationManager. On API level O and later it first
 * makes sure the app's single default channel exists and that the builder targets it. It also adds
 * the immutable or mutable PendingIntent flag only on platform levels that define it. The instance
 * is process-wide: getInstance creates it on demand, and init creates it but refuses to run once
 * one exists.
 */
package com.fenrolix.android.driverapp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.fenrolix.android.driverapp.R;

public class SystemNotificationHelper {
    private static final String LOG_TAG = "SystemNotificationHelper";
    public static final String CHANNEL_ID_DEFAULT = "default";

    private static SystemNotificationHelper instance;

    private SystemNotificationHelper() {
        // Private constructor
    }

    public static SystemNotificationHelper getInstance() {
        if (instance == null) {
            instance = new SystemNotificationHelper();
        }
        return instance;
    }

    /**
     * Throws IllegalStateException once an instance exists, including one created earlier by
     * getInstance, so init must come before any getInstance call.
     */
    public static void init() {
        if (isInitialized()) {
            throw new IllegalStateException("SystemNotificationHelper already initialized");
        }

        instance = new SystemNotificationHelper();
    }

    public static boolean isInitialized() {
        return (instance != null);
    }

    public void notify(Integer notificationId, NotificationCompat.Builder builder, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the service is unavailable, the notification is dropped without any error.
        if (manager != null) {
            // The channel id must be set before build, because the built Notification takes its
            // channel from the builder at that moment.
            addChannel(manager, builder, context);
            Notification notification = builder.build();
            manager.notify(notificationId, notification);
        }
    }

    public void addChannel(NotificationManager manager, NotificationCompat.Builder builder, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultNotificationChannel(manager, context);
            String channelId = CHANNEL_ID_DEFAULT;
            builder.setChannelId(channelId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createDefaultNotificationChannel(NotificationManager manager, Context context) {
        String channelId = CHANNEL_ID_DEFAULT;
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        // The channel is created only when missing, so later changes to its name, importance or
        // light colour here never reach a channel that already exists on the device.
        if (channel == null) {
            CharSequence name = context.getString(R.string.notification_channel_name_default);
            String description = context.getString(R.string.notification_channel_description_default);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(context.getResources().getColor(R.color.green_a700, null));
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * FLAG_IMMUTABLE exists from API 23. On those levels FLAG_UPDATE_CURRENT becomes
     * FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; on earlier levels the flags pass through unchanged.
     */
    public int getImmutablePendingIntentFlags(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public int getMutablePendingIntentFlags(int flags) {
        // FLAG_MUTABLE exists only from API 31, and earlier levels treat a PendingIntent as
        // mutable without it, so the input is returned as given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return flags |= PendingIntent.FLAG_MUTABLE;
        }
        return flags;
    }
}
