/*
 * Shared Supplier for the missing-token error: getInstance always returns the same object, but
 * each get builds a new IllegalStateException.
 */
package com.dalviza.melribex.api.facebook;

import com.annimon.stream.function.Supplier;

public final class FacebookApi$$Lambda$12 implements Supplier {
    private static final FacebookApi$$Lambda$12 instance = new FacebookApi$$Lambda$12();

    private FacebookApi$$Lambda$12() {
    }

    public static Supplier getInstance() {
        return instance;
    }

    @Override
    public final Object get() {
        return new IllegalStateException("AccessToken is null");
    }
}
