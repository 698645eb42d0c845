/*
 * Single-shot frame callback for MonitorFpsOnline. It counts frames until one arrives more than
 * sampleWindowNanos after the first, publishes the FPS as the debug callback does, then clears
 * running and stops re-posting. FpsRecyclerView makes a fresh instance for each sample.
 */
package com.dalviza.melribex.util.fps;

import android.view.Choreographer;

class MonitorFpsOnline$1 implements Choreographer.FrameCallback {
    final MonitorFpsOnline monitor;
    private long lastFrameTime;
    private int frameCount;

    MonitorFpsOnline$1(MonitorFpsOnline monitor) {
        this.monitor = monitor;
        this.lastFrameTime = -1;
        this.frameCount = 0;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (this.lastFrameTime == -1) {
            this.lastFrameTime = frameTimeNanos;
        }
        long periodNanos = frameTimeNanos - this.lastFrameTime;
        if (periodNanos > MonitorFpsOnline.sampleWindowNanos.longValue()) {
            this.monitor.fpsRelay.call(Double.valueOf((((double) (((long) this.frameCount) * 1000L * 1000L)) / ((double) periodNanos)) * ((double) MonitorFpsOnline.fpsMultiplier.longValue())));
            // Clearing running lets the next non-idle scroll state start another sample; returning
            // without posting ends this one.
            this.monitor.running = false;
            return;
        }
        this.frameCount++;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
