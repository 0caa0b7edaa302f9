package com.fenrolix.android.driverapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: what Android itself would do while the app runs.
 * It runs each started service intent on one instance per service class, fires due alarms, and
 * idles the main looper in step with real time, so the app's own threads and the main thread
 * work together as on a device.
 */
public final class Host {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<PendingIntent, Long> alarmsFired = new HashMap<>();
    private int startId;

    /** Creates the manifest's content providers (Firebase's init provider among them), as Android does at start. */
    public Host() {
        // the device's clock shows the real time
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // the device's sounds (ringtones, notification sounds) can be opened and played, one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The device plays the app's raw sounds: Robolectric's media player is told of each one.
        try {
            for (java.lang.reflect.Field sound : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
                Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + sound.getInt(null));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device's Settings app opens its location settings.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.Settings$LocationSettingsActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), settings);
    }

    /** Grants the manifest's permissions, as the device (normal ones) and its user (runtime ones) would. */
    public Host grantPermissions() {
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** One step: started services, due alarms, then the main looper for the time that passed. */
    public void step(long millis) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            runService(intent);
        }
        fireDueAlarms();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the host for the given time. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            step(100);
        }
    }

    /** Runs the host until the condition holds, at most the given time; tells whether it held. */
    public boolean runUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t < maxMillis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step(100);
        }
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        try {
            if (controller == null) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                services.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        reportRunningServices();
    }

    /** What ActivityManager.getRunningServices tells the app of its own services. */
    private void reportRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> controller : services.values()) {
            ShadowService shadow = shadowOf(controller.get());
            if (!shadow.isStoppedBySelf()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, controller.get().getClass());
                info.started = true;
                info.foreground = shadow.getLastForegroundNotificationId() != 0 && !shadow.isForegroundStopped();
                running.add(info);
            }
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            if (operation == null) {
                continue;
            }
            Long last = alarmsFired.get(operation);
            long due = last == null ? alarm.getTriggerAtMs() : last + alarm.getIntervalMs();
            if (due <= now && (last == null || alarm.getIntervalMs() > 0)) {
                alarmsFired.put(operation, now);
                try {
                    operation.send();
                } catch (PendingIntent.CanceledException e) {
                    alarmsFired.remove(operation);
                }
            }
        }
    }

    // ---- the device around the app: Home, tapped notifications, location, Firebase pushes ----

    /** The driver leaves the app (Home): the activity is paused, its state saved, and it is stopped. */
    public static void toBackground(Activity activity) {
        controller(activity).pause().saveInstanceState(new Bundle()).stop();
    }

    /**
     * Activity starts for the app's running singleTop activity (a tapped notification, a receiver's
     * startActivity) reach it as Android delivers them: it comes to the front and gets onNewIntent.
     */
    public void deliverStartedActivities(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getClass().getName())) {
                ActivityController<?> controller = controller(activity);
                if (ReflectionHelpers.<Boolean>getField(activity, "mStopped")) {
                    controller.restart();
                } else if (ReflectionHelpers.<Boolean>getField(activity, "mResumed")) {
                    controller.pause();
                }
                controller.newIntent(intent).resume();
            }
        }
        step(100);
    }

    /** The driver taps the posted system notification with this id: the system UI sends its content intent. */
    public void tapNotification(int id, Activity activity) throws PendingIntent.CanceledException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager).getNotification(id);
        if ((notification.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(id);
        }
        notification.contentIntent.send();
        step(100);
        deliverStartedActivities(activity);
    }

    /** The posted system notifications, one a line: id, title, text. */
    public String systemNotifications() {
        StringBuilder out = new StringBuilder();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            Bundle extras = n.getNotification().extras;
            out.append(n.getId()).append(": ").append(extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append(" | ").append(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    /** A fix from the device's location provider (gps or network) reaches the app's listeners. */
    public static void location(String provider, double lat, double lng, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) ApplicationProvider.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(provider, fix);
        shadowOf(manager).simulateLocation(fix);
    }

    /** The driver switches the device's location services on or off in its settings; Android tells the apps. */
    public static void locationServices(boolean on) {
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * A Firebase message with a notification arrives: Play services hands its intent to the app's Firebase
     * receiver (high priority, so the receiver starts the app's messaging service).
     */
    public void firebasePush(String title, String body) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "dispatch").putExtra("gcm.n.e", "1")
                .putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body));
    }

    private static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The texts of the visible views below the given one, one a line, indented by depth. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, "", out);
        return out.toString();
    }

    private static void collectTexts(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), indent + " ", out);
            }
        }
    }
}
