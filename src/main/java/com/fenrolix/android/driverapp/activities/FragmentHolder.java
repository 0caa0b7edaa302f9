/*
 * Contract for a fragment's host: open other fragments modally, with or without arguments, reach
 * its fragment manager and context, post work to the UI thread, and be told when a fragment
 * detaches.
 */
package com.fenrolix.android.driverapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface FragmentHolder {
	void showModalFragment(Class<? extends Fragment> fragmentClass, Bundle bundle);
	
	void showModalFragment(Class<? extends Fragment> fragmentClass);
	
	FragmentManager getSupportFragmentManager();
	
	Context getContext();
	
	void runOnUiThread(Runnable runnable);
	
	void onFragmentDetached(Fragment fragment);
}
