/*
 * Action0 that holds only an overflow-menu helper; calling it hands that helper to the static
 * MelribexShareHelper.reportMenu, so no share helper instance is needed.
 */
package com.dalviza.melribex.widget;

import com.dalviza.melribex.feed.MelribexDetailViewOverflowMenuHelper;


import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$7 implements Action0 {
    private final MelribexDetailViewOverflowMenuHelper arg$1;

    private MelribexShareHelper$$Lambda$7(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        this.arg$1 = melribexDetailViewOverflowMenuHelper;
    }

    public static Action0 $default$lambdaFactory$(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        return new MelribexShareHelper$$Lambda$7(melribexDetailViewOverflowMenuHelper);
    }

    @Override
    public final void call() {
        // Each call forwards the same captured menu helper; nothing is read at call time.
        MelribexShareHelper.reportMenu(this.arg$1);
    }
}
