package com.fenrolix.android.driverapp.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastHelper {
    private static final String LOG_TAG = "ToastHelper";

    /**
     * Show toast, except cases if we have opened dialogs or order tab is active
     */
    public static void showToast(Activity activity, int resId, int duration, boolean showAndHideDialogs) {
        // This variant builds the toast from the application context, while the CharSequence
        // variant uses the activity.
        Toast toast = Toast.makeText(activity.getApplicationContext(), resId, duration);
        innerShowToast(toast, showAndHideDialogs, activity);
    }

    /**
     * Show toast, except cases if we have opened dialogs or order tab is active
     */
    public static void showToast(Activity activity, CharSequence text, int duration, boolean showAndHideDialogs) {
        Toast toast = Toast.makeText(activity, text, duration);
        innerShowToast(toast, showAndHideDialogs, activity);
    }

    /**
     * When showAndHideDialogs is true, both checks are skipped. Otherwise a toast appears only if
     * no dialog is open and the order tab is inactive.
     */
    private static void innerShowToast(Toast toast, boolean showAndHideDialogs, Activity activity) {
        if (showAndHideDialogs || !DialogHelper.hasOpenedDialogs(activity)) {
            // We only show toasts when order tab is not active
            if (showAndHideDialogs || !DialogHelper.isOrderHostFragmentTabActive(activity)) {
                toast.show();
            }
        }
    }
}
