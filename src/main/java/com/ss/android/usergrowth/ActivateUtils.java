/*
 * Holds a private activation flag and cannot be instantiated.
 */
package com.ss.android.usergrowth;

/**
 * 激活相关的工具类
 */
public class ActivateUtils {

    /**
     * 是否已激活
     */
    private static boolean activated = false;

    private ActivateUtils() {
    }
}
