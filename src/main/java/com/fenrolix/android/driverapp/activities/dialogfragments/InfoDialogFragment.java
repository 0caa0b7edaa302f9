package com.fenrolix.android.driverapp.activities.dialogfragments;

import com.fenrolix.android.driverapp.R;

/**
 * A SimpleDialogFragment that only supplies the info title.
 */
public class InfoDialogFragment extends SimpleDialogFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.info_dialog_title);
    }

}
