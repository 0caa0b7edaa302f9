/*
 * Declares a DialogPreference subclass that adds no behavior of its own and only passes the
 * context and XML attributes to the base constructor.
 */
package com.fenrolix.android.driverapp.activities.preferenceitems;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class HomeLocationFragmentDialogPreference extends DialogPreference {

    public HomeLocationFragmentDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
