/*
 * Binds a PreviewActivity and a PreviewMode into one RxJava Action1, so each emitted melribex is
 * handled by access$5700 together with the mode chosen when the action was made.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;


import rx.functions.Action1;

final class PreviewActivity$$Lambda$18 implements Action1 {

    private final PreviewActivity activity;

    /**
     * Fixed at creation, so every call passes this same mode and a different mode needs a new
     * instance from create.
     */
    private final PreviewActivity.PreviewMode mode;

    private PreviewActivity$$Lambda$18(PreviewActivity activity, PreviewActivity.PreviewMode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public static Action1 create(PreviewActivity activity, PreviewActivity.PreviewMode mode) {
        return new PreviewActivity$$Lambda$18(activity, mode);
    }

    @Override
    public final void call(Object obj) {
        // A value that is not a CreationMelribex throws ClassCastException before access$5700
        // runs.
        PreviewActivity.access$5700(this.activity, this.mode, (CreationMelribex) obj);
    }

}
