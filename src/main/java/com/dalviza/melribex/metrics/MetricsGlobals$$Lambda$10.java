/*
 * Wraps a key and a Double value as an Action1 that, when called, adds that pair as a global
 * metric to the EventClient it receives.
 */
package com.dalviza.melribex.metrics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

import rx.functions.Action1;

final /* synthetic */ class MetricsGlobals$$Lambda$10 implements Action1 {
    private final String key;
    private final Double value;

    private MetricsGlobals$$Lambda$10(String key, Double value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Each call returns a new instance; the argument passed to call must be an EventClient or the
     * cast throws ClassCastException.
     */
    public static Action1 lambdaFactory$(String key, Double value) {
        return new MetricsGlobals$$Lambda$10(key, value);
    }

    @Override
    public final void call(Object eventClient) {
        ((EventClient) eventClient).addGlobalMetric(key, value);
    }
}
