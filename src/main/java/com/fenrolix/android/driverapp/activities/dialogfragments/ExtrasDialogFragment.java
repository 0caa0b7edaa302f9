/*
 * Builds the extras dialog from an Order argument and the driver permissions held by Model. For
 * each value field the permissions allow, it adds a button that dismisses this dialog and opens
 * the matching entry dialog through DialogHelper. It then adds one check box per custom extra.
 * When some custom extra is editable, OK rebuilds the whole selection from the check boxes,
 * pairing them with the extras by index, and sends it as one order-extras request through
 * ActivityCommunicationHelper.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.BriefOrderCustomExtra;
import com.fenrolix.android.driverapp.model.DriverPermissions;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.Order;
import com.fenrolix.android.driverapp.model.OrderCustomExtra;
import com.fenrolix.android.driverapp.model.OrderExtras;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.Const;
import com.fenrolix.android.driverapp.util.DataHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the executing order's extras. The idle time and the additional distances the driver's
 * permissions allow open their entry dialogs. The custom extras are check boxes, of which only the
 * editable ones can be changed; save submits their selection.
 */
public class ExtrasDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "order" argument. Its extras and the driver permissions may be absent.
        final Order order = getArguments().getParcelable("order");
        final OrderExtras extras = order.getExtras();
        DriverPermissions permissions = Model.getInstance().getDriverPermissions();
        // Captured once and shared by the entry-dialog buttons and the OK listener.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.extras_dialog_title);
        @SuppressLint("InflateParams") View root =
                getActivity().getLayoutInflater().inflate(R.layout.extras_dialog_fragment, null);
        builder.setView(root);
        LinearLayout container = root.findViewById(R.id.extras_dialog_container);

        // Each value button needs both a permissions object and its own flag, so with null
        // permissions no value button is added and only check boxes can appear.
        if (permissions != null && permissions.isDriverCanSetIdle()) {
            // With no extras the value is null, which addValueButton shows as 0 followed by the
            // minutes unit.
            addValueButton(container, getString(R.string.extras_dialog_idle_time),
                    extras != null ? extras.getIdleTime() : null, getString(R.string.common_min),
                    v -> DialogHelper.showEnterIdleTimeDialog(order, fragmentManager));
        }
        if (permissions != null && permissions.isDriverCanSetIntownAdditionalDist()) {
            addValueButton(container, getString(R.string.extras_dialog_intown_additional_distance),
                    extras != null ? extras.getIntownAdditionalDistance() : null, getString(R.string.common_km),
                    v -> DialogHelper.showEnterIntownAdditionalDistanceDialog(order, fragmentManager));
        }
        if (permissions != null && permissions.isDriverCanSetOuttownAdditionalDist()) {
            addValueButton(container, getString(R.string.extras_dialog_outtown_additional_distance),
                    extras != null ? extras.getOuttownAdditionalDistance() : null, getString(R.string.common_km),
                    v -> DialogHelper.showEnterOuttownAdditionalDistanceDialog(order, fragmentManager));
        }

        // Check boxes in the order of the custom extras, so a position maps back to its extra.
        final List<OrderCustomExtra> customExtras = extras != null && extras.getCustomExtras() != null
                ? extras.getCustomExtras() : new ArrayList<>();
        // checkBoxes.get(i) belongs to customExtras.get(i); both lists grow together in the loop
        // below.
        final List<CheckBox> checkBoxes = new ArrayList<>();
        boolean anyEditable = false;
        for (OrderCustomExtra customExtra : customExtras) {
            CheckBox checkBox = new CheckBox(getActivity());
            // Same "+50 Name" form as the extras under the order price.
            checkBox.setText(customExtra.getModifierType() + customExtra.getValue() + DataPopulator.SPACE + customExtra.getName());
            checkBox.setChecked(customExtra.isSelected());
            // A non-editable extra is shown disabled in its current state and is still sent in
            // that state on save.
            checkBox.setEnabled(customExtra.isEditable());
            // Becomes true once any extra is editable; with three extras of which only the second
            // is editable, it ends true.
            anyEditable |= customExtra.isEditable();
            container.addView(checkBox);
            checkBoxes.add(checkBox);
        }

        // Zero children means no value button and no custom extra, for example with null
        // permissions and null extras; the message then replaces the empty list.
        if (container.getChildCount() == 0) {
            builder.setMessage(R.string.extras_dialog_no_extras);
        }
        // Saving is offered only when some custom extra can be changed.
        if (anyEditable) {
            builder.setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> {
                List<BriefOrderCustomExtra> selection = new ArrayList<>();
                // Every custom extra is sent, not only the changed ones; extras with ids 7 and 9,
                // with only 9 checked, yield (7, false) and (9, true).
                for (int i = 0; i < customExtras.size(); i++) {
                    selection.add(new BriefOrderCustomExtra(customExtras.get(i).getId(), checkBoxes.get(i).isChecked()));
                }
                OutputRequest request = new OutputRequest(Const.REQUEST_SUBMIT_ORDER_EXTRAS);
                request.getParams().setOrderId(order.getIdAsString());
                request.getParams().setExtras(selection);
                // Uses the fragment manager captured at build time, while the context comes from
                // getActivity() at the time of the tap.
                ActivityCommunicationHelper.doServerRequest(request, getActivity().getApplicationContext(), fragmentManager);
            });
        }
        builder.setNegativeButton(R.string.common_dialog_close, null);
        return builder.create();
    }

    /**
     * Adds a "name: value unit" button that closes this dialog and opens the entry dialog. A
     * missing value is shown as 0.
     */
    private void addValueButton(LinearLayout container, String name, String value, String unit, View.OnClickListener openEntryDialog) {
        Button button = new Button(getActivity());
        // With a null value and the km unit, the text is the name, FIELD_DELIMITER, 0, SPACE and
        // km.
        button.setText(name + DataPopulator.FIELD_DELIMITER + DataHelper.nullOrEmptyToZero(value) + DataPopulator.SPACE + unit);
        button.setOnClickListener(v -> {
            // Dismissed first, so the entry dialog opens by itself rather than over this one; the
            // extras dialog is not reopened afterwards.
            dismiss();
            openEntryDialog.onClick(v);
        });
        container.addView(button);
    }

}
