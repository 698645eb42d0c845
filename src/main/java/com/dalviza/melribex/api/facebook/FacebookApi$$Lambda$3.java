/*
 * Predicate on a shared login flag that ignores its argument: the first call while the flag is
 * true returns true and clears the flag atomically, and later calls return false.
 */
package com.dalviza.melribex.api.facebook;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Func1;

public final class FacebookApi$$Lambda$3 implements Func1 {
   private final AtomicBoolean flag;

    private FacebookApi$$Lambda$3(AtomicBoolean flag) {
        this.flag = flag;
    }

    public static Func1 create(AtomicBoolean flag) {
        return new FacebookApi$$Lambda$3(flag);
    }

    @Override
    public final Object call(Object value) {
        return this.flag.compareAndSet(true, false);
    }
}
