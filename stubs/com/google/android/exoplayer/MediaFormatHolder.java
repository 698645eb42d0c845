/*
 * Stand-in for com.google.android.exoplayer.MediaFormatHolder (ExoPlayer r1, not served): holds
 * the format a sample source reports.
 */
package com.google.android.exoplayer;

public final class MediaFormatHolder {
    public MediaFormat format;
}
