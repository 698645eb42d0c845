/*
 * Shares one stateless Predicate that casts each element to a List and returns
 * MelribexDetailView.access$8200's verdict for it.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Predicate;

import java.util.List;

final /* synthetic */ class MelribexDetailView$$Lambda$42 implements Predicate {
    private static final MelribexDetailView$$Lambda$42 instance = new MelribexDetailView$$Lambda$42();

    private MelribexDetailView$$Lambda$42() {
    }

    public static Predicate getInstance() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        // An element that is not a List fails the cast with ClassCastException.
        return MelribexDetailView.access$8200((List) obj);
    }
}
