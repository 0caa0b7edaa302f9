/*
 * A SimpleDialogFragment whose title is the warning title string; all other behaviour comes from
 * the parent class.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import com.fenrolix.android.driverapp.R;

public class WarningDialogFragment extends SimpleDialogFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.warning_dialog_title);
    }

}
