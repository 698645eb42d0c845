/*
 * Frame callback for the debug monitor that never stops by itself. It counts frames until one
 * lands more than sampleWindowNanos after the window's first frame, publishes one FPS value on the
 * relay, starts a new window and re-posts itself on every frame.
 */
package com.dalviza.melribex.util.fps;

import android.view.Choreographer;

class MonitorFpsDebug$1 implements Choreographer.FrameCallback {
    private long lastFrameTime;
    final MonitorFpsDebug monitor;
    private int frameCount;

    MonitorFpsDebug$1(MonitorFpsDebug monitor) {
        this.monitor = monitor;
        this.lastFrameTime = -1;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (this.lastFrameTime == -1) {
            this.lastFrameTime = frameTimeNanos;
        }
        long periodNanos = frameTimeNanos - this.lastFrameTime;
        if (periodNanos > MonitorFpsDebug.sampleWindowNanos.longValue()) {
            // Frames per millisecond times fpsMultiplier gives FPS; for example 12 frames over
            // 201,000,000 ns gives 12,000,000 / 201,000,000 ≈ 0.0597, times 1000 ≈ 59.7.
            this.monitor.fpsRelay.call(Double.valueOf((((double) (((long) this.frameCount) * 1000L * 1000L)) / ((double) periodNanos)) * ((double) MonitorFpsDebug.fpsMultiplier.longValue())));
            // With -1 the next frame becomes the start of a fresh window.
            this.lastFrameTime = -1;
            this.frameCount = 0;
            Choreographer.getInstance().postFrameCallback(this);
            return;
        }
        this.frameCount++;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
