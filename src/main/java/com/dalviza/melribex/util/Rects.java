package com.dalviza.melribex.util;

import android.graphics.Rect;

public class Rects {

    private static final Rect emptyRect = new Rect();

    /**
     * Equality with all-zero edges, so zero-size rects elsewhere count as non-empty.
     */
    public static boolean isNotEmptyRect(final Rect rect) {

        return rect != null && !rect.equals(emptyRect);
    }
}
