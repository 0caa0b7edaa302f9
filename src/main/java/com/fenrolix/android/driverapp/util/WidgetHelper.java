package com.fenrolix.android.driverapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class WidgetHelper {

    /**
     * Ends the input into the field: it loses focus and the soft keyboard is hidden.
     */
    public static void finishEditing(EditText editText, Activity activity) {
        editText.clearFocus();
        hideSoftKeyboard(editText.getWindowToken(), activity);
    }

    /**
     * Hides the soft keyboard shown for the window the token belongs to. Nothing happens without an
     * activity (fragment already detached) or a token (view not attached).
     */
    public static void hideSoftKeyboard(IBinder windowToken, Activity activity) {
        if (activity == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
