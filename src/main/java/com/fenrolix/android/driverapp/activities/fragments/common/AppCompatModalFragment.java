/*
 * Base for modal screens; it forwards menu and lifecycle callbacks to a ModalFragmentHelper built
 * around this fragment. It also holds an optional CallbackActionListener and returns an empty one
 * when none was set, so callers can fire actions without a null check.
 */
package com.fenrolix.android.driverapp.activities.fragments.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenrolix.android.driverapp.activities.fragments.ModalFragmentHelper;

import org.jetbrains.annotations.NotNull;

public abstract class AppCompatModalFragment extends Fragment {

    public static final String LOG_TAG = "AppCompatModalFragment";

    private final ModalFragmentHelper fragmentHelper = new ModalFragmentHelper(this);
    private CallbackActionListener callbackActionListener;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        fragmentHelper.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentHelper.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does not call super; the helper decides the result, and it returns true for every item.
        return fragmentHelper.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentHelper.onDetach();
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the superclass destroy runs.
        fragmentHelper.onDestroy();
        super.onDestroy();
    }

    protected ModalFragmentHelper getFragmentHelper() {
        return fragmentHelper;
    }

    public void finishFragment() {
        getFragmentHelper().finishFragment();
    }

    /**
     * No title by default; subclasses override this to supply one.
     */
    public String getTitle() {
        return null;
    }

    public void setCallbackActionListener(CallbackActionListener callbackActionListener) {
        this.callbackActionListener = callbackActionListener;
    }

    @NotNull
    protected CallbackActionListener getCallbackActionListener() {
        // The fallback is a new listener with no actions, so onAction on it does nothing; it is
        // not stored, so actions added to it are lost.
        return callbackActionListener == null ? new CallbackActionListener() : callbackActionListener;
    }

}
