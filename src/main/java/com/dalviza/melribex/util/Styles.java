package com.dalviza.melribex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dalviza.melribex.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Static helpers that read theme colours and convert units; every method needs a Context whose
 * resources or theme are available.
 */
public class Styles {

    /**
     * Converts density-independent pixels to pixels.
     *
     * @param dips dimension in dp
     * @return pixels
     */
    public static float dipToPixels(final Context ctx, final float dips) {
        // Example: 16 dp on a display with density 2.0 gives 32 px.
        Resources res = ctx.getResources();
        if (res == null) {
            throw new IllegalArgumentException("res == null");
        }
        DisplayMetrics dm = res.getDisplayMetrics();
        if (dm == null) {
            throw new IllegalArgumentException("dm == null");
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, dm);
    }

    /**
     * The space to keep free under full-screen content for the system navigation bar: its height
     * when the context is an activity whose window draws behind a translucent navigation bar,
     * else 0.
     */
    public static int getBottomMargin(final Context context) {
        if (!(context instanceof android.app.Activity)) {
            return 0;
        }
        final int flags = ((android.app.Activity) context).getWindow().getAttributes().flags;
        if ((flags & android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0) {
            return 0;
        }
        final Resources res = context.getResources();
        final int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Retrieves the accent color from the current context theme.
     *
     * @param context the theme's context
     * @return the theme accent color
     */
    @ColorInt
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getAccentColor(Context context) {
        // Before Lollipop the framework has no colorAccent attribute, so the app's own attribute
        // is read instead. @TargetApi only silences the lint check for the framework reference.
        return getThemeColor(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorAccent : R.attr.colorAccent);
    }

    @ColorInt
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getControlNormalColor(Context context) {
        return getThemeColor(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorControlNormal : R.attr.colorControlNormal);
    }

    /**
     * The colour of the icons of menus and bottom sheets: the app theme's normal control colour.
     */
    @ColorInt
    public static int getIconColor() {
        return getControlNormalColor(com.dalviza.melribex.MelribexApplication.getAppContext());
    }

    /**
     * Retrieves the dark primary color (the status bar color) from the current context theme.
     */
    @ColorInt
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getPrimaryDarkColor(Context context) {
        return getThemeColor(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? android.R.attr.colorPrimaryDark : R.attr.colorPrimaryDark);
    }

    /**
     * Retrieves the appropriate black text color (87% percent opacity).
     *
     * @param context the activity context
     * @return the black text color
     */
    @ColorInt
    public static int getPrimaryTextColor(Context context) {
        int color;
        // 0xde is 222 of 255, about 87% opacity over black, matching the themed value used from
        // Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            color = Color.parseColor("#de000000");
        } else {
            color = getThemeColor(context, android.R.attr.textColorPrimary);
        }
        return color;
    }

    /**
     * Retrieves a color from the current {@link android.content.res.Resources.Theme}.
     *
     * @param context to get the theme from
     * @param attr name of the attribute
     * @return the requested attribute's value, or -256 (yellow) if not found
     */
    @ColorInt
    private static int getThemeColor(Context context, @AttrRes int attr) {
        int[] attrs = { attr };
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        try {
            // Opaque yellow is returned when the theme lacks the attribute.
            return a.getColor(0, Color.YELLOW);
        } finally {
            // TypedArrays are pooled, so recycle runs even when getColor throws.
            a.recycle();
        }
    }

    /**
     * Source retention only: the annotation is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeUnit {}

}
