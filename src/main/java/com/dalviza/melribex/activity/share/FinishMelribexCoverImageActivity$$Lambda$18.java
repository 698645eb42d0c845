/*
 * Wraps the activity as a java.util.concurrent.Callable whose call takes no input and returns
 * FinishMelribexCoverImageActivity.access$5900 for the held activity.
 */
package com.dalviza.melribex.activity.share;

import java.util.concurrent.Callable;

final class FinishMelribexCoverImageActivity$$Lambda$18 implements Callable {
    private final FinishMelribexCoverImageActivity arg$1;

    private FinishMelribexCoverImageActivity$$Lambda$18(FinishMelribexCoverImageActivity activity) {
        this.arg$1 = activity;
    }

    /**
     * A new instance is made for each activity passed in, and the reference is final and set only
     * once.
     */
    public static Callable lambdaFactory$(FinishMelribexCoverImageActivity activity) {
        return new FinishMelribexCoverImageActivity$$Lambda$18(activity);
    }

    @Override
    public Object call() {
        return FinishMelribexCoverImageActivity.access$5900(this.arg$1);
    }
}
