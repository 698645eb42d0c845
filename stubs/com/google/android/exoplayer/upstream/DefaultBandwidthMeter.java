/*
 * Stand-in for com.google.android.exoplayer.upstream.DefaultBandwidthMeter (ExoPlayer r1, not
 * served): times the transfers of its data sources and estimates the bitrate from the last
 * ones, telling its listener of each sample.
 */
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    private static final float SMOOTHING = 0.3f;

    private final Handler eventHandler;
    private final EventListener eventListener;

    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytesTransferred;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart() {
        if (streamCount == 0) {
            sampleStartTimeMs = SystemClock.elapsedRealtime();
        }
        streamCount++;
    }

    @Override
    public synchronized void onBytesTransferred(int bytes) {
        sampleBytesTransferred += bytes;
    }

    @Override
    public synchronized void onTransferEnd() {
        if (streamCount <= 0) {
            throw new IllegalStateException("transfer ended that never started");
        }
        long nowMs = SystemClock.elapsedRealtime();
        final int elapsedMs = (int) (nowMs - sampleStartTimeMs);
        final long bytes = sampleBytesTransferred;
        if (elapsedMs > 0) {
            long bitrate = bytes * 8000 / elapsedMs;
            // ExoPlayer's meter takes a weighted median of recent samples; here each sample is
            // blended in with weight 0.3, so an estimate of 1,000,000 and a sample of 2,000,000
            // bit/s give 1,300,000.
            bitrateEstimate = bitrateEstimate == NO_ESTIMATE ? bitrate
                    : (long) (SMOOTHING * bitrate + (1 - SMOOTHING) * bitrateEstimate);
            final long estimate = bitrateEstimate;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onBandwidthSample(elapsedMs, bytes, estimate);
                    }
                });
            }
        }
        streamCount--;
        if (streamCount > 0) {
            sampleStartTimeMs = nowMs;
        }
        sampleBytesTransferred = 0;
    }
}
