/*
 * Stand-in for com.bytedance.common.utility.StringUtils of the vendor utility library (no source or
 * artifact here).
 */
package com.bytedance.common.utility;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
