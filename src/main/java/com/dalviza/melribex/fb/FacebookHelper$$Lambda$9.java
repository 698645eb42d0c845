/*
 * One shared Supplier instance that creates a new IllegalStateException reading "AccessToken is
 * null" on each get call; it returns the exception rather than throwing it.
 */
package com.dalviza.melribex.fb;

import com.annimon.stream.function.Supplier;

public final class FacebookHelper$$Lambda$9 implements Supplier {
    private static final FacebookHelper$$Lambda$9 instance = new FacebookHelper$$Lambda$9();

    private FacebookHelper$$Lambda$9() {
    }

    public static Supplier instance() {
        return instance;
    }

    @Override
    public final Object get() {
        return new IllegalStateException("AccessToken is null");
    }
}
