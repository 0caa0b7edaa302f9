package com.fenrolix.android.driverapp.comm.communication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;

/**
 * Started service that takes the app's server intents (requests, disconnect and shutdown from
 * ActivityCommunicationHelper, and the check-alive alarm of ServiceCommunicationHelper) and hands
 * each to ServiceCommunicationHelper, which owns the connection.
 */
public class CommunicationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }

        ServiceCommunicationHelper helper = ServiceCommunicationHelper.getInstance(getApplicationContext());
        if (intent.getBooleanExtra("checkAlive", false)) {
            helper.checkConnectionAlive();
        } else if ("com.fenrolix.android.driverapp.ACTION_SERVER_REQUEST".equals(intent.getAction())) {
            // Large packets come by id only; their body waits in ActivityCommunicationHelper.
            OutputRequest request = intent.hasExtra("request")
                    ? (OutputRequest) intent.getParcelableExtra("request")
                    : ActivityCommunicationHelper.getAndRemoveLargeRequest(intent.getIntExtra("requestId", 0));
            if (request != null) {
                // A foreground request's failure is reported to the screen that waits for it.
                helper.sendPacket(request, intent.getBooleanExtra("foreground", false));
            }
        } else if ("com.fenrolix.android.driverapp.ACTION_SERVER_DISCONNECT".equals(intent.getAction())) {
            helper.doDisconnect();
        } else if ("com.fenrolix.android.driverapp.ACTION_COMMUNICATION_SHUTDOWN".equals(intent.getAction())) {
            helper.doShutdown();
            stopSelf();
        }
        return START_NOT_STICKY;
    }
}
