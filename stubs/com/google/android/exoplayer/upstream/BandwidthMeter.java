/*
 * Stand-in for com.google.android.exoplayer.upstream.BandwidthMeter (ExoPlayer r1, not served):
 * estimates the bitrate of the data sources that report to it.
 */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter extends TransferListener {
    /** No estimate is available yet. */
    long NO_ESTIMATE = -1;

    /** Told of each measured transfer, on the meter's event handler. */
    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    long getBitrateEstimate();
}
