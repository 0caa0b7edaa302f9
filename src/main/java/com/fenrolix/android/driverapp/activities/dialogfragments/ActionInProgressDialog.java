package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.ActionInProgress;

/**
 * Non-cancelable progress dialog shown while the server performs an action for the driver.
 * ActivityCommunicationHelper dismisses it when the server reports the action as done.
 */
public class ActionInProgressDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "actionInProgressType" argument. Only the order completion type exists, the
        // same as in MainActivity; any other type throws.
        int actionInProgressType = getArguments().getInt("actionInProgressType");
        String message;
        switch (actionInProgressType) {
            case ActionInProgress.TYPE_COMPLETE_ORDER:
                message = getString(R.string.action_in_progress_dialog_complete_order);
                break;
            default:
                throw new IllegalArgumentException("Unsupported action in progress type: " + actionInProgressType);
        }

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

}
