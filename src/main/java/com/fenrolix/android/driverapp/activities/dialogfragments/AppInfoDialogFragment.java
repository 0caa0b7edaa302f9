/*
 * Builds one text of "key: value" lines and shows it as the message of an alert dialog with only a
 * close button. The version, protocol and device id lines come from AppInfoHelper through
 * appendLine, which skips empty values. DataPopulator then appends the connection settings to the
 * same builder, reading them from the default shared preferences.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.util.AppInfoHelper;
import com.fenrolix.android.driverapp.util.DataPopulator;

/**
 * Shows the app version, the protocol version, the device id and the connection settings.
 */
public class AppInfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        AppInfoHelper appInfo = AppInfoHelper.getInstance();

        SpannableStringBuilder infoText = new SpannableStringBuilder();
        // Lines appear in call order; with an empty device id, for example, only the version and
        // protocol lines come before the settings.
        appendLine(infoText, getString(R.string.app_info_dialog_version), appInfo.getAppVersion());
        appendLine(infoText, getString(R.string.app_info_dialog_protocol_version), appInfo.getProtocolVersion());
        appendLine(infoText, getString(R.string.app_info_dialog_device_id), appInfo.getDeviceId());
        // Appended last, after the three info lines, and read through the activity context taken
        // above.
        DataPopulator.populateConnectionSettingsData(infoText, PreferenceManager.getDefaultSharedPreferences(context), context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_title);
        builder.setMessage(infoText);
        builder.setPositiveButton(R.string.common_dialog_close, null);
        return builder.create();
    }

    /**
     * Same "key: value" line format as DataPopulator; an empty value drops the line.
     */
    private static void appendLine(Editable editable, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            editable.append(key).append(DataPopulator.FIELD_DELIMITER).append(value)
                    .append(System.getProperty("line.separator"));
        }
    }

}
