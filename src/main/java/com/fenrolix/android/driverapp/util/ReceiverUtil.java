package com.fenrolix.android.driverapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class ReceiverUtil {

    /**
     * Registers a receiver for the app's own broadcasts (sent with the app's package) and system
     * broadcasts. From Android 13 on a receiver registered at run time must say whether other apps
     * may reach it: these are not exported.
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
