/*
 * Stateless Function that converts a User to the value of Users.getDisplayName(user). Since
 * nothing is captured, lambdaFactory$ hands out the single static instance.
 */
package com.dalviza.melribex.feed;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.api.user.Users;

final class MelribexDetailView$$Lambda$36 implements Function {
    private static final MelribexDetailView$$Lambda$36 instance = new MelribexDetailView$$Lambda$36();

    private MelribexDetailView$$Lambda$36() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        return Users.getDisplayName((User) obj);
    }
}
