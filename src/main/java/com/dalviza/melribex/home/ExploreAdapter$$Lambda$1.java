/*
 * A Func1 that ignores its input and returns ExploreAdapter.lambda$null$1 applied to the
 * ExploreRowTrendingTagInterface captured at creation. Because it holds a reference,
 * lambdaFactory$ builds a new instance on every call.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.explore.ExploreRowTrendingTagInterface;

import rx.functions.Func1;

final class ExploreAdapter$$Lambda$1 implements Func1 {
    private final ExploreRowTrendingTagInterface arg$1;

    private ExploreAdapter$$Lambda$1(ExploreRowTrendingTagInterface exploreRowTrendingTagInterface) {
        this.arg$1 = exploreRowTrendingTagInterface;
    }

    public static Func1 lambdaFactory$(ExploreRowTrendingTagInterface exploreRowTrendingTagInterface) {
        return new ExploreAdapter$$Lambda$1(exploreRowTrendingTagInterface);
    }

    @Override
    public final Object call(Object obj) {
        return ExploreAdapter.lambda$null$1(this.arg$1);
    }
}
