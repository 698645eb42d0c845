/*
 * Empty interface with no methods; implementing it adds no behavior.
 */
package com.dalviza.melribex.metrics;

public interface TrackingGlobalsGenerator {
}
