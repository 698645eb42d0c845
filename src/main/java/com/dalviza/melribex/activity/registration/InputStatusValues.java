/*
 * Holds one input status as a drawable, a string and a color resource id, in package-visible
 * fields that are set once in the constructor.
 */
package com.dalviza.melribex.activity.registration;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class InputStatusValues {

    int iconRes;
    int textRes;
    int colorRes;
    public InputStatusValues(@DrawableRes int iconRes, @StringRes int textRes, @ColorRes int colorRes) {
        super();
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.colorRes = colorRes;
    }

}
