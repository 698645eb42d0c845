/*
 * Opens and closes Android trace sections, doing nothing below API 18 where Trace is unavailable;
 * each beginTrace() needs a matching endTrace() on the same thread.
 */
package com.melribex.vortexgraph;

import android.os.Build;
import android.os.Trace;

public final class TraceUtil {
    private TraceUtil() {
    }

    public static void beginTrace(String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.beginSection(name);
        }
    }

    public static void endTrace() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Trace.endSection();
        }
    }
}
