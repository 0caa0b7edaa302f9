/*
 * Fragment base class that owns one CompositeDisposable. Subclasses add Rx subscriptions through
 * getCompositeDisposable, and onDestroy disposes them together; RxJava disposes anything added
 * after that immediately.
 */
package com.fenrolix.android.driverapp.activities.fragments;

import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

@Deprecated
public class RxFriendlyFragment extends Fragment {
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    public static final String LOG_TAG = "RxFriendlyFragment";

    protected CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

}
