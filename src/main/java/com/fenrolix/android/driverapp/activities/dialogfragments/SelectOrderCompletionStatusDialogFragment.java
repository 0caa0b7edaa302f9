/*
 * Lists the order completion statuses held by the shared Model. When one is tapped, it is stored
 * in the completion parameters passed in the arguments, and the executing order is completed
 * through ActionHelper. The display names are built in the same order as the status list, so a
 * tapped position maps straight back to its status.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderCompletionParameters;
import com.fenrolix.android.driverapp.model.OrderCompletionStatus;
import com.fenrolix.android.driverapp.util.ActionHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectOrderCompletionStatusDialogFragment extends DialogFragment {

    /**
     * Kept as a field so the item listener can map the tapped position back to a status.
     */
    private List<OrderCompletionStatus> completionStatuses;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Order order = getArguments().getParcelable("executingOrder");
        final OrderCompletionParameters completionParameters = getArguments().getParcelable("completionParameters");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_completion_status_dialog_title));

        View root = getActivity().getLayoutInflater().inflate(R.layout.select_order_completion_status_dialog_fragment, null);
        builder.setView(root);

        Model model = Model.getInstance();
        completionStatuses = model.getCompletionStatuses();

        List<String> completionStatusesOut = new ArrayList<>();
        for(OrderCompletionStatus completionStatus : completionStatuses) {
            completionStatusesOut.add(completionStatus.getName());
        }

        ListView listView = root.findViewById(R.id.select_order_completion_status_dialog_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.default_list_item, R.id.list_item_textview, completionStatusesOut));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first. The chosen status is then written into the
                // parcelled parameters before they are passed to completeOrder.
                dismiss();
                completionParameters.setCompletionStatus(completionStatuses.get(position));
                ActionHelper.completeOrder(order, completionParameters, getActivity(), getActivity().getSupportFragmentManager());
            }
        });

        // Cancel has no action: it only closes the dialog and leaves the order uncompleted.
        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }
}
