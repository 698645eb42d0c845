/*
 * Action1 bound to one fragment that passes each Promotion it receives, together with that
 * fragment, to access$4800.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.melribex.Promotion;


import rx.functions.Action1;

final class StaggeredFeedFragmentV3$$Lambda$5 implements Action1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$5(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    /**
     * Each call makes a new object that holds the given fragment.
     */
    public static Action1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$5(staggeredFeedFragmentV3);
    }

    @Override
    public final void call(Object obj) {
        // A value that is not a Promotion fails at the cast, and null is passed through.
        StaggeredFeedFragmentV3.access$4800(this.fragment, (Promotion) obj);
    }
}
