package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.Driver;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.ActivityCommunicationHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the driver's current status and offers only the changes that status allows: offline can
 * go online, free can pause, and on hold or paused can resume; free, on hold and paused can also
 * go offline. Busy and not logged in get no action, only the close button.
 */
public class ChangeDriverStatusDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Driver driver = Model.getInstance().getDriver();
        final Context appContext = getActivity().getApplicationContext();
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        // Titles and actions are filled in the same order, so an item position maps to its
        // action.
        List<String> titles = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        if (driver.isOffline()) {
            titles.add(getString(R.string.change_driver_status_dialog_to_online));
            actions.add(() -> ActionHelper.requestToOnline(appContext, fragmentManager));
        } else if (driver.isFree()) {
            titles.add(getString(R.string.change_driver_status_dialog_pause));
            actions.add(() -> ActionHelper.pause(appContext, fragmentManager));
        } else if (driver.isHold() || driver.getStatus() == Driver.STATUS_PAUSED) {
            // Hold and paused are one state in the menus and the status icon, and unpause
            // returns the driver to free from either.
            titles.add(getString(R.string.change_driver_status_dialog_unpause));
            actions.add(() -> ActionHelper.unpause(appContext, fragmentManager));
        }
        if (driver.isOnline() && !driver.isBusy()) {
            // Going offline is the logout request, as the exit item sends it for an online driver.
            titles.add(getString(R.string.change_driver_status_dialog_to_offline));
            actions.add(() -> ActivityCommunicationHelper.doServerRequest(new OutputRequest("logout"), appContext, fragmentManager));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(DataPopulator.composeDriverStatusString(driver, appContext));
        if (actions.isEmpty()) {
            builder.setMessage(R.string.change_driver_status_dialog_no_actions);
        } else {
            builder.setItems(titles.toArray(new String[0]), (dialog, which) -> actions.get(which).run());
        }
        builder.setNegativeButton(R.string.common_dialog_close, null);
        return builder.create();
    }

}
