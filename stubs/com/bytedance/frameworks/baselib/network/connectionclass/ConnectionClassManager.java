/*
 * Stand-in for com.bytedance.frameworks.baselib.network.connectionclass.ConnectionClassManager of
 * the vendor network library (no source or artifact here): the download bandwidth measured over
 * the app's transfers, as a moving average.
 */
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class ConnectionClassManager {
    /** Transfers shorter than this say little about the bandwidth and are left out. */
    private static final long MIN_BYTES = 20 * 1024;
    private static final double DECAY = 0.05;
    private static final ConnectionClassManager INSTANCE = new ConnectionClassManager();

    private double kbitsPerSecond = -1;

    private ConnectionClassManager() {
    }

    public static ConnectionClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds one measured transfer.
     */
    public synchronized void addBandwidth(long bytes, long timeInMs) {
        if (timeInMs <= 0 || bytes < MIN_BYTES) {
            return;
        }
        double sample = bytes * 8.0 / timeInMs;
        kbitsPerSecond = kbitsPerSecond < 0 ? sample : kbitsPerSecond * (1 - DECAY) + sample * DECAY;
    }

    public synchronized ConnectionQuality getCurrentBandwidthQuality() {
        if (kbitsPerSecond < 0) {
            return ConnectionQuality.UNKNOWN;
        }
        if (kbitsPerSecond < 150) {
            return ConnectionQuality.POOR;
        }
        if (kbitsPerSecond < 550) {
            return ConnectionQuality.MODERATE;
        }
        if (kbitsPerSecond < 2000) {
            return ConnectionQuality.GOOD;
        }
        return ConnectionQuality.EXCELLENT;
    }

    /**
     * The average download bandwidth in kbit/s, -1 before anything was measured.
     */
    public synchronized double getDownloadKBitsPerSecond() {
        return kbitsPerSecond;
    }
}
