package com.dalviza.melribex.home;


import rx.functions.Action1;

final class StaggeredFeedFragmentV3$$Lambda$10 implements Action1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$10(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    public static Action1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$10(staggeredFeedFragmentV3);
    }

    @Override
    public final void call(Object obj) {
        // The cast means any value that is not a Throwable fails with ClassCastException before
        // access$6100 runs, while null passes through.
        StaggeredFeedFragmentV3.access$6100(this.fragment, (Throwable) obj);
    }
}
