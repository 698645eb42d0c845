package com.dalviza.melribex.metrics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

import rx.functions.Action1;

/**
 * Adds its key and value as a global metric on the EventClient it is called with.
 */
final /* synthetic */ class MetricsGlobals$$Lambda$10 implements Action1 {
    private String key;
    private Double value;

    @Override
    public final void call(Object eventClient) {
        ((EventClient) eventClient).addGlobalMetric(key, value);
    }
}
