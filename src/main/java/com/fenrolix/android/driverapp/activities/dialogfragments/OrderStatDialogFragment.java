package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;

import java.util.Collections;
import java.util.List;

/**
 * Shows one page of the driver's completed orders, numbered within the page. Previous and next
 * request the neighbouring page; its answer opens a new dialog.
 */
public class OrderStatDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "completedOrders" argument. The page number is the one requestOrderStat
        // stored before sending.
        List<Order> completedOrders = getArguments().getParcelableArrayList("completedOrders");
        final int pageNumber = Model.getInstance().getTransientData().getOrderStatCompletedOrdersPageNumber();
        final Context context = getActivity();

        SpannableStringBuilder ordersText = new SpannableStringBuilder();
        for (int i = 0; i < completedOrders.size(); i++) {
            if (i > 0) {
                ordersText.append(System.getProperty("line.separator"));
            }
            DataPopulator.populateListItemOrderData(ordersText, i, completedOrders.get(i), context);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Pages are zero-based and shown one-based.
        builder.setTitle(DataPopulator.populateTemplate(getString(R.string.order_stat_dialog_title),
                Collections.singletonList(String.valueOf(pageNumber + 1))));
        if (completedOrders.isEmpty()) {
            builder.setMessage(R.string.order_stat_dialog_no_orders);
        } else {
            builder.setMessage(ordersText);
            // An empty page is the last one, so next is offered only after a non-empty page.
            builder.setPositiveButton(R.string.order_stat_dialog_next_page, (dialog, which) ->
                    ActionHelper.requestOrderStat(pageNumber + 1, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager()));
        }
        if (pageNumber > 0) {
            builder.setNeutralButton(R.string.order_stat_dialog_previous_page, (dialog, which) ->
                    ActionHelper.requestOrderStat(pageNumber - 1, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager()));
        }
        builder.setNegativeButton(R.string.common_dialog_close, null);
        return builder.create();
    }

}
