package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderProposal;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataHelper;

/**
 * Shows an order's details. The order type says where the order comes from and so what can be
 * done with it: 1 on air (a free driver can take it), 2 preliminary (an online driver can book
 * it), 3 reserved and 4 executing (view only).
 */
public class OrderDetailsDialogFragment extends DialogFragment {

    private static final int ORDER_TYPE_ON_AIR = 1;
    private static final int ORDER_TYPE_PRELIMINARY = 2;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires "order" and "orderType"; "dialogTitle" is present only when the caller set one.
        final Order order = getArguments().getParcelable("order");
        int orderType = getArguments().getInt("orderType");
        String dialogTitle = getArguments().getString("dialogTitle");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(TextUtils.isEmpty(dialogTitle) ? getString(R.string.order_details_dialog_title) : dialogTitle);
        builder.setView(createOrderDetailsView(order, getActivity()));

        Driver driver = Model.getInstance().getDriver();
        if (orderType == ORDER_TYPE_ON_AIR && driver.isFree()) {
            // Taken like a proposal of the on-air type, so the serve-time choice applies too.
            builder.setPositiveButton(R.string.order_details_dialog_take, (dialog, which) ->
                    ActionHelper.requestAcceptOrder(new OrderProposal(order, OrderProposal.TYPE_ON_AIR),
                            getActivity().getApplicationContext(), getActivity().getSupportFragmentManager()));
        } else if (orderType == ORDER_TYPE_PRELIMINARY && driver.isOnline()) {
            builder.setPositiveButton(R.string.order_details_dialog_book, (dialog, which) ->
                    ActionHelper.requestBookPreliminaryOrder(order,
                            getActivity().getApplicationContext(), getActivity().getSupportFragmentManager()));
        }
        builder.setNegativeButton(R.string.common_dialog_close, null);
        return builder.create();
    }

    /**
     * Inflates the details table: the common order rows from DataHelper, then the status and,
     * when there is one, the note. Also used by PreliminaryOrderConfirmationDialogFragment.
     */
    static View createOrderDetailsView(Order order, FragmentActivity activity) {
        @SuppressLint("InflateParams") View root =
                activity.getLayoutInflater().inflate(R.layout.order_details_dialog_fragment, null);
        TableLayout table = root.findViewById(R.id.order_details_dialog_table);
        DataHelper.addCommonOrderDetailsRows(order, table, activity);

        ((TextView) root.findViewById(R.id.order_details_dialog_status)).setText(order.getStatusMsg(activity));
        if (!TextUtils.isEmpty(order.getNote())) {
            ((TextView) root.findViewById(R.id.order_details_dialog_note)).setText(order.getNote());
        } else {
            root.findViewById(R.id.order_details_dialog_note_row).setVisibility(View.GONE);
        }
        return root;
    }

}
