package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.Const;
import com.fenrolix.android.driverapp.util.ToastHelper;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Non-cancelable progress dialog shown while a foreground server request waits for its answer.
 * ActivityCommunicationHelper dismisses it when the response arrives. If none arrives within the
 * request timeout, the dialog closes itself and shows a toast.
 */
public class NetworkingDialogFragment extends BaseDialogFragment {

    private static final String LOG_TAG = "NetworkingDialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the response (or the timeout) closes it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // "type" is the request type of the request being waited for.
        String requestType = getArguments().getString("type");
        // Login requests wait for the connection to be set up first, so they get the longer
        // timeout.
        long timeout = Const.REQUEST_LOGIN.equals(requestType) || Const.REQUEST_POST_LOGIN.equals(requestType)
                ? Const.SERVER_LOGIN_REQUEST_TIMEOUT : Const.SERVER_DEFAULT_REQUEST_TIMEOUT;

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progress_dialog_message));
        progressDialog.setIndeterminate(true);

        getCompositeDisposable().add(Completable.timer(timeout, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // The timer may fire after the activity has saved its state.
                        dismissAllowingStateLoss();
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            ToastHelper.showToast(activity, getString(R.string.progress_dialog_timeout_message), Toast.LENGTH_LONG, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ignore
                    }
                }));

        return progressDialog;
    }

    /**
     * Like show(), but commits with state loss allowed, so a request sent after the activity has
     * saved its state still gets its dialog instead of an IllegalStateException.
     */
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

}
