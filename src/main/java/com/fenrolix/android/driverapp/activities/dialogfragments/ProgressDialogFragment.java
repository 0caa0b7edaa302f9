/*
 * Shows a non-cancelable, indeterminate progress dialog whose texts and timeout come from the
 * fragment arguments, with defaults as fallback. A timer started while the dialog is built closes
 * it after the timeout and shows a long toast with the timeout message. Callers that finish
 * earlier dismiss it themselves. The timer's disposable is released in onDestroy, so the timer
 * cannot fire for a destroyed fragment.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.ToastHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class ProgressDialogFragment extends DialogFragment {

    private static final String LOG_TAG = "ProgressDialog";

    /**
     * Default timeout in milliseconds, 30 seconds, used when the arguments carry no timeout.
     */
    private final int DEFAULT_TIMEOUT = 30000;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle, even an empty one.
        final int timeout = args.getInt("timeout", DEFAULT_TIMEOUT);
        String progressMessage = args.getString("progressMessage", getString(R.string.progress_dialog_message));
        final String timeoutMessage = args.getString("timeoutMessage", getString(R.string.progress_dialog_timeout_message));
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(progressMessage);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        compositeDisposable.add(Completable.timer(timeout, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // dismissAllowingStateLoss avoids a failure when the timeout fires after
                        // the activity has saved its state. The null check covers a fragment that
                        // is no longer attached.
                        dismissAllowingStateLoss();
                        FragmentActivity activity = getActivity();
                        if(activity != null){
                            ToastHelper.showToast(activity, timeoutMessage, Toast.LENGTH_LONG, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ignore
                    }
                }));

        return progressDialog;
    }

    @Override
    public void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }
}
