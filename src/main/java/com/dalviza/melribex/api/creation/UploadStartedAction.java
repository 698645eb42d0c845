/*
 * Records the Started step on the UploadMetrics passed to create whenever it is called, ignoring
 * the emitted value; the metrics object is fixed at creation.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.creation.finalize.UploadMetrics;

import rx.functions.Action1;

public final class UploadStartedAction implements Action1 {
    private final UploadMetrics metrics;

    private UploadStartedAction(UploadMetrics metrics) {
        this.metrics = metrics;
    }

    public static Action1 create(UploadMetrics metrics) {
        return new UploadStartedAction(metrics);
    }

    @Override
    public final void call(Object obj) {
        this.metrics.transitionTo(UploadMetrics.Step.Started);
    }
}
