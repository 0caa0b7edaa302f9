package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;

/**
 * Shows the "text" argument under the title a subclass supplies, with a single OK button.
 */
public abstract class SimpleDialogFragment extends DialogFragment {

    protected abstract String getTitle();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "text" argument; DialogHelper always puts it, even when it is null.
        String text = getArguments().getString("text");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());
        builder.setMessage(text);
        // A null listener is enough, because the AlertDialog closes itself on the click.
        builder.setPositiveButton(R.string.common_dialog_ok, null);
        return builder.create();
    }

}
