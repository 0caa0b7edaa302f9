package com.fenrolix.android.driverapp.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenrolix.android.driverapp.comm.communication.CheckAliveService;

import java.util.List;

public class ServiceHelper {

    /**
     * The one start that makes a service go foreground: CheckAliveService calls startForeground for
     * it.
     */
    private static final String CHECK_ALIVE_SERVICE_START_ACTION =
            "com.fenrolix.android.driverapp.ACTION_CHECK_ALIVE_SERIVCE_START";

    /**
     * Sends the intent to its service. From Android 8 on, a start after which the service goes
     * foreground is made with startForegroundService, so it is allowed while the app is in the
     * background; all other intents go with startService.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isForegroundServiceStart(intent)) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Whether the app's service of the class runs as a foreground service.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunningForeground(Class<?> serviceClass, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        // getRunningServices still lists the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service != null
                    && serviceClass.getName().equals(service.service.getClassName())
                    && context.getPackageName().equals(service.service.getPackageName())) {
                return service.foreground;
            }
        }
        return false;
    }

    private static boolean isForegroundServiceStart(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null
                && CheckAliveService.class.getName().equals(component.getClassName())
                && CHECK_ALIVE_SERVICE_START_ACTION.equals(intent.getAction());
    }
}
