/*
 * Func1 with no captured state that casts its argument to String and returns Strings.isNotEmpty
 * for it.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.util.Strings;


import rx.functions.Func1;

final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$8 implements Func1 {
    /**
     * One instance is made when the class loads and shared by every lambdaFactory$ call.
     */
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$8 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$8();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$8() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object obj) {
        return Strings.isNotEmpty((String) obj);
    }
}
