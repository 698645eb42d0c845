/*
 * Serves as the adapter's swipe listener and turns each onSwipeForNext event into a call to the
 * captured fragment's onSwipedToNext. create builds a new listener each time.
 */
package com.dalviza.melribex.feed;

final class MelribexDetailFragment$$Lambda$23 implements BaseMelribexDetailViewAdapter.OnSwipeForNextListener {
    private final MelribexDetailFragment arg$1;

    private MelribexDetailFragment$$Lambda$23(MelribexDetailFragment melribexDetailFragment) {
        this.arg$1 = melribexDetailFragment;
    }

    public static BaseMelribexDetailViewAdapter.OnSwipeForNextListener create(MelribexDetailFragment melribexDetailFragment) {
        return new MelribexDetailFragment$$Lambda$23(melribexDetailFragment);
    }

    @Override
    public void onSwipeForNext() {
        this.arg$1.onSwipedToNext();
    }
}
