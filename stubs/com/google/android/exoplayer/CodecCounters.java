/*
 * Stand-in for com.google.android.exoplayer.CodecCounters (ExoPlayer r1, not served): counts of
 * what a renderer's decoder did, for debugging output.
 */
package com.google.android.exoplayer;

public final class CodecCounters {
    public int codecInitCount;
    public int codecReleaseCount;
    public int outputFormatChangedCount;
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedOutputBufferCount;

    public synchronized String getDebugString() {
        return "cic:" + codecInitCount + " crc:" + codecReleaseCount + " ofc:" + outputFormatChangedCount
                + " rob:" + renderedOutputBufferCount + " sob:" + skippedOutputBufferCount
                + " dob:" + droppedOutputBufferCount;
    }
}
