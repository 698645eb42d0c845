/*
 * Stateless Function that reads getVerified() from a User, handed out as one shared static
 * instance.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;

final class MelribexDetailView$$Lambda$39 implements Function {
    private static final MelribexDetailView$$Lambda$39 instance = new MelribexDetailView$$Lambda$39();

    private MelribexDetailView$$Lambda$39() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        // A null User throws NullPointerException here.
        return ((User) obj).getVerified();
    }
}
