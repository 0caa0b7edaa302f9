/*
 * Asks the user to turn on location services: OK opens the system location settings screen, and
 * cancel only closes the dialog. Before launching settings it asks the package manager whether any
 * activity handles that intent, and shows a toast instead when none does.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.ToastHelper;

import java.util.List;

public class TurnOnLocationServicesDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.turn_on_location_services_dialog_title));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.turn_on_gps_dialog_fragment, null);
        builder.setView(view);
        builder.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                turnOnGps();
            }
        });
        // The listener is empty, so this button only closes the dialog.
        builder.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    private void turnOnGps() {
        final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Checking for a matching activity first keeps startActivity from failing with
        // ActivityNotFoundException on devices without this settings screen.
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list != null && list.size() != 0) {
            startActivity(intent);
        } else {
            // Fallback when no activity matched the settings intent.
            ToastHelper.showToast(getActivity(), "turn_on_location_services_not_found", 0, true);
        }
    }
}
