/*
 * Builds touch-feedback backgrounds for views from plain colour values and parses colour strings.
 * On Lollipop and later, applyBackground uses a RippleDrawable with highlightColor as the ripple
 * and color as the resting fill. On older versions it uses a StateListDrawable that shows
 * highlightColor while pressed and color in every other state. parseColor trims its input, adds a
 * leading '#' when it is missing, and falls back to black instead of throwing.
 */
package com.dalviza.melribex.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public class Coloring {

    private static final String TAG = Coloring.class.getSimpleName();

    public static void applyBackground(View tv, int color, int highlightColor, int disabledColor) {
        Drawable d;
        Rect r = new Rect();
        // The view's drawing rect sizes the ripple mask; before layout the view's width and height
        // are zero, so the rect comes out empty.
        tv.getDrawingRect(r);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Use LOLLIPOP's new ripple_effect! :D

            // This ColorDrawable acts as the mask for the ripple drawable.  It has to
            // be opaque and have the same bounds as the drawable that you're masking w/
            // the ripple effect
            ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
            colorDrawable.setBounds(r);

            ColorStateList rippleColorStateList = ColorStateList.valueOf(highlightColor);
            // A transparent colour gets no content layer, so nothing is drawn at rest and only the
            // ripple appears on touch.
            if (color == Color.TRANSPARENT) {
                d = new RippleDrawable(rippleColorStateList, null, colorDrawable);
            } else {
                // Wrap the ColorDrawable in a ripple drawable
                d = new RippleDrawable(rippleColorStateList, new ColorDrawable(color),
                        colorDrawable);
            }

        } else {

            // Or, we'll have to do things the old fashion way...

            int[] selected = new int[] { android.R.attr.state_selected };
            int[] pressed = new int[] { android.R.attr.state_pressed };
            int[] checked = new int[] { android.R.attr.state_checked };
            int[] focused = new int[] { android.R.attr.state_focused };
            int[] activated = null;

            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
                activated = new int[] { android.R.attr.state_activated };
            }

            Drawable normalDraw = new GradientDrawable(Orientation.BOTTOM_TOP,
                    new int[] {color, color}
            ).mutate();
            // A transparent colour is hidden by setting alpha to 0; the mutate call above keeps
            // that change on this drawable alone.
            if(color==Color.TRANSPARENT){
                normalDraw.setAlpha(0);
            } else {
                normalDraw.setBounds(1500, 1500, 1500, 1500);
            }

            Drawable checkedDraw = new GradientDrawable(Orientation.BOTTOM_TOP,
                    new int[] {highlightColor, highlightColor}
            ).mutate();
            if(highlightColor==Color.TRANSPARENT){
                checkedDraw.setAlpha(0);
            } else {
                checkedDraw.setBounds(1500, 1500, 1500, 1500);
            }

            Drawable focusedDraw = new GradientDrawable(Orientation.BOTTOM_TOP,
                    new int[] {disabledColor, disabledColor}
            ).mutate();
            if(disabledColor==Color.TRANSPARENT){
                focusedDraw.setAlpha(0);
            } else {
                focusedDraw.setBounds(1500, 1500, 1500, 1500);
            }

            Drawable activatedDraw = new GradientDrawable(Orientation.BOTTOM_TOP,
                    new int[] {color, color}
            ).mutate();
            if(color==Color.TRANSPARENT){
                activatedDraw.setAlpha(0);
            } else {
                activatedDraw.setBounds(1500, 1500, 1500, 1500);
            }

            StateListDrawable states = new StateListDrawable();
            d = states;

            // StateListDrawable uses the first entry whose states match, and the empty state set
            // matches any state, so pressed must be added before it or the highlight would never
            // show.
            states.addState(pressed, checkedDraw);

            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
                states.addState(new int[0], normalDraw);
                // SDK_INT above GINGERBREAD_MR1 means API 11 or later, where these fade setters
                // exist: entering a state is instant and leaving one fades over 200 ms.
                states.setEnterFadeDuration(0);
                states.setExitFadeDuration(200);
            } else {
                states.addState(new int[0], normalDraw);
            }
        }

        tv.setBackgroundDrawable(d);
    }

    /**
     * Parses a color such as "#ff3366" or "ff3366" (the leading '#' may be left out); a null,
     * empty or malformed value gives black.
     */
    public static int parseColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return Color.BLACK;
        }
        String value = color.trim();
        try {
            // For example " ff3366 " trims to "ff3366" and is parsed as "#ff3366", while a name
            // such as "red" becomes "#red", which is not hex, so it falls through to black.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}
