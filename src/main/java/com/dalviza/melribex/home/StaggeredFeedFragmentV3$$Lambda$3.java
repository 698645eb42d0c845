/*
 * Action1 bound to one fragment that hands each List it receives to access$4700 along with that
 * fragment.
 */
package com.dalviza.melribex.home;

import java.util.List;

import rx.functions.Action1;

final class StaggeredFeedFragmentV3$$Lambda$3 implements Action1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$3(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    public static Action1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$3(staggeredFeedFragmentV3);
    }

    @Override
    public final void call(Object obj) {
        // The cast is to a raw List, so the element type is not checked here, and any non-List
        // argument fails.
        StaggeredFeedFragmentV3.access$4700(this.fragment, (List) obj);
    }
}
