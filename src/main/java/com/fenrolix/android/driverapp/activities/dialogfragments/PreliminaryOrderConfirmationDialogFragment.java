package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.Const;
import com.fenrolix.android.driverapp.util.SoundHelper;

/**
 * The server asks the driver to confirm a booked preliminary order. The dialog shows the order
 * with the preliminary proposal sound and can be closed only by accepting or rejecting it.
 */
public class PreliminaryOrderConfirmationDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The server waits for an answer, so back and outside taps do not close it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "order" argument.
        final Order order = getArguments().getParcelable("order");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.preliminary_order_confirmation_dialog_title);
        builder.setView(OrderDetailsDialogFragment.createOrderDetailsView(order, getActivity()));
        builder.setPositiveButton(R.string.preliminary_order_confirmation_dialog_accept, (dialog, which) ->
                sendAnswer(Const.REQUEST_ACCEPT_PRELIMINARY_ORDER, order));
        builder.setNegativeButton(R.string.preliminary_order_confirmation_dialog_reject, (dialog, which) ->
                sendAnswer(Const.REQUEST_REJECT_PRELIMINARY_ORDER, order));

        SoundHelper.getInstance(getActivity().getApplicationContext()).playSound(SoundHelper.SoundEvent.PRELIMINARY_ORDER_PROPOSAL);
        return builder.create();
    }

    /**
     * Both answers carry the order id and accept token, like the booking request.
     */
    private void sendAnswer(String requestType, Order order) {
        OutputRequest request = new OutputRequest(requestType);
        request.getParams().setOrderId(order.getIdAsString());
        request.getParams().setAcceptToken(order.getAcceptToken());
        ActivityCommunicationHelper.doServerRequest(request, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops a periodically repeated proposal sound once the driver has answered.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SoundHelper.getInstance(activity.getApplicationContext()).cancelPeriodicalSoundPlaying();
        }
        super.onDismiss(dialog);
    }

}
