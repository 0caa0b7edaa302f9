package com.fenrolix.android.driverapp.activities.dialogfragments;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base for dialogs that run Rx work. Everything added to the composite disposable is disposed in
 * onDestroy, so no result arrives after the dialog is gone.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @NonNull
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

}
