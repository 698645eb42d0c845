/*
 * Stand-in for com.bytedance.common.utility.UIUtils of the vendor utility library (no source or
 * artifact here): the display-unit helper the app calls.
 */
package com.bytedance.common.utility;

import android.content.Context;

public final class UIUtils {
    private UIUtils() {
    }

    /** Density-independent pixels to pixels on this display, e.g. 2dp at density 3 is 6px. */
    public static float dip2Px(Context context, float dipValue) {
        return dipValue * context.getResources().getDisplayMetrics().density;
    }
}
