package com.dalviza.melribex.feed;

import com.annimon.stream.function.Consumer;


/**
 * Bound to one FeedContext. Each accepted String is passed to scrollToMelribex; any other type
 * fails the cast.
 */
final /* synthetic */ class MelribexDetailFragment$$Lambda$79 implements Consumer {
    private final FeedContext arg$1;

    private MelribexDetailFragment$$Lambda$79(FeedContext feedContext) {
        this.arg$1 = feedContext;
    }

    @Override
    public void accept(Object obj) {
        this.arg$1.scrollToMelribex((String) obj);
    }

    public static Consumer lambdaFactory$(FeedContext feedContext) {
        return new MelribexDetailFragment$$Lambda$79(feedContext);
    }
}
