package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

public class ImageHelper {

    /**
     * Draws a (vector) drawable resource into a bitmap of its intrinsic size, e.g. for a map marker
     * icon, which takes bitmaps only.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableId) {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        return getBitmapFromVectorDrawable(context, drawable);
    }

    /**
     * Draws an already created (vector) drawable, e.g. one inflated with its own theme, into a
     * bitmap of its intrinsic size. A drawable without an intrinsic size gets a 1x1 bitmap.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
