/*
 * Acts as an Action1 that, for each Page it receives, calls the static
 * lambda$createToggleFollowStateCommand$41 with the captured fragment first and the cast Page
 * second.
 */
package com.dalviza.melribex.feed;

import com.dalviza.melribex.api.Page;

import rx.functions.Action1;

final class MelribexDetailFragment$$Lambda$25 implements Action1 {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$25(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static Action1 create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$25(melribexDetailFragment);
    }

    /**
     * A value that is not a Page fails the cast with ClassCastException before the handler runs.
     */
    @Override
    public void call(Object obj) {
        MelribexDetailFragment.lambda$createToggleFollowStateCommand$41(this.arg$1, (Page) obj);
    }
}
