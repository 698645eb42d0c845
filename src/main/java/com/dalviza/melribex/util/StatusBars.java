package com.dalviza.melribex.util;

import android.content.res.Resources;

public class StatusBars {

    /**
     * Reads the system's status_bar_height dimension. Returns 0 when the platform does not define
     * it.
     */
    public static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * The same value as getStatusBarHeight.
     */
    public static int getHeight(Resources resources) {
        return getStatusBarHeight(resources);
    }
}
