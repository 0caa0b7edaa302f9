/*
 * Base for preference screens shown as modal fragments. It creates one ModalFragmentHelper per
 * instance, forwards menu, option item and lifecycle events to it, and exposes it to subclasses.
 * When a preference that names a fragment class is clicked, the class is loaded by name. The
 * hosting activity, which must implement FragmentHolder, then shows it as a modal fragment with
 * arguments a subclass may supply. The screen title is the preference screen's own title.
 */
package com.fenrolix.android.driverapp.activities.fragments.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fenrolix.android.driverapp.activities.fragments.ModalFragmentHelper;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;

public abstract class PreferenceModalFragment extends PreferenceFragmentCompat implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    public static final String LOG_TAG = "PreferenceModalFragment";
    /**
     * Built in the constructor with this fragment; the same helper receives every forwarded event
     * and is shared with subclasses through getFragmentHelper.
     */
    private final ModalFragmentHelper fragmentHelper;

    public PreferenceModalFragment() {
        this.fragmentHelper = new ModalFragmentHelper(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.fragmentHelper.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.fragmentHelper.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item selection is decided by the helper alone; the superclass implementation is not
        // called.
        return this.fragmentHelper.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.fragmentHelper.onDetach();
    }

    @Override
    public void onDestroy() {
        // The helper is torn down before the superclass destroy runs, while detach forwards to it
        // only after the superclass has detached.
        this.fragmentHelper.onDestroy();
        super.onDestroy();
    }

    public String getTitle() {
        String result;
        // Needs the preferences to be set already; a screen without a title gives a null result
        // instead of an empty string.
        CharSequence title = getPreferenceScreen().getTitle();
        if (title != null) {
            result = title.toString();
        } else {
            result = null;
        }
        return result;
    }

    protected ModalFragmentHelper getFragmentHelper() {
        return fragmentHelper;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        String fragmentName = pref.getFragment();
        if (fragmentName == null) {
            return false;
        }
        try {
            // asSubclass throws ClassCastException if the named class is not a Fragment, and that
            // is not caught here; a missing class shows nothing, but true is still returned, so
            // the click counts as handled either way.
            Class<? extends Fragment> fragmentClass = Class.forName(fragmentName).asSubclass(Fragment.class);
            ((FragmentHolder) getActivity()).showModalFragment(fragmentClass,
                    getPreferenceFragmentArgs(pref));
        } catch (ClassNotFoundException e) {
            //do nothing
        }
        return true;
    }

    @Override
    public Fragment getCallbackFragment() {
        // Returning this makes the preference library deliver its start-fragment and
        // display-dialog callbacks to this fragment.
        return this;
    }

    protected Bundle getPreferenceFragmentArgs(Preference pref) {
        // Default passes no arguments; subclasses override it to build a Bundle from the clicked
        // preference.
        return null;
    }
}
