package com.fenrolix.android.driverapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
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
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants the runtime permissions as the device's user would. */
    public Host grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
