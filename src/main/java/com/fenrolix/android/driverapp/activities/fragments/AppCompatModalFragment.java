/*
 * Base class for modal fragments. Each instance owns one ModalFragmentHelper and forwards to it
 * the menu preparation, menu item selection, activity-created, detach and destroy callbacks.
 * Subclasses reach the helper through getFragmentHelper and override getTitle, which returns null
 * here.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

public abstract class AppCompatModalFragment extends Fragment {
	public static final String LOG_TAG = "AppCompatModalFragment";
	
	private final ModalFragmentHelper fragmentHelper = new ModalFragmentHelper(this);
	
	protected ModalFragmentHelper getFragmentHelper() {
		return fragmentHelper;
	}
	
	public String getTitle() {
		return null;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		fragmentHelper.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentHelper.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The helper alone decides whether the menu item was handled; the superclass is not
		// consulted.
		return fragmentHelper.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		fragmentHelper.onDetach();
	}
	
	@Override
	public void onDestroy() {
		// Helper cleanup runs before super.onDestroy, whereas onDetach forwards only after super.
		fragmentHelper.onDestroy();
		super.onDestroy();
	}
}
