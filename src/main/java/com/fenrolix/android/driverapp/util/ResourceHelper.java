package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class ResourceHelper {

    /**
     * Resolves a theme attribute of the context's theme to a color. An attribute that points to a
     * color resource (or a color state list, whose default color is taken) is read from it, a
     * literal color value is returned as it is.
     */
    @ColorInt
    public static int resolveColorForAttribute(@AttrRes int attrId, Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attrId, outValue, true);
        if (outValue.resourceId != 0) {
            return resolveColor(outValue.resourceId, context);
        }
        return outValue.data;
    }

    /**
     * Color resource as a color value, for the context's theme.
     */
    @ColorInt
    public static int resolveColor(@ColorRes int colorResId, Context context) {
        return ContextCompat.getColor(context, colorResId);
    }
}
