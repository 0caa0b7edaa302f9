/*
 * Contract the hosting activity fulfils: fragments use it to open modal fragments with optional
 * arguments and callback listener, reach the drawer, UI thread, context and fragment manager, and
 * report a detach. FragmentShowingType is stored in arguments under the FragmentArg.SHOWING_TYPE
 * name; BaseFragment shows the back button for MODAL and MODAL_SOFT.
 */
package com.fenrolix.android.driverapp.activities.fragments.common;

import android.content.Context;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FragmentHolder {

    void showModalFragment(@NotNull Class<? extends Fragment> fragmentClass);

    void showModalFragment(@NotNull Class<? extends Fragment> fragmentClass, @Nullable Bundle args);

    void showModalFragment(@NotNull Class<? extends Fragment> fragmentClass, @Nullable Bundle args, @Nullable CallbackActionListener callbackActionListener);

    DrawerLayout getDrawerLayout();

    void runOnUiThread(@NotNull Runnable action);

    Context getContext();

    FragmentManager getSupportFragmentManager();

    /**
     * Called from ModalFragmentHelper.onDetach.
     */
    void onFragmentDetached(@NotNull Fragment fragment);

    enum FragmentShowingType {
        ROOT, NORMAL, MODAL, MODAL_SOFT;
    }

    enum FragmentArg {
        SHOWING_TYPE
    }

}
