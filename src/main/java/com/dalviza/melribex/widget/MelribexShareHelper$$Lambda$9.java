/*
 * Action0 that, when called, invokes editCaption directly on the captured overflow-menu helper,
 * with no MelribexShareHelper method in between.
 */
package com.dalviza.melribex.widget;

import com.dalviza.melribex.feed.MelribexDetailViewOverflowMenuHelper;


import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$9 implements Action0 {
    private final MelribexDetailViewOverflowMenuHelper arg$1;

    private MelribexShareHelper$$Lambda$9(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        this.arg$1 = melribexDetailViewOverflowMenuHelper;
    }

    public static Action0 $default$lambdaFactory$(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        return new MelribexShareHelper$$Lambda$9(melribexDetailViewOverflowMenuHelper);
    }

    @Override
    public final void call() {
        // A null helper given to the factory is not caught at creation; it throws
        // NullPointerException here.
        this.arg$1.editCaption();
    }
}
