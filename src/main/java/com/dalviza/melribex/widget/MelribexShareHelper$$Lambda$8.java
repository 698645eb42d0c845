/*
 * Action0 that holds only an overflow-menu helper; calling it passes that helper to the static
 * MelribexShareHelper.deleteMenu.
 */
package com.dalviza.melribex.widget;

import com.dalviza.melribex.feed.MelribexDetailViewOverflowMenuHelper;


import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$8 implements Action0 {
    private final MelribexDetailViewOverflowMenuHelper arg$1;

    private MelribexShareHelper$$Lambda$8(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        this.arg$1 = melribexDetailViewOverflowMenuHelper;
    }

    public static Action0 $default$lambdaFactory$(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        return new MelribexShareHelper$$Lambda$8(melribexDetailViewOverflowMenuHelper);
    }

    @Override
    public final void call() {
        // The delete step runs only when the action is invoked, not when it is created, and it
        // always uses the captured helper.
        MelribexShareHelper.deleteMenu(this.arg$1);
    }
}
