/*
 * Action1 bound to one fragment that passes each Integer it receives, together with that fragment,
 * to access$6000.
 */
package com.dalviza.melribex.home;


import rx.functions.Action1;

final class StaggeredFeedFragmentV3$$Lambda$24 implements Action1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$24(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    public static Action1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$24(staggeredFeedFragmentV3);
    }

    @Override
    public final void call(Object obj) {
        // The cast rejects any value that is not an Integer, and null reaches access$6000
        // unchanged.
        StaggeredFeedFragmentV3.access$6000(this.fragment, (Integer) obj);
    }
}
