package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.ActionHelper;

/**
 * Asks before the alarm is sent, so that a stray tap on the drawer item raises no alarm. OK sends
 * it, cancel only closes the dialog.
 */
public class AlarmConfirmationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_dialog_confirmation);
        builder.setMessage(R.string.alarm_confirmation_dialog_text);
        builder.setPositiveButton(R.string.common_dialog_ok, (dialog, which) ->
                ActionHelper.sendAlarm(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager()));
        builder.setNegativeButton(R.string.common_dialog_cancel, null);
        return builder.create();
    }

}
