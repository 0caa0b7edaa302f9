package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.Const;
import com.fenrolix.android.driverapp.util.SoundHelper;

/**
 * Asks by how many minutes the driver will be late and submits that time for the order. Opened
 * by the driver's "late" button, or by the server's driver-late notification, which also plays
 * the driver-late sound.
 */
public class DriverLateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires "orderId"; "attractAttention" is true when the server asked.
        final long orderId = getArguments().getLong("orderId");
        boolean attractAttention = getArguments().getBoolean("attractAttention");

        final EditText minutesView = new EditText(getActivity());
        minutesView.setInputType(InputType.TYPE_CLASS_NUMBER);
        minutesView.setHint(R.string.common_min);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.driver_late_dialog_title);
        builder.setMessage(R.string.driver_late_dialog_text);
        builder.setView(minutesView);
        // The listener is replaced in onShow, so that an empty value keeps the dialog open.
        builder.setPositiveButton(R.string.common_dialog_ok, null);
        builder.setNegativeButton(R.string.common_dialog_cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String minutes = minutesView.getText().toString().trim();
            if (TextUtils.isEmpty(minutes)) {
                minutesView.setError(getString(R.string.driver_late_dialog_empty_value));
                return;
            }
            dismiss();
            OutputRequest request = new OutputRequest(Const.REQUEST_SUBMIT_LATE_TIME);
            request.getParams().setOrderId(String.valueOf(orderId));
            request.getParams().setTime(minutes);
            ActivityCommunicationHelper.doServerRequest(request, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
        }));

        if (attractAttention) {
            SoundHelper.getInstance(getActivity().getApplicationContext()).playSound(SoundHelper.SoundEvent.DRIVER_LATE);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops a periodically repeated driver-late sound once the driver has answered.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SoundHelper.getInstance(activity.getApplicationContext()).cancelPeriodicalSoundPlaying();
        }
        super.onDismiss(dialog);
    }

}
