/*
 * Stand-in for com.google.android.exoplayer.util.TraceUtil (ExoPlayer r1, not served): marks
 * sections in the system trace.
 */
package com.google.android.exoplayer.util;

import android.os.Trace;

public final class TraceUtil {

    private TraceUtil() {
    }

    public static void beginSection(String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
