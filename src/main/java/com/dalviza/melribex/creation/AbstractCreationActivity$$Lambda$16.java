/*
 * Maps an item through access$5200 to an Optional holding Pair(item, current melribex), or an
 * empty Optional when none is loaded; Lambda$17 and Lambda$18 then filter and unwrap it inside
 * access$5100.
 */
package com.dalviza.melribex.creation;

import rx.functions.Func1;

/**
 * Looks up the current melribex when each item arrives, not at subscription time.
 */
final class AbstractCreationActivity$$Lambda$16 implements Func1 {
    private final AbstractCreationActivity arg$1;

    private AbstractCreationActivity$$Lambda$16(AbstractCreationActivity abstractCreationActivity) {
        this.arg$1 = abstractCreationActivity;
    }

    public static Func1 lambdaFactory$(AbstractCreationActivity abstractCreationActivity) {
        return new AbstractCreationActivity$$Lambda$16(abstractCreationActivity);
    }

    @Override
    public final Object call(Object x) {
        return AbstractCreationActivity.access$5200(this.arg$1, x);
    }
}
