/*
 * Records the ObtainVideoUploadCredentialsStarted step on the UploadMetrics given to create, each
 * time it is called; the emitted value is ignored, so it can sit on a stream of any type.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.creation.finalize.UploadMetrics;

import rx.functions.Action1;

public final class ObtainCredentialsStartedAction implements Action1 {
    private final UploadMetrics metrics;

    private ObtainCredentialsStartedAction(UploadMetrics metrics) {
        this.metrics = metrics;
    }

    public static Action1 create(UploadMetrics metrics) {
        return new ObtainCredentialsStartedAction(metrics);
    }

    @Override
    public final void call(Object obj) {
        this.metrics.transitionTo(UploadMetrics.Step.ObtainVideoUploadCredentialsStarted);
    }
}
