package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.util.AppInfoHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;
import com.fenrolix.android.driverapp.util.ToastHelper;

/**
 * Tells the driver that an app update is needed or available, with the installed and the
 * available version. Update opens the update URL, the same way as the "check update" menu item.
 */
public class AppUpdateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires the "text" argument: the server's message.
        String text = getArguments().getString("text");
        Model model = Model.getInstance();

        SpannableStringBuilder infoText = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(text)) {
            infoText.append(text).append(System.getProperty("line.separator"))
                    .append(System.getProperty("line.separator"));
        }
        DataPopulator.populateAppUpdateText(infoText, AppInfoHelper.getInstance().getAppVersion(),
                model.getAvailableAppVersion(), getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_update_dialog_title);
        builder.setMessage(infoText);
        final String url = model.getAppUpdateUrl();
        // Without an update URL there is nothing to open, so only close is offered.
        if (!TextUtils.isEmpty(url)) {
            builder.setPositiveButton(R.string.app_update_dialog_update, (dialog, which) -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastHelper.showToast(getActivity(), getString(R.string.error_google_play_error), Toast.LENGTH_LONG, true);
                }
            });
        }
        builder.setNegativeButton(R.string.common_dialog_close, null);
        return builder.create();
    }

}
