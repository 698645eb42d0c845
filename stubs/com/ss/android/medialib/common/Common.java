/*
 * Stand-in for com.ss.android.medialib.common.Common of the vendor media SDK (no source or
 * artifact here): the callback types shared by the SDK's classes.
 */
package com.ss.android.medialib.common;

public final class Common {
    private Common() {
    }

    /**
     * Told about the SDK's GL context by the native engine.
     */
    public interface IOnOpenGLCallback {
    }
}
