package com.dalviza.melribex.util.fps;

import android.view.Choreographer;

import com.jakewharton.rxrelay.PublishRelay;

/**
 * Monitor FPS while rendering. Frames are counted over a fixed window of {@link #sampleWindowNanos}, after which
 * one FPS sample is published on {@link #fpsRelay} and the monitor stops.
 */
public class MonitorFpsOnline {
  /** Length of one FPS sample window in milliseconds. */
  private final static Long sampleWindowMs = 200L;

  /** Sample window in nanoseconds. */
  final static Long sampleWindowNanos = sampleWindowMs * 1000L * 1000L;

  /** Converts a frames-per-millisecond measurement to frames-per-second. */
  final static Long fpsMultiplier = 1000L;

  /** Whether a sample is currently being taken. */
  volatile boolean running = false;

  /** Relay current FPS to anyone who's interested. */
  PublishRelay<Double> fpsRelay = PublishRelay.create();

  /**
   * Set by the scroll listener each time a sample starts.
   */
  Choreographer.FrameCallback frameCallback;

}
