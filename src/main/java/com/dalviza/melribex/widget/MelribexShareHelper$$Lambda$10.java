/*
 * Wraps an overflow menu helper as an Rx action that takes no arguments. call() hands the captured
 * menu helper to the static MelribexShareHelper.runOverflowAction, so the action can be stored and
 * run later.
 */
package com.dalviza.melribex.widget;

import com.dalviza.melribex.feed.MelribexDetailViewOverflowMenuHelper;

import rx.functions.Action0;

final class MelribexShareHelper$$Lambda$10 implements Action0 {
    private final MelribexDetailViewOverflowMenuHelper overflowMenuHelper;

    private MelribexShareHelper$$Lambda$10(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        this.overflowMenuHelper = melribexDetailViewOverflowMenuHelper;
    }

    /**
     * A new action is made on each call, and it holds only the menu helper given here.
     */
    public static Action0 create(MelribexDetailViewOverflowMenuHelper melribexDetailViewOverflowMenuHelper) {
        return new MelribexShareHelper$$Lambda$10(melribexDetailViewOverflowMenuHelper);
    }

    @Override
    public void call() {
        MelribexShareHelper.runOverflowAction(this.overflowMenuHelper);
    }
}
