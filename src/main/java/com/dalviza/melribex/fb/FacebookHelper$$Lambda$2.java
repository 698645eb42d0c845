package com.dalviza.melribex.fb;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Func1;

/**
 * Filter predicate; a value that arrives while no login is pending yields false.
 */
public final class FacebookHelper$$Lambda$2 implements Func1 {
    private final AtomicBoolean arg$1;

    private FacebookHelper$$Lambda$2(AtomicBoolean loginPending) {
        this.arg$1 = loginPending;
    }

    public static Func1 create(AtomicBoolean loginPending) {
        return new FacebookHelper$$Lambda$2(loginPending);
    }

    @Override
    public final Object call(Object value) {
        // Lets through only the first value after a login was started, then resets the flag
        return Boolean.valueOf(this.arg$1.compareAndSet(true, false));
    }
}
