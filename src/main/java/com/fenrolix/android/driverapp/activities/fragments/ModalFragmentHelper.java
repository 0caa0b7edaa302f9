/*
 * Holds the behaviour shared by modal fragments, which forward their menu and lifecycle callbacks
 * here. It hides the app's menu groups, treats the home button as a back-stack pop, owns an RxJava
 * CompositeDisposable that is disposed on destroy, and keeps at most one progress dialog. On
 * detach it dismisses that dialog and tells the activity, if it is a FragmentHolder, that the
 * fragment has left.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.dialogfragments.ProgressDialogFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.util.DialogHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public class ModalFragmentHelper {

    public static final String LOG_TAG = "ModalFragmentHelper";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Weak reference so the helper does not keep the fragment alive; once the fragment is
     * collected, the methods that check it do nothing.
     */
    private final WeakReference<Fragment> fragmentRef;
    private ProgressDialogFragment progressDialog;

    public ModalFragmentHelper(@NonNull Fragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Only visibility changes, so the items stay in the menu and the modal screen shows none of
     * these groups.
     */
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        menu.setGroupVisible(R.id.menu_group_static, false);
        menu.setGroupVisible(R.id.menu_group_common, false);
        menu.setGroupVisible(R.id.menu_group_online, false);
        menu.setGroupVisible(R.id.menu_group_offline, false);
        menu.setGroupVisible(R.id.menu_group_free, false);
        menu.setGroupVisible(R.id.menu_group_free_and_hold, false);
        menu.setGroupVisible(R.id.menu_group_busy, false);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            // Without this the fragment would not receive onPrepareOptionsMenu or
            // onOptionsItemSelected.
            fragment.setHasOptionsMenu(true);
        }
    }

    /**
     * Returns true for every item, so non-home items are also reported as handled and go no
     * further.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                finishFragment();
            }
        }
        return true;
    }

    public void onDetach() {
        // The dialog is dismissed first so it is not left on screen after the fragment leaves.
        dismissProgressDialog();
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof FragmentHolder) {
                ((FragmentHolder) activity).onFragmentDetached(fragment);
            }
        }
    }

    public void onDestroy() {
        compositeDisposable.dispose();
    }

    @Nullable
    public FragmentHolder getFragmentHolder() {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            // The cast throws ClassCastException if the activity is not a FragmentHolder; null is
            // returned when the fragment has been collected.
            return (FragmentHolder) fragment.getActivity();
        } else {
            return null;
        }
    }

    public void finishFragment() {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            // Pops only the topmost back-stack entry, whichever fragment it belongs to.
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void finishFragment(@NonNull String name) {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            // POP_BACK_STACK_INCLUSIVE pops every entry above the named one and that entry too; if
            // no entry has this name, nothing is popped.
            fragment.getActivity().getSupportFragmentManager().popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @NonNull
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public void showProgressDialog(@NonNull FragmentManager fragmentManager) {
        // Dismissing any earlier dialog first keeps only one showing and keeps the reference to an
        // open one from being lost.
        dismissProgressDialog();
        progressDialog = DialogHelper.showProgressDialog(fragmentManager);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes repeated dismiss calls do nothing.
            progressDialog = null;
        }
    }

}
