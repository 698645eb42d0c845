package com.dalviza.melribex.util;

import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Tinting, sizing and placing of icon drawables on views.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    public static int dpToPx(int dp) {
        return Graphics.dpToPx(dp);
    }

    /**
     * Tints the drawable in place (its own mutated state, so other users of the same resource keep
     * their colour) and returns it.
     */
    public static Drawable tint(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public static void tint(ImageView imageView, @ColorInt int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Tints the compound drawables of the TextView.
     */
    public static void tint(TextView textView, @ColorInt int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            tint(drawable, color);
        }
    }

    public static void tintImageView(ImageView imageView, @ColorRes int colorRes) {
        tint(imageView, imageView.getResources().getColor(colorRes));
    }

    /**
     * Sets the alpha (0..1) of the compound drawables of the TextView.
     */
    public static void setAlpha(TextView textView, float alpha) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setAlpha(Math.round(alpha * 255));
            }
        }
    }

    /**
     * Gives the drawable bounds of width x height and returns it.
     */
    public static Drawable resize(Drawable drawable, int width, int height) {
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Puts the icon, at its current bounds, left of the button's text.
     */
    public static void setButtonIcon(TextView button, Drawable icon) {
        button.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * The centred square crop of a width x height image, relative to the image (0..1).
     */
    public static RectF squareCrop(int width, int height) {
        return BitmapUtils.centerCropRect(width, height);
    }
}
