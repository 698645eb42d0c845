package com.dalviza.melribex.creation;

import android.util.Log;

import rx.functions.Action1;

/**
 * Error handler for the melribex subscription. Passing one stops RxJava from raising
 * OnErrorNotImplemented.
 */
final class AbstractCreationActivity$$Lambda$2 implements Action1 {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$2(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Action1 lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$2(abstractCreationActivity);
    }

    // Errors are logged
    @Override
    public final void call(Object x) {
        Log.e("AbstractCreationActivity", "Subscription failed", (Throwable) x);
    }
}
