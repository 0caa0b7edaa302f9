/*
 * Reads a Confirmation from the arguments and casts it to the subtype its type code names. From
 * that subtype it takes the sector id and name, and picks a message template for the type. The
 * name fills the template for the dialog text. The id is captured by the OK listener, which passes
 * it to ActionHelper.assignToSector with the activity's application context and fragment manager.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.AssignToSectorUsingGpsConfirmation;
import com.fenrolix.android.driverapp.model.AssignToSectorUsingOrderToFieldConfirmation;
import com.fenrolix.android.driverapp.model.Confirmation;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;

import java.util.Collections;

/**
 * Asks the driver to confirm what the server suggests. Both confirmation types suggest joining a
 * sector, found by the GPS location or by the completed order's destination; OK joins it.
 */
public class ConfirmationDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "confirmation" argument; a type other than the two sector types throws.
        Confirmation confirmation = getArguments().getParcelable("confirmation");
        // These finals are assigned in each branch that does not throw, so they are definitely set
        // before the OK lambda captures them.
        final int sectorId;
        final String template;
        final String sectorName;
        switch (confirmation.getType()) {
            case Confirmation.ASSIGN_TO_SECTOR_USING_GPS:
                AssignToSectorUsingGpsConfirmation gpsConfirmation = (AssignToSectorUsingGpsConfirmation) confirmation;
                sectorId = gpsConfirmation.getSectorId();
                sectorName = gpsConfirmation.getSectorName();
                template = getString(R.string.confirmation_dialog_assign_to_sector_using_gps);
                break;
            case Confirmation.ASSIGN_TO_SECTOR_USING_ORDER_TO_FIELD:
                AssignToSectorUsingOrderToFieldConfirmation orderToConfirmation = (AssignToSectorUsingOrderToFieldConfirmation) confirmation;
                sectorId = orderToConfirmation.getSectorId();
                sectorName = orderToConfirmation.getSectorName();
                template = getString(R.string.confirmation_dialog_assign_to_sector_using_order_to_field);
                break;
            default:
                // Reached for any other type code, so the dialog is never built without a sector
                // id and name.
                throw new IllegalArgumentException("Unsupported confirmation type: " + confirmation.getType());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_dialog_confirmation);
        // The template's "{}" is replaced with the sector name.
        builder.setMessage(DataPopulator.populateTemplate(template, Collections.singletonList(sectorName)));
        // getActivity() runs when OK is tapped, not when the dialog is built, so the context and
        // fragment manager are taken from the activity current at that moment.
        builder.setPositiveButton(R.string.common_dialog_ok, (dialog, which) ->
                ActionHelper.assignToSector(sectorId, getActivity().getApplicationContext(), getActivity().getSupportFragmentManager()));
        // Cancel sends nothing; the suggested sector is not joined.
        builder.setNegativeButton(R.string.common_dialog_cancel, null);
        return builder.create();
    }

}
