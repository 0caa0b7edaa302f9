/*
 * Receives a broadcast, ignores its action and extras, and hands the context to
 * LocationService.checkProviders, which does all the work on each delivery.
 */
package com.fenrolix.android.driverapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrolix.android.driverapp.geo.LocationService;

public class LocationProviderChangedBroadcastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "LocationProviderChangedReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LocationService.checkProviders(context);
	}
}
