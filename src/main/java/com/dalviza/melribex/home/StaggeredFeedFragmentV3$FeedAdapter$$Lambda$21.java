/*
 * Predicate that ignores the value it is tested with and returns whether a network is available,
 * checked with the application context.
 */
package com.dalviza.melribex.home;

import com.annimon.stream.function.Predicate;
import com.bytedance.common.utility.NetworkUtils;
import com.dalviza.melribex.MelribexApplication;


final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$21 implements Predicate {
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$21 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$21();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$21() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        // Because the element is never read, every element gets the same answer at a given moment,
        // so a filter using it keeps all items or none.
        return NetworkUtils.isNetworkAvailable(MelribexApplication.getAppContext());
    }
}
