package com.dalviza.melribex.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Tinting, sizing and placing of icon drawables on views.
 */
public final class DrawableUtils {

    private DrawableUtils() {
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

}
