/*
 * Base for preference screens shown as modal fragments. It forwards options-menu and lifecycle
 * callbacks to a ModalFragmentHelper built around this fragment, which subclasses reach through
 * getFragmentHelper.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.os.Bundle;
import android.support.v7.preference.XpPreferenceFragment;
import android.view.Menu;
import android.view.MenuItem;

public abstract class PreferenceModalFragment extends XpPreferenceFragment {
    @SuppressWarnings("unused")
    public static final String LOG_TAG = "PreferenceModalFragment";

    private final ModalFragmentHelper fragmentHelper = new ModalFragmentHelper(this);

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
        // Menu selection is left entirely to the helper; super is not called, so the helper's
        // result is returned as is.
        return fragmentHelper.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentHelper.onDetach();
    }

    @Override
    public void onDestroy() {
        // The helper is torn down before super.onDestroy, while in onDetach it runs after super.
        fragmentHelper.onDestroy();
        super.onDestroy();
    }

    public String getTitle() {
        // No title by default; subclasses override this to supply one.
        return null;
    }

    protected ModalFragmentHelper getFragmentHelper() {
        return fragmentHelper;
    }
}
