/*
 * An Action1 that casts each emitted value to String and passes it, with the captured
 * ExploreAdapter, to ExploreAdapter.lambda$onBindViewHolder$6. lambdaFactory$ creates a fresh
 * instance for each adapter.
 */
package com.dalviza.melribex.home;

import rx.functions.Action1;

final class ExploreAdapter$$Lambda$8 implements Action1 {
    private final ExploreAdapter arg$1;

    private ExploreAdapter$$Lambda$8(ExploreAdapter exploreAdapter) {
        this.arg$1 = exploreAdapter;
    }

    public static Action1 lambdaFactory$(ExploreAdapter exploreAdapter) {
        return new ExploreAdapter$$Lambda$8(exploreAdapter);
    }

    @Override
    public final void call(Object obj) {
        ExploreAdapter.lambda$onBindViewHolder$6(this.arg$1, (String) obj);
    }
}
