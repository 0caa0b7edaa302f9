/*
 * Placeholder fragment for a tab. When its view is requested, it reports itself to a
 * PostLoginFragment parent if it has one, and otherwise to the MainActivity host, which then
 * builds the tab content. The title, data-request and data-change hooks do nothing here, so
 * subclasses override the ones they need.
 */
package com.fenrolix.android.driverapp.activities.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenrolix.android.driverapp.activities.MainActivity;
import com.fenrolix.android.driverapp.activities.fragments.logged.PostLoginFragment;

public class TabFragment extends Fragment {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = "TabFragment";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getActivity() != null) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof PostLoginFragment) {
                PostLoginFragment postLoginFragment = (PostLoginFragment) parentFragment;
                postLoginFragment.onTabCreateView(this);
            } else {
                // With any other parent the activity is cast, so the host must be a MainActivity.
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.onTabCreateView(this);
            }
        }

        // This fragment has no view of its own; the tab content is created by the parent.

        return null;
    }

    /**
     * Null means the tab has no title of its own.
     */
    @Nullable
    public String getCurrentTabTitle() {
        return null;
    }

    public void initiateDataRequest() {

    }

    public void notifyDataChanged(Bundle bundle) {

    }
}
