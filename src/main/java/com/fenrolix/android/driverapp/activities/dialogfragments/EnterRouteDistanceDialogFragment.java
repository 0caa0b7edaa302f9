package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.Const;

/**
 * Lets the driver enter the distance driven with the client, in km, for an order without a meter
 * distance, and submits it. An empty value is refused, because the order cannot be priced without
 * it.
 */
public class EnterRouteDistanceDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "executingOrder" argument. Its extras may be absent.
        final Order order = getArguments().getParcelable("executingOrder");
        String currentValue = order.getExtras() != null ? order.getExtras().getRouteDistance() : null;

        final EditText valueView = new EditText(getActivity());
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Prefilled with the value entered before, if any; otherwise it stays empty with the
        // unit as hint.
        valueView.setHint(R.string.common_km);
        valueView.setText(currentValue);
        valueView.setSelectAllOnFocus(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.enter_route_distance_dialog_title);
        builder.setView(valueView);
        // The listener is replaced in onShow, so that an empty value keeps the dialog open.
        builder.setPositiveButton(R.string.common_dialog_ok, null);
        builder.setNegativeButton(R.string.common_dialog_cancel, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String value = valueView.getText().toString().trim();
            if (TextUtils.isEmpty(value)) {
                valueView.setError(getString(R.string.enter_route_distance_dialog_empty_value));
                return;
            }
            dismiss();
            OutputRequest request = new OutputRequest(Const.REQUEST_SUBMIT_ROUTE_DISTANCE);
            request.getParams().setOrderId(order.getIdAsString());
            request.getParams().setRouteDistance(value);
            ActivityCommunicationHelper.doServerRequest(request, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
        }));
        return dialog;
    }

}
