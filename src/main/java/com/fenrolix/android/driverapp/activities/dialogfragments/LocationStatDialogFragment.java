package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.DataPopulator;

/**
 * Shows the location statistics the model keeps: tracking and routing state, the current
 * location, its last change and the counts by provider.
 */
public class LocationStatDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpannableStringBuilder statText = new SpannableStringBuilder();
        DataPopulator.populateGpsStat(statText, Model.getInstance().getLocationStat(), getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.location_stat_dialog_title);
        builder.setMessage(statText);
        builder.setPositiveButton(R.string.common_dialog_close, null);
        return builder.create();
    }

}
