/*
 * Single-method contract deciding whether given tracking globals should be tracked.
 */
package com.dalviza.melribex.metrics;

public interface TrackingGlobalsProvider {

        boolean shouldTrack (TrackingGlobals globals);
}
