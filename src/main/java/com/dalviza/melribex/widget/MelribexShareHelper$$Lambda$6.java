/*
 * Action0 that, when called, passes a captured overflow-menu helper to shareWithMenu on the
 * captured MelribexShareHelper instance.
 */
package com.dalviza.melribex.widget;

import com.dalviza.melribex.feed.MelribexDetailViewOverflowMenuHelper;


import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$6 implements Action0 {
    private final MelribexShareHelper arg$1;
    private final MelribexDetailViewOverflowMenuHelper arg$2;

    private MelribexShareHelper$$Lambda$6(MelribexShareHelper lambdaForm, MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        this.arg$1 = lambdaForm;
        this.arg$2 = melribexDetailViewOverflowMenuHelper;
    }

    public static Action0 $default$lambdaFactory$(MelribexShareHelper lambdaForm, MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        return new MelribexShareHelper$$Lambda$6(lambdaForm, melribexDetailViewOverflowMenuHelper);
    }

    @Override
    public final void call() {
        // Unlike the report and delete actions, which call static helpers, this one calls an
        // instance method, which is why it also holds the share helper itself.
        this.arg$1.shareWithMenu(this.arg$2);
    }
}
