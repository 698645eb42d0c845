/*
 * Action1 bound to one fragment that ignores the value it is given and calls access$5800 with that
 * fragment.
 */
package com.dalviza.melribex.home;


import rx.functions.Action1;

final class StaggeredFeedFragmentV3$$Lambda$22 implements Action1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$22(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    public static Action1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$22(staggeredFeedFragmentV3);
    }

    @Override
    public final void call(Object obj) {
        // The argument is discarded, so this acts only as a signal that a value arrived.
        StaggeredFeedFragmentV3.access$5800(this.fragment);
    }
}
