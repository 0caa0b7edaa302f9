/*
 * Callback with a single method for handling a back press.
 */
package com.fenrolix.android.driverapp.activities.fragments;

public interface BackPressedListener {
	void onBackPressed();
}
