/*
 * Stand-in for com.google.android.exoplayer.chunk.BaseChunkSampleSourceEventListener (ExoPlayer
 * r1, not served): told when the format being played changes. The app plays no chunked
 * (DASH/HLS) streams here, so nothing calls it.
 */
package com.google.android.exoplayer.chunk;

public interface BaseChunkSampleSourceEventListener {
    void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
}
