package com.dalviza.melribex.util;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class Rects {

    private static final Rect emptyRect = new Rect();

    /**
     * Equality with all-zero edges, so zero-size rects elsewhere count as non-empty.
     */
    public static boolean isNotEmptyRect(final Rect rect) {

        return rect != null && !rect.equals(emptyRect);
    }

    /**
     * Whether the point lies inside the rect; false for a null rect.
     */
    public static boolean contains(final PointF point, final RectF rect) {
        return rect != null && rect.contains(point.x, point.y);
    }
}
