/*
 * Shows a dialog that lists the serve-time choices passed in the fragment arguments, each as a
 * number followed by the localized minute word. Tapping a choice closes the dialog, writes that
 * number into the accepting request's parameters as text and sends the request through
 * ActivityCommunicationHelper. Pressing cancel sends the rejecting request instead, when one was
 * supplied. The arguments must hold "acceptingRequest" and "serveTimeVariants"; "rejectingRequest"
 * may be absent.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectServeTimeDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here; all three values are read once and captured by the
        // listeners below.
        final OutputRequest acceptingRequest = getArguments().getParcelable("acceptingRequest");
        final OutputRequest rejectingRequest = getArguments().getParcelable("rejectingRequest");
        final List<Integer> serveTimeVariants = getArguments().getIntegerArrayList("serveTimeVariants");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.select_serve_time_dialog_title));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.select_serve_time_dialog_fragment, null);
        builder.setView(view);

        List<String> serveTimeListItemList = new ArrayList<>();
        String minuteText = getActivity().getString(R.string.common_min);
        // serveTimeVariants must be non-null; an empty list gives an empty list view with only the
        // cancel button usable.
        for (Integer value : serveTimeVariants) {
            // For example, 15 with a minute string of "min" becomes "15 min".
            serveTimeListItemList.add(TextUtils.concat(value.toString(), " ", minuteText).toString());
        }

        ListView list = view.findViewById(R.id.select_serve_time_dialog_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.serve_time_list_item_fragment, R.id.serve_time_list_item_textview, serveTimeListItemList));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectServeTimeDialogFragment.this.dismiss();

                // The list rows were built from serveTimeVariants in the same order, so the row
                // position indexes it directly; tapping the second row sends the value at index 1.
                Integer time = serveTimeVariants.get(position);
                // The request object from the arguments is changed in place before it is sent.
                acceptingRequest.getParams().setTime(time.toString());

                ActivityCommunicationHelper.doServerRequest(acceptingRequest, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
            }
        });

        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a rejecting request, cancel only closes the dialog.
                if (rejectingRequest != null) {
                    ActivityCommunicationHelper.doServerRequest(rejectingRequest, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager());
                }
            }
        });

        return builder.create();
    }

}
