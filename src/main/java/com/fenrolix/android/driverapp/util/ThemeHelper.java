/*
 * Applies an activity theme chosen from a theme type name and a font size name, and reads colours
 * and the theme type back from theme attributes. setTheme joins the two names into the name of a
 * Theme constant and falls back to dark medium when no constant has that name.
 */
package com.fenrolix.android.driverapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.fenrolix.android.driverapp.R;

public class ThemeHelper {
    private static final String LOG_TAG = "ThemeHelper";

    public static final String DEFAULT_THEME_TYPE = "DARK";
    public static final String DEFAULT_FONT_SIZE = "MEDIUM";

    /**
     * Like Activity.setTheme, this must run before the activity inflates its views.
     */
    public static void setTheme(Activity activity, String themeType, String fontSizeType) {
        if ("ALWAYS".equals(fontSizeType)) {
            fontSizeType = DEFAULT_FONT_SIZE;
        }
        if (TextUtils.isEmpty(themeType)) {
            themeType = DEFAULT_THEME_TYPE;
        }
        if (TextUtils.isEmpty(fontSizeType)) {
            fontSizeType = DEFAULT_FONT_SIZE;
        }
        // Matching is case-sensitive: null and "LARGE" give DARK_LARGE, while "LIGHT" and "XL"
        // give LIGHT_XL, which matches no constant and falls back to DARK_MEDIUM.
        String themeName = themeType + "_" + fontSizeType;
        Theme theme;
        try {
            theme = Theme.valueOf(themeName);
        } catch (IllegalArgumentException ignore) {
            theme = Theme.DARK_MEDIUM;
        }
        activity.setTheme(theme.getThemeResId());
    }

    public static ThemeType defineThemeType(Resources.Theme theme) {
        TypedValue typedValue = new TypedValue();
        // If the attribute is missing or not a string, the name stays null and valueOf throws
        // NullPointerException, which is caught below and yields DARK.
        theme.resolveAttribute(R.attr.themeTypeEnum, typedValue, true);
        String themeTypeName = null;
        if (typedValue.string != null) {
            themeTypeName = typedValue.string.toString();
        }
        ThemeType themeType;
        try {
            themeType = ThemeType.valueOf(themeTypeName);
        } catch (IllegalArgumentException | NullPointerException e) {
            themeType = ThemeType.DARK;
        }

        return themeType;
    }

    public static int getThemeBackgroundColor(Activity activity) {
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        // windowBackground can resolve to a drawable rather than a colour; only colour types
        // return their packed ARGB data.
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        return Color.TRANSPARENT;
    }

    @ColorInt
    public static int getColorFromAttr(@NonNull Context context,
                                       @AttrRes int attrId) {
        Resources.Theme theme = context.getTheme();

        TypedValue outValue = new TypedValue();
        // data is returned without a type check, so it is a colour only when the attribute
        // resolves to one.
        theme.resolveAttribute(attrId, outValue, true);
        return outValue.data;
    }

    /**
     * Names must stay in TYPE_SIZE form, because setTheme looks them up by that string.
     */
    public enum Theme {
        DARK_SMALL(R.style.FenroLixMoTheme_Small),
        DARK_MEDIUM(R.style.FenroLixMoTheme),
        DARK_LARGE(R.style.FenroLixMoTheme_Large),
        DARK_HUGE(R.style.FenroLixMoTheme_Huge),
        LIGHT_SMALL(R.style.FenroLixMoTheme_Light_Small),
        LIGHT_MEDIUM(R.style.FenroLixMoTheme_Light),
        LIGHT_LARGE(R.style.FenroLixMoTheme_Light_Large),
        LIGHT_HUGE(R.style.FenroLixMoTheme_Light_Huge);

        private int themeResId;

        public int getThemeResId() {
            return themeResId;
        }

        Theme(int themeResId) {
            this.themeResId = themeResId;
        }
    }

    /**
     * Names are matched case-sensitively against the themeTypeEnum string.
     */
    public enum ThemeType {
        DARK,
        LIGHT;
    }
}
