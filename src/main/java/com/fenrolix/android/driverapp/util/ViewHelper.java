package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.ColorInt;

public class ViewHelper {

    /**
     * Converts density independent pixels to whole pixels of the context's display (rounded).
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Paints the drawable in one color (e.g. a toolbar icon). A null drawable is left alone.
     */
    public static void setImageColor(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }
}
