/*
 * Shows a static splash layout without an action bar. Each time the fragment starts, it records in
 * the shared Model that the splash has been shown.
 */
package com.fenrolix.android.driverapp.activities.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.BaseFragment;
import com.fenrolix.android.driverapp.model.Model;

public class SplashFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set only when Model reports it is initialized, so getInstance is reached
        // only in that case; otherwise the start records nothing.
        if (Model.isInitialized()) {
            Model.getInstance().setSplashShown(true);
        }
    }

    @Override
    protected boolean isActionBarPresent() {
        return false;
    }
}
