/*
 * Stand-in for com.google.android.exoplayer.util.DebugTextViewHelper (ExoPlayer r1, not served):
 * while started, shows the player's position, format, bandwidth estimate and codec counters in
 * a TextView, refreshed every second.
 */
package com.google.android.exoplayer.util;

import android.widget.TextView;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.BandwidthMeter;

public final class DebugTextViewHelper implements Runnable {
    private static final int REFRESH_INTERVAL_MS = 1000;

    /** What the helper reads; called on the TextView's thread. */
    public interface Provider {
        long getCurrentPosition();

        Format getFormat();

        BandwidthMeter getBandwidthMeter();

        CodecCounters getCodecCounters();
    }

    private final TextView textView;
    private final Provider debuggable;

    public DebugTextViewHelper(Provider debuggable, TextView textView) {
        this.debuggable = debuggable;
        this.textView = textView;
    }

    public void start() {
        stop();
        run();
    }

    public void stop() {
        textView.removeCallbacks(this);
    }

    @Override
    public void run() {
        textView.setText(getRenderString());
        textView.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    private String getRenderString() {
        StringBuilder text = new StringBuilder("ms(").append(debuggable.getCurrentPosition()).append(")");
        Format format = debuggable.getFormat();
        text.append(" id:").append(format == null ? "?" : format.id)
                .append(" br:").append(format == null ? "?" : String.valueOf(format.bitrate))
                .append(" h:").append(format == null ? "?" : String.valueOf(format.height));
        BandwidthMeter bandwidthMeter = debuggable.getBandwidthMeter();
        long bitrate = bandwidthMeter == null ? BandwidthMeter.NO_ESTIMATE : bandwidthMeter.getBitrateEstimate();
        text.append(" bw:").append(bitrate == BandwidthMeter.NO_ESTIMATE ? "?" : String.valueOf(bitrate / 1000));
        CodecCounters counters = debuggable.getCodecCounters();
        if (counters != null) {
            text.append(' ').append(counters.getDebugString());
        }
        return text.toString();
    }
}
