/*
 * A singleton that resolves a fixed set of colors once, at init, and exposes them as public final
 * int fields. The text colors come from theme attributes of the context given to init, so its
 * theme at that moment decides them; the rest come from color resources. Because the fields are
 * final and set only in the constructor, later theme or configuration changes are not reflected
 * until a new instance is made, which init forbids once one exists. getInstance throws before
 * init, and init throws if called twice.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;

import com.fenrolix.android.driverapp.R;

public class ColorHelper {

    private static ColorHelper instance;

    /**
     * Resolved through the theme of the context passed to init, not from a fixed resource.
     */
    public final int primaryTextColor;
    public final int secondaryTextColor;
    public final int hintTextColor;

    /**
     * Inverse variants, also taken from theme attributes.
     */
    public final int primaryTextInverseColor;
    public final int secondaryTextInverseColor;
    public final int hintTextInverseColor;

    public final int whiteColor;
    public final int blackColor;

    public final int transparentColor;

    public final int materialGreenColor;
    public final int materialLightGreenColor;
    public final int materialLimeColor;
    public final int materialTealColor;
    public final int materialIndigoColor;
    public final int materialAmberColor;
    public final int materialCyanColor;
    public final int materialYellowColor;
    public final int materialDeepOrangeColor;
    public final int materialOrangeColor;
    public final int materialPinkColor;
    public final int materialPurpleColor;
    public final int materialDeepPurpleColor;
    public final int materialBlueColor;
    public final int materialLightBlueColor;
    public final int materialBlueGreyColor;
    public final int materialBrownColor;
    public final int materialGreyColor;
    public final int materialGreyL1Color;
    public final int materialGreyL2Color;
    public final int materialGreyL3Color;
    public final int materialGreyL4Color;
    public final int veryDarkGreyColor;

    /**
     * The context is only read here and not kept, so no reference to it outlives construction.
     */
    private ColorHelper(Context context) {
        primaryTextColor = ResourceHelper.resolveColorForAttribute(android.R.attr.textColorPrimary, context);
        secondaryTextColor = ResourceHelper.resolveColorForAttribute(android.R.attr.textColorSecondary, context);
        hintTextColor = ResourceHelper.resolveColorForAttribute(android.R.attr.textColorHint, context);

        primaryTextInverseColor = ResourceHelper.resolveColorForAttribute(android.R.attr.textColorPrimaryInverse, context);
        secondaryTextInverseColor = ResourceHelper.resolveColorForAttribute(android.R.attr.textColorSecondaryInverse, context);
        hintTextInverseColor = ResourceHelper.resolveColorForAttribute(android.R.attr.textColorHintInverse, context);

        // Fixed color resources, read through the same context as the theme colors.
        whiteColor = ResourceHelper.resolveColor(R.color.white, context);
        blackColor = ResourceHelper.resolveColor(R.color.black, context);

        transparentColor = ResourceHelper.resolveColor(R.color.transparent, context);

        materialGreenColor = ResourceHelper.resolveColor(R.color.material_green, context);
        materialLightGreenColor = ResourceHelper.resolveColor(R.color.material_light_green, context);
        materialLimeColor = ResourceHelper.resolveColor(R.color.material_lime, context);
        materialTealColor = ResourceHelper.resolveColor(R.color.material_teal, context);
        materialIndigoColor = ResourceHelper.resolveColor(R.color.material_indigo, context);
        materialAmberColor = ResourceHelper.resolveColor(R.color.material_amber, context);
        materialCyanColor = ResourceHelper.resolveColor(R.color.material_cyan, context);
        materialYellowColor = ResourceHelper.resolveColor(R.color.material_yellow, context);
        materialDeepOrangeColor = ResourceHelper.resolveColor(R.color.material_deep_orange, context);
        materialOrangeColor = ResourceHelper.resolveColor(R.color.material_orange, context);
        materialPinkColor = ResourceHelper.resolveColor(R.color.material_pink, context);
        materialPurpleColor = ResourceHelper.resolveColor(R.color.material_purple, context);
        materialDeepPurpleColor = ResourceHelper.resolveColor(R.color.material_deep_purple, context);
        materialBlueColor = ResourceHelper.resolveColor(R.color.material_blue, context);
        materialLightBlueColor = ResourceHelper.resolveColor(R.color.material_light_blue, context);
        materialBlueGreyColor = ResourceHelper.resolveColor(R.color.material_blue_grey, context);
        materialBrownColor = ResourceHelper.resolveColor(R.color.material_brown, context);
        materialGreyColor = ResourceHelper.resolveColor(R.color.material_grey, context);
        materialGreyL1Color = ResourceHelper.resolveColor(R.color.material_grey_l1, context);
        materialGreyL2Color = ResourceHelper.resolveColor(R.color.material_grey_l2, context);
        materialGreyL3Color = ResourceHelper.resolveColor(R.color.material_grey_l3, context);
        materialGreyL4Color = ResourceHelper.resolveColor(R.color.material_grey_l4, context);
        veryDarkGreyColor = ResourceHelper.resolveColor(R.color.veryDarkGrey, context);
    }


    /**
     * Fails fast with IllegalStateException instead of returning null when init has not run.
     */
    public static ColorHelper getInstance() {
        ColorHelper result = instance;
        if (result == null) {
            throw new IllegalStateException("ColorHelper is not initialized. Method init() should be called first.");
        }
        return result;
    }

    /**
     * A second call throws rather than replacing the instance, so colors cannot be refreshed by
     * calling init again.
     */
    public static void init(Context context) {
        if (isInitialized()) {
            throw new IllegalStateException("ColorHelper already initialized");
        }

        instance = new ColorHelper(context);
    }

    /**
     * True once init has completed.
     */
    public static boolean isInitialized() {
        return (instance != null);
    }
}
