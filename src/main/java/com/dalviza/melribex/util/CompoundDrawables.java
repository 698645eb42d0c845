/*
 * Puts a drawable, tinted in the text colour, into the start slot of a TextView's compound
 * drawables and leaves the other three slots as they were.
 */
package com.dalviza.melribex.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CompoundDrawables {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Location {}

    /**
     * Shows the drawable at the start (left) of the text, at its own size, in the text colour.
     */
    public static void setDrawable(TextView view, @DrawableRes int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableRes);
        if (drawable != null) {
            // Mutating before wrapping keeps the tint on this copy, not on every other use of the
            // same resource.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, view.getCurrentTextColor());
            // setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic
            // size is set here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        Drawable[] current = view.getCompoundDrawables();
        // If the resource lookup gave null, the left slot is cleared while top, right and bottom
        // stay unchanged.
        view.setCompoundDrawables(drawable, current[1], current[2], current[3]);
    }
}
