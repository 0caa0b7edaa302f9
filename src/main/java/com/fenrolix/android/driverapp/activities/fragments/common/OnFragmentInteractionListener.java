/*
 * BaseFragment pushes its title and back-button state here and reports each resume or unhide.
 */
package com.fenrolix.android.driverapp.activities.fragments.common;

public interface OnFragmentInteractionListener {
    void onTitleChange(String title);

    void onFragmentResume(BaseFragment baseFragment);

    void showBackButton(boolean enable);
}
