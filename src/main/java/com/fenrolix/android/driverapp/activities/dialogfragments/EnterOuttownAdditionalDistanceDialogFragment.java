package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.Const;
import com.fenrolix.android.driverapp.util.DataHelper;

/**
 * Lets the driver enter the additional distance driven out of town, in km, and submits it for the
 * executing order.
 */
public class EnterOuttownAdditionalDistanceDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "executingOrder" argument. Its extras may be absent.
        final Order order = getArguments().getParcelable("executingOrder");
        String currentValue = order.getExtras() != null ? order.getExtras().getOuttownAdditionalDistance() : null;

        final EditText valueView = new EditText(getActivity());
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Prefilled with the current value, or "0" when none is set; a tap selects it all.
        valueView.setText(DataHelper.nullOrEmptyToZero(currentValue));
        valueView.setSelectAllOnFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.enter_outtown_additional_distance_dialog_title);
        builder.setView(valueView);
        builder.setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> {
            OutputRequest request = new OutputRequest(Const.REQUEST_SUBMIT_OUTTOWN_ADDITIONAL_DIST);
            request.getParams().setOrderId(order.getIdAsString());
            // An emptied field means zero.
            request.getParams().setOuttownAdditionalDist(DataHelper.emptyToZero(valueView));
            ActivityCommunicationHelper.doServerRequest(request, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
        });
        builder.setNegativeButton(R.string.common_dialog_cancel, null);
        return builder.create();
    }

}
