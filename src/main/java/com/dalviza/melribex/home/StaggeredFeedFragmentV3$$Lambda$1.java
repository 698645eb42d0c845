/*
 * Func1 that holds one fragment and, for each call, ignores its argument and returns whatever the
 * fragment class's static access$4500 yields for that fragment.
 */
package com.dalviza.melribex.home;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$$Lambda$1 implements Func1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$1(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    /**
     * Each call builds a new object bound to the given fragment, so separate calls never share
     * state.
     */
    public static Func1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$1(staggeredFeedFragmentV3);
    }

    @Override
    public final Object call(Object obj) {
        return StaggeredFeedFragmentV3.access$4500(this.fragment);
    }
}
