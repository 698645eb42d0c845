package com.dalviza.melribex.home;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationFlipagrams;


/**
 * Consumer that captures nothing and is shared as one instance. It passes a String to
 * CreationFlipagrams.deleteMelribex.
 */
final class StaggeredFeedFragmentV3$FeedAdapter$$Lambda$31 implements Consumer {
    private static final StaggeredFeedFragmentV3$FeedAdapter$$Lambda$31 instance = new StaggeredFeedFragmentV3$FeedAdapter$$Lambda$31();

    private StaggeredFeedFragmentV3$FeedAdapter$$Lambda$31() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public final void accept(Object obj) {
        // A non-String argument throws ClassCastException before delete runs.
        CreationFlipagrams.deleteMelribex((String) obj);
    }
}
