package com.dalviza.melribex.util.fps;

import android.view.Choreographer;

import com.jakewharton.rxrelay.PublishRelay;

/**
 * FPS monitor for the debug overlay. Unlike {@link MonitorFpsOnline}, it keeps posting frame callbacks and
 * publishes a sample after every {@link #sampleWindowNanos}.
 */
class MonitorFpsDebug {
  /** Length of one FPS sample window in milliseconds. */
  private final static Long sampleWindowMs = 200L;

  /** Sample window in nanoseconds. */
  final static Long sampleWindowNanos = sampleWindowMs*1000L*1000L;

  /** Converts a frames-per-millisecond measurement to frames-per-second. */
  final static Long fpsMultiplier = 1000L;

  /** Relay current FPS to anyone who's interested. */
  PublishRelay<Double> fpsRelay = PublishRelay.create();

  /**
   * stop() does nothing while this is null.
   */
  private Choreographer.FrameCallback frameCallback;

  /**
   * Removing the pending callback ends sampling, because each callback reposts itself only from
   * doFrame.
   */
  public final synchronized void stop() {
    if (frameCallback != null) {
      Choreographer.getInstance().removeFrameCallback(frameCallback);
    }
  }

}
