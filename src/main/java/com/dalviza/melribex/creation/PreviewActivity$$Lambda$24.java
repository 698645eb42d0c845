/*
 * Turns a PreviewActivity into an RxJava Action1 that forwards each emitted String to access$6300.
 */
package com.dalviza.melribex.creation;


import rx.functions.Action1;

final class PreviewActivity$$Lambda$24 implements Action1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$24(PreviewActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$24(activity);
    }

    @Override
    public final void call(Object obj) {
        // A value that is not a String throws ClassCastException here, and a null value reaches
        // access$6300 as null.
        PreviewActivity.access$6300(this.activity, (String) obj);
    }

}
