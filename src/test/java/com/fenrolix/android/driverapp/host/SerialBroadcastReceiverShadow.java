package com.fenrolix.android.driverapp.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Host part: Android delivers a process's ordered broadcasts one after another. Robolectric hands
 * a receiver the result of the next ordered broadcast before it has run the previous one, so two
 * broadcasts sent in a row would share one result (and fail with "Broadcast already finished").
 * This keeps each receiver's pending results in the order they were given, one per delivery.
 */
@Implements(BroadcastReceiver.class)
public class SerialBroadcastReceiverShadow extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver realReceiver;

    private final Deque<BroadcastReceiver.PendingResult> pendingResults = new ArrayDeque<>();

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        if (result != null) {
            pendingResults.add(result);
        }
        ReflectionHelpers.setField(realReceiver, "mPendingResult", pendingResults.peek());
    }

    /** The result being delivered; none once the receiver took it with goAsync (it finishes it itself). */
    @Implementation
    protected BroadcastReceiver.PendingResult getPendingResult() {
        return ReflectionHelpers.getField(realReceiver, "mPendingResult");
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        ReflectionHelpers.setField(realReceiver, "mPendingResult", pendingResults.peek());
        super.onReceive(context, intent, abort);
        pendingResults.poll();
        ReflectionHelpers.setField(realReceiver, "mPendingResult", pendingResults.peek());
    }
}
