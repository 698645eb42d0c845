/*
 * Action1 bound to one fragment that forwards each PaginatedData to access$5500, which is a
 * different handler from the one access$5100 reaches.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.PaginatedData;


import rx.functions.Action1;

final class StaggeredFeedFragmentV3$$Lambda$18 implements Action1 {
    private final StaggeredFeedFragmentV3 fragment;

    private StaggeredFeedFragmentV3$$Lambda$18(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        this.fragment = staggeredFeedFragmentV3;
    }

    /**
     * Each call returns a new object that holds the given fragment and keeps no other state.
     */
    public static Action1 lambdaFactory$(StaggeredFeedFragmentV3 staggeredFeedFragmentV3) {
        return new StaggeredFeedFragmentV3$$Lambda$18(staggeredFeedFragmentV3);
    }

    @Override
    public final void call(Object obj) {
        // The cast rejects any argument of another type, and null passes through.
        StaggeredFeedFragmentV3.access$5500(this.fragment, (PaginatedData) obj);
    }
}
