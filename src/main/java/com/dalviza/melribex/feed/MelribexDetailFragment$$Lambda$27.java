/*
 * Acts as a Func1 that ignores its argument and returns the result of lambda$loadInitialPage$48(),
 * so every input maps to that same call. One stateless instance is shared.
 */
package com.dalviza.melribex.feed;

import rx.functions.Func1;

final class MelribexDetailFragment$$Lambda$27 implements Func1 {
    private static final MelribexDetailFragment$$Lambda$27 INSTANCE = new MelribexDetailFragment$$Lambda$27();

    private MelribexDetailFragment$$Lambda$27() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object obj) {
        return MelribexDetailFragment.lambda$loadInitialPage$48();
    }
}
