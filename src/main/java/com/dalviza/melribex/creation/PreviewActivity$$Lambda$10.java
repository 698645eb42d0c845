/*
 * Turns a PreviewActivity into an RxJava Action1 that calls access$5000 on it for each emission.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class PreviewActivity$$Lambda$10 implements Action1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$10(PreviewActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$10(activity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is never read, so null or any type still triggers the call.
        PreviewActivity.access$5000(this.activity);
    }

}
