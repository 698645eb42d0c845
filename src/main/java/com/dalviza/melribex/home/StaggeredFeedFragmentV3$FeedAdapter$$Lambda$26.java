/*
 * Action1 with no captured state whose call does nothing with its argument.
 */
package com.dalviza.melribex.home;


import rx.functions.Action1;

final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$26 implements Action1 {
    /**
     * One instance is built when the class loads, and the constructor is private, so it is the
     * only one.
     */
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$26 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$26();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$26() {
    }

    @Override
    public final void call(Object obj) {
    }
}
