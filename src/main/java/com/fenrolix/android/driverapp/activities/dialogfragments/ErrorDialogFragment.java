package com.fenrolix.android.driverapp.activities.dialogfragments;

import com.fenrolix.android.driverapp.R;

/**
 * A SimpleDialogFragment that only supplies the error title.
 */
public class ErrorDialogFragment extends SimpleDialogFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.error_dialog_title);
    }

}
