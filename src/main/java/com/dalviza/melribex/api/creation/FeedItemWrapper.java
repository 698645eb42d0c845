/*
 * Holds one feed entry: either a promotion, or a melribex paired with its creation data. Callers
 * tell the kinds apart by which fields are non-null, as FeedItemWrappers.indexOfMelribexId does
 * when it skips wrappers with a null melribex.
 */
package com.dalviza.melribex.api.creation;

import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Promotion;

/**
 * fromPromotion sets only promotion. The public constructor sets only melribex and
 * creationMelribex.
 */
public class FeedItemWrapper {
    public Promotion promotion;
    public Melribex melribex;
    public CreationMelribex creationMelribex;

    /**
     * Leaves every field null. Only fromPromotion uses it.
     */
    private FeedItemWrapper() { }

    public FeedItemWrapper(Melribex melribex, CreationMelribex creationMelribex) {
        this.melribex = melribex;
        this.creationMelribex = creationMelribex;
    }

    static public FeedItemWrapper fromPromotion(Promotion promotion) {
        FeedItemWrapper feedItemWrapper = new FeedItemWrapper();
        feedItemWrapper.promotion = promotion;
        return feedItemWrapper;
    }

}
