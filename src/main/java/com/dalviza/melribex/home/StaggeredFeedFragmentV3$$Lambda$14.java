/*
 * Action1 that hands each Page it receives, together with its captured fragment, to the static
 * access$5400.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.Page;


import rx.functions.Action1;

final class StaggeredFeedFragmentV3$$Lambda$14 implements Action1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$14(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    /**
     * A new object bound to the given fragment is made on each call, so separate subscriptions
     * each keep their own fragment.
     */
    public static Action1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$14(staggeredFeedFragmentV3);
    }

    @Override
    public final void call(Object obj) {
        // Any argument that is not a Page fails at the cast.
        StaggeredFeedFragmentV3.access$5400(this.fragment, (Page) obj);
    }
}
