/*
 * Asks the communication service to disconnect, then clears the shared Model instance, in that
 * order.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;

import com.fenrolix.android.driverapp.model.Model;

public class AppControlHelper {

    public static void prepareShutdown(Context context) {
        ActivityCommunicationHelper.doDisconnect(context);
        Model.clearInstance();
    }

}
