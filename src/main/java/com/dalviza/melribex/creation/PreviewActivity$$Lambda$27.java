/*
 * Turns a PreviewActivity into an RxJava Action1 that calls access$6600 on it for each emission.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class PreviewActivity$$Lambda$27 implements Action1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$27(PreviewActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$27(activity);
    }

    @Override
    public final void call(Object obj) {
        // Only the activity is passed on, so the call happens once per emission whatever the
        // value's type, null included.
        PreviewActivity.access$6600(this.activity);
    }

}
