/*
 * Makes an RxJava Action1 that opens the captured PreviewActivity's progress dialog whenever a
 * value is emitted.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class PreviewActivity$$Lambda$31 implements Action1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$31(PreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call makes a new action bound to the given activity, and no instance is shared.
     */
    public static Action1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$31(activity);
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is ignored; only the notification matters.
        this.activity.showProgressDialog();
    }

}
