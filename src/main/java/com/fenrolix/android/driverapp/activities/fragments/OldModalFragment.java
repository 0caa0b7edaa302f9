/*
 * Deprecated base for modal fragments that hides all seven shared menu groups. It enables its own
 * options menu, treats the home button as back and tells a FragmentHolder host when it detaches.
 * Subclasses can override getTitle and can use getFragmentHolder and finishFragment.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.FragmentHolder;

@Deprecated
public class OldModalFragment extends RxFriendlyFragment {
    public static final String LOG_TAG = "ModalFragment";

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Base menu items management
        menu.setGroupVisible(R.id.menu_group_static, false);
        menu.setGroupVisible(R.id.menu_group_common, false);
        menu.setGroupVisible(R.id.menu_group_online, false);
        menu.setGroupVisible(R.id.menu_group_offline, false);
        menu.setGroupVisible(R.id.menu_group_free, false);
        menu.setGroupVisible(R.id.menu_group_free_and_hold, false);
        menu.setGroupVisible(R.id.menu_group_busy, false);
    }

    public String getTitle() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabled here so that onPrepareOptionsMenu above runs for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops the back stack of the fragment manager this fragment belongs to.
                getFragmentManager().popBackStack();
                break;
        }
        // True is returned for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        FragmentActivity act = getActivity();
        // A host that is not a FragmentHolder is not notified.
        if (act instanceof FragmentHolder)
            ((FragmentHolder)act).onFragmentDetached(this);
    }

    protected FragmentHolder getFragmentHolder() {
        // Casts without a check, so the host activity must implement FragmentHolder.
        return (FragmentHolder) getActivity();
    }

    protected void finishFragment() {
        // Pops the back stack of the activity's support fragment manager.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
