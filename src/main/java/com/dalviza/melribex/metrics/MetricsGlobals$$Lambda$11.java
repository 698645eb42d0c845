package com.dalviza.melribex.metrics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

import rx.functions.Action1;

/**
 * The argument must be an EventClient; any other type fails the cast.
 */
final /* synthetic */ class MetricsGlobals$$Lambda$11 implements Action1 {
    private String key;

    @Override
    public final void call(Object eventClient) {
        ((EventClient) eventClient).removeGlobalMetric(key);
    }
}
