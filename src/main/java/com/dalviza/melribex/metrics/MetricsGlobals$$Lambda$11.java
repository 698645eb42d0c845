/*
 * Captures a metric key as an Action1 that, when called with an EventClient, removes the global
 * metric with that key; any other argument type fails the cast.
 */
package com.dalviza.melribex.metrics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

import rx.functions.Action1;

final /* synthetic */ class MetricsGlobals$$Lambda$11 implements Action1 {
    private final String key;

    private MetricsGlobals$$Lambda$11(String key) {
        this.key = key;
    }

    public static Action1 lambdaFactory$(String key) {
        return new MetricsGlobals$$Lambda$11(key);
    }

    @Override
    public final void call(Object eventClient) {
        ((EventClient) eventClient).removeGlobalMetric(key);
    }
}
