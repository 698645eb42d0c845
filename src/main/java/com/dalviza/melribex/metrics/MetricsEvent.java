package com.dalviza.melribex.metrics;

/**
 * Marker type for metrics events.
 */
public interface MetricsEvent {

}
