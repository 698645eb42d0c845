/*
 * Turns a PreviewActivity into an RxJava Action1 that hands each emitted android.util.Pair to
 * access$5600.
 */
package com.dalviza.melribex.creation;

import android.util.Pair;


import rx.functions.Action1;

final class PreviewActivity$$Lambda$16 implements Action1 {

    private final PreviewActivity activity;

    private PreviewActivity$$Lambda$16(PreviewActivity activity) {
        this.activity = activity;
    }

    public static Action1 create(PreviewActivity activity) {
        return new PreviewActivity$$Lambda$16(activity);
    }

    @Override
    public final void call(Object obj) {
        // A value that is not a Pair throws ClassCastException before access$5600 runs, while null
        // passes the cast.
        PreviewActivity.access$5600(this.activity, (Pair) obj);
    }

}
